/*
 * Once the map is ready, turns on the map's my-location layer; it is registered each time the
 * fragment creates its view.
 */
package org.jallator.android.moapp2.map;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;

class MyLocationEnabler implements OnMapReadyCallback {
    final MapFragment owner;

    MyLocationEnabler(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapReady(GoogleMap clusterer) {
        clusterer.setMyLocationEnabled(true);

    }
}
