// Stand-in for Google Play services (play-services-location): the fused
// location API. The implementation (LocationServices.FusedLocationApi) hands
// on to the platform android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Lacks the library's removeLocationUpdates and getLastLocation.
 */
public interface FusedLocationProviderApi {
	PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

	PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode);

	PendingResult<Status> setMockLocation(GoogleApiClient client, Location mockLocation);
}
