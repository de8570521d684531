// Stand-in for android-maps-extensions' GoogleMap: draws nothing, but keeps the markers, lines,
// camera target and settings the app gives it, so tests can read them back.
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0));
    private boolean myLocationEnabled;
    private ClusteringSettings clusteringSettings;
    InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.data, options.position, options.title,
                options.snippet, options.clusterGroup, options.icon, Collections.emptyList());
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints(), options.getColor());
        polylines.add(polyline);
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.getTarget());
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setClustering(ClusteringSettings settings) {
        clusteringSettings = settings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** Every marker added, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * With clustering set, markers of one cluster group (>= 0) at the same position show as one
     * cluster marker; all others show as themselves. Without clustering, every marker shows.
     */
    public List<Marker> getDisplayedMarkers() {
        if (clusteringSettings == null) {
            return getMarkers();
        }
        Map<Object, List<Marker>> groups = new LinkedHashMap<>();
        for (Marker marker : markers) {
            // Markers join a cluster here only at exactly equal positions, while the library
            // clusters markers that lie near each other on screen at the current zoom.
            Object key = marker.clusterGroup >= 0
                    ? Arrays.asList(marker.clusterGroup, marker.getPosition())
                    : marker;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(marker);
        }
        List<Marker> displayed = new ArrayList<>();
        for (List<Marker> group : groups.values()) {
            Marker first = group.get(0);
            displayed.add(group.size() == 1 ? first
                    : new Marker(this, null, first.getPosition(), null, null, first.clusterGroup,
                            null, Collections.unmodifiableList(group)));
        }
        return displayed;
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }
}
