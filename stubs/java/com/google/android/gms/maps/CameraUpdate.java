// Stand-in for Google Maps' CameraUpdate (play-services-maps): holds only the point the camera
// moves to, which the stand-in GoogleMap reports as its camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }

    /**
     * Getter exists only here; the real CameraUpdate exposes none.
     */
    public LatLng getTarget() {
        return target;
    }
}
