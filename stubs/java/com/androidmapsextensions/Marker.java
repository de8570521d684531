// Stand-in for android-maps-extensions' Marker: a marker as the map shows it, either one added
// marker or a cluster of several. Showing its info window asks the map's InfoWindowAdapter.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Marker {

    private final GoogleMap map;
    private final Object data;
    private final LatLng position;
    private final String title;
    private final String snippet;
    final int clusterGroup;
    private final BitmapDescriptor icon;
    private final List<Marker> members;
    private boolean infoWindowShown;

    Marker(GoogleMap map, Object data, LatLng position, String title, String snippet,
           int clusterGroup, BitmapDescriptor icon, List<Marker> members) {
        this.map = map;
        this.data = data;
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.clusterGroup = clusterGroup;
        this.icon = icon;
        this.members = members;
    }

    public Object getData() {
        return data;
    }

    /** A cluster's members; empty for a single marker. */
    public List<Marker> getMarkers() {
        return members;
    }

    public boolean isCluster() {
        return !members.isEmpty();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Builds the window as the map would: getInfoWindow first, else getInfoContents. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
        infoWindowShown = true;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
