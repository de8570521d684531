// Stand-in for android-maps-extensions' ClusteringSettings: setting it on the map turns
// clustering on; the options provider is kept but nothing is drawn with it.
package com.androidmapsextensions;

public class ClusteringSettings {

    private ClusterOptionsProvider clusterOptionsProvider;

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        this.clusterOptionsProvider = provider;
        return this;
    }
}
