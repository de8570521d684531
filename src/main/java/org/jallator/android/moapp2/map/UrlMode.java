/*
 * Mode holding the single URL that map data is downloaded from.
 */
package org.jallator.android.moapp2.map;

import java.io.Serializable;
import java.net.URL;

public class UrlMode implements Serializable {
    public final URL url;

    public UrlMode(URL url) {
        this.url = url;
    }
}
