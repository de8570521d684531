package org.jallator.android.moapp2.map;

import com.google.android.gms.maps.model.LatLng;

class MapClickListener implements com.androidmapsextensions.j {
    final CrosshairController owner;

    MapClickListener(CrosshairController owner) {
        this.owner = owner;
    }

    @Override
    public void a(final com.androidmapsextensions.e clusterer) {
        final LatLng position = clusterer.b().a;
        // Without a secondaryUrl the coordinate URI opens at once. Otherwise the POST finishes
        // first and SubmitCoordinatesTask opens the URI.
        if (owner.config.secondaryUrl == null) {
            owner.openCoordinateUri(position);
        } else {
            owner.submitLocation(owner.config.secondaryUrl, position);
        }
    }

}
