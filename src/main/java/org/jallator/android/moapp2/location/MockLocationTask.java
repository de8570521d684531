/*
 * A TimerTask run by LocationProvider's timer that builds a fake Location from
 * MockLocation.coordinates (index 0 is latitude, index 1 is longitude) with 10 m accuracy. It
 * stamps the fix with the current time and pushes it through the provider's client. The push
 * happens only if fine or coarse location permission is granted; otherwise it logs an error.
 */
package org.jallator.android.moapp2.location;

import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationServices;

import java.util.TimerTask;

import org.jallator.android.moapp2.MockLocation;
import android.support.v4.content.ContextCompat;

class MockLocationTask extends TimerTask {
	final LocationProvider holder;
	
	MockLocationTask(LocationProvider holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		Location location = new Location("FAKE");
		location.setLatitude(MockLocation.coordinates[0]);
		location.setLongitude(MockLocation.coordinates[1]);
		location.setAccuracy(10);
		// Both timestamps are refreshed on every run, so each pushed fix is newer than the last.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(System.nanoTime());
		
		// Either permission is enough; the error is logged only when both are missing.
		if (ContextCompat.checkSelfPermission(holder.activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(holder.activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.e(LocationProvider.logTag, "Unable to enable mock location mode due to lacking permissions");
		}
		else {
			Log.w(LocationProvider.logTag, "Enabling mock location mode");
			LocationServices.FusedLocationApi.setMockLocation(holder.apiClient, location);
		}
	}			
}
