package org.jallator.android.moapp2.map;

/**
 * Registered on the map view from MapFragment.onCreateView, once for each created view.
 */
class MyLocationEnabler implements com.androidmapsextensions.j {
    final MapFragment owner;

    MyLocationEnabler(MapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.androidmapsextensions.e clusterer) {
        clusterer.a(true);

    }
}
