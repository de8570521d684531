// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker icon, kept as either
// a default marker's hue or a bitmap, so a test can see which icon the app chose.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    /**
     * These values are kept only here; a real BitmapDescriptor exposes neither.
     */
    private final Float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(Float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }

    /** The hue of a default marker; null for a bitmap icon. */
    public Float getHue() {
        return hue;
    }

    /** The bitmap of a bitmap icon; null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
