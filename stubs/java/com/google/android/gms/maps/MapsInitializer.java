// Stand-in for Google Maps' MapsInitializer (play-services-maps): there is nothing to set up here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Always succeeds: returns 0 (ConnectionResult.SUCCESS). */
    public static int initialize(Context context) {
        // Maps can return an error code instead.
        return 0;
    }
}
