// Stand-in for android-maps-extensions' OnMapReadyCallback: receives the map of a MapView.
package com.androidmapsextensions;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
