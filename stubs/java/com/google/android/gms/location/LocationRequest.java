// Stand-in for Google Play services (play-services-location): LocationRequest.
// Only the interval is used (as the platform LocationManager's minimum time).
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval = 60 * 60 * 1000L;
	private int priority = 102;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	long interval() {
		return interval;
	}
}
