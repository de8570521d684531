// Stand-in for Google Play services (play-services-location): the app's
// listener for fixes from LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
