// Stand-in for android-maps-extensions' MarkerOptions: collects what GoogleMap.addMarker adds.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

    Object data;
    LatLng position;
    String title;
    String snippet;
    int clusterGroup;
    BitmapDescriptor icon;

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    /** Markers of the same group (>= 0) may be clustered; a negative group never is. Default 0. */
    public MarkerOptions clusterGroup(int clusterGroup) {
        this.clusterGroup = clusterGroup;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
