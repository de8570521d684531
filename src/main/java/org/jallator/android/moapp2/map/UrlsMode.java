package org.jallator.android.moapp2.map;

import java.io.Serializable;
import java.net.URL;

/**
 * Serializable because it is stored in the fragment arguments. mapConfigUrl is the map data source.
 * A null markWaypointUrl skips the POST. redirectUrl holds the coordinate placeholders.
 */
public class UrlsMode implements Serializable {
    public final URL mapConfigUrl;
    public final URL markWaypointUrl;
    public final URL redirectUrl;

    public UrlsMode(URL mapConfigUrl, URL markWaypointUrl, URL redirectUrl) {
        this.mapConfigUrl = mapConfigUrl;
        this.markWaypointUrl = markWaypointUrl;
        this.redirectUrl = redirectUrl;
    }
}
