// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps): makes the icons that
// BitmapDescriptor holds.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * Works before initialization here; Maps throws then.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(null, image);
    }
}
