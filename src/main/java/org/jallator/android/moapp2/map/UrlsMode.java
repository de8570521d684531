package org.jallator.android.moapp2.map;

import java.io.Serializable;
import java.net.URL;

/**
 * Serializable because it is stored in the fragment arguments. primaryUrl is the map data source.
 * A null secondaryUrl skips the POST. tertiaryUrl holds the coordinate placeholders.
 */
public class UrlsMode implements Serializable {
    public final URL primaryUrl;
    public final URL secondaryUrl;
    public final URL tertiaryUrl;

    public UrlsMode(URL primaryUrl, URL secondaryUrl, URL tertiaryUrl) {
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
        this.tertiaryUrl = tertiaryUrl;
    }
}
