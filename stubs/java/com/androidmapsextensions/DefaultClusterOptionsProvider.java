// Stand-in for android-maps-extensions' DefaultClusterOptionsProvider: the library's default
// cluster style; here it only takes the resources the real one reads its icons from.
package com.androidmapsextensions;

import android.content.res.Resources;

public class DefaultClusterOptionsProvider implements ClusterOptionsProvider {

    public DefaultClusterOptionsProvider(Resources resources) {
    }
}
