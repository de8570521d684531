// Stand-in for Google Maps' LatLngBounds (play-services-maps): two corners and their centre.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check here; Maps throws if southwest lies north of northeast.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The middle of both corners; bounds that cross the 180th meridian are centred across it. */
    public LatLng getCenter() {
        double latitude = (southwest.latitude + northeast.latitude) / 2;
        double east = northeast.longitude;
        if (east < southwest.longitude) {
            east += 360;
        }
        return new LatLng(latitude, (southwest.longitude + east) / 2);
    }
}
