// Stand-in for Google Play services (play-services-location): the fused
// location API done with the platform LocationManager. requestLocationUpdates
// listens to the GPS (and network) provider on the main looper and forwards the
// fixes to the app's listener while its client is connected. In mock mode the
// real fixes are dropped and setMockLocation's locations are delivered instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PlatformFusedLocation implements FusedLocationProviderApi {
	private static final PendingResult<Status> DONE = new PendingResult<Status>() {
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, Forwarder> forwarders = new LinkedHashMap<>();
	private boolean mockMode;

	@Override
	public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			LocationListener listener) {
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Forwarder old = forwarders.remove(listener);
		if (old != null) {
			old.manager.removeUpdates(old);
		}
		Forwarder forwarder = new Forwarder(manager, client, listener);
		forwarders.put(listener, forwarder);
		List<String> providers = manager.getAllProviders();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (providers.contains(provider)) {
				// The requested priority is ignored here: every available GPS or network provider
				// is asked, with the interval as minimum time and no minimum distance, while the
				// library picks its sources by priority.
				manager.requestLocationUpdates(provider, request.interval(), 0f, forwarder, Looper.getMainLooper());
			}
		}
		return DONE;
	}

	@Override
	public synchronized PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode) {
		mockMode = isMockMode;
		return DONE;
	}

	@Override
	public synchronized PendingResult<Status> setMockLocation(GoogleApiClient client, Location mockLocation) {
		if (mockMode) {
			final List<Forwarder> targets = new ArrayList<>(forwarders.values());
			final Location location = new Location(mockLocation);
			mainHandler.post(() -> {
				for (Forwarder target : targets) {
					target.deliver(location, true);
				}
			});
		}
		return DONE;
	}

	private synchronized boolean accepts(Forwarder forwarder, boolean mock) {
		return mock == mockMode && forwarders.get(forwarder.listener) == forwarder;
	}

	private final class Forwarder implements android.location.LocationListener {
		final LocationManager manager;
		final GoogleApiClient client;
		final LocationListener listener;

		Forwarder(LocationManager manager, GoogleApiClient client, LocationListener listener) {
			this.manager = manager;
			this.client = client;
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			deliver(location, false);
		}

		void deliver(Location location, boolean mock) {
			if (!accepts(this, mock) || !client.isConnected()) {
				return;
			}
			listener.onLocationChanged(location);
		}
	}
}
