package org.jallator.android.moapp2.map;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements OnMapReadyCallback {
    final CrosshairController owner;

    MapClickListener(CrosshairController owner) {
        this.owner = owner;
    }

    @Override
    public void onMapReady(final GoogleMap clusterer) {
        final LatLng position = clusterer.getCameraPosition().target;
        // Without a markWaypointUrl the coordinate URI opens at once. Otherwise the POST finishes
        // first and SubmitCoordinatesTask opens the URI.
        if (owner.config.markWaypointUrl == null) {
            owner.openCoordinateUri(position);
        } else {
            owner.submitLocation(owner.config.markWaypointUrl, position);
        }
    }

}
