// Stand-in for Google Play services (play-services-location): LocationServices,
// the API token for GoogleApiClient.Builder.addApi and the fused location API.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocation();

	private LocationServices() {
	}
}
