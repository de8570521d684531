// Stand-in for android-maps-extensions' MapView: owns one stand-in GoogleMap and hands it to
// callbacks on the main looper, as the real view does once its map is ready.
package com.androidmapsextensions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

public class MapView extends com.google.android.gms.maps.MapView {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The callback runs later, posted to the main looper, never during this call. */
    public void getExtendedMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
