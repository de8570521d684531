/*
 * Connects a Google Play services client with the location API and starts high-accuracy fused
 * location updates once connected and fine-location permission is granted. Each update is stored
 * in lastLocation and sent to every handler waiting in pendingHandlers. requestLastLocation
 * answers at once with that stored fix, or null when neither GPS nor network location is enabled.
 * When MockLocation.coordinates is set, a Timer runs MockLocationTask every 10 s to push a fake
 * fix through the same client. disconnect cancels that timer before it disconnects the client.
 */
package org.jallator.android.moapp2.location;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.jallator.android.moapp2.MockLocation;
import org.jallator.android.moapp2.mainactivity.ActivityHost;
import org.jallator.android.moapp2.util.PlayServicesResolver;
import android.support.v4.content.ContextCompat;

public class LocationProvider 
	extends PlayServicesResolver
	implements LocationListener, LastLocationProvider {

	/**
	 * Package-visible so that MockLocationTask logs under the same tag.
	 */
	static final String logTag = LocationProvider.class.getName();
	/**
	 * Package-visible so that MockLocationTask can push mock fixes through this client.
	 */
	final GoogleApiClient apiClient;
		
	/**
	 * Guards pendingHandlers, which is cleared both here and in onLocationChanged.
	 */
	private final Object handlersLock = new Object();
	private final List<Handler> pendingHandlers = new ArrayList<>();

	/**
	 * Null until the first onLocationChanged call.
	 */
	private Location lastLocation;
	/**
	 * Null until startMockLocation runs; stopMockLocation cancels it but leaves the reference set.
	 */
	private Timer mockTimer;

	/**
	 * Adapts Handler.Callback so that a message built by obtainMessage reaches onLocation with its
	 * Location, which may be null. handleMessage returns true to mark the message as handled.
	 */
	public static abstract class LocationHandler implements Handler.Callback {

        public static Message obtainMessage(Location location) {
            Message msg = new Message();
            msg.obj = location;
            return msg;
        }

        public abstract void onLocation(Location location);
        
		@Override
		public final boolean handleMessage(Message msg) {
            onLocation((Location) msg.obj);
		    return true;
		}
	}
	
	/**
	 * Builds the client but does not connect it; connect() does that later. The same callbacks
	 * object serves as both the connection listener and the failure listener.
	 */
	public LocationProvider(Activity activity, int requestCode) {
		super(activity, requestCode);
		
		PlayServicesResolver.ConnectionCallbacks callbacks = new PlayServicesResolver.ConnectionCallbacks();
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, callbacks, callbacks);
		builder.addApi(LocationServices.API);
		apiClient = builder.build();
	}
	
	/**
	 * getProviders(true) lists only enabled providers, so this is true when GPS or network
	 * location is on. A device with only the passive provider counts as disabled.
	 */
	private static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		
		return providers.contains(LocationManager.GPS_PROVIDER)
					|| providers.contains(LocationManager.NETWORK_PROVIDER);
	}

	private void stopMockLocation() {
		if (mockTimer != null) {
			mockTimer.cancel();
		}

		synchronized (handlersLock) {
			pendingHandlers.clear();
		}
	}
	
	private void startMockLocation() {
		// A request made again replaces the running timer rather than adding a second one.
		if (mockTimer != null) {
			mockTimer.cancel();
		}
		mockTimer = new Timer();
		// Delay 0 and period 10000 ms: the first fake fix is pushed at once, then one every 10 s
		// on the Timer's own thread.
		mockTimer.schedule(new MockLocationTask(this), 0, 10000);
	}

	@Override
	protected void disconnect() {
		// The timer is cancelled before the client disconnects, so later scheduled runs do not
		// call setMockLocation on it. Pending handlers are dropped too.
		stopMockLocation();
		apiClient.disconnect();
	}

	@Override
	protected void connect() {
		apiClient.connect();
	}

	@Override
	protected boolean isConnected() {
		return apiClient.isConnected();
	}

	@Override
	protected boolean isConnecting() {
		return apiClient.isConnecting();
	}
	
	@Override
	protected void onConnected(Bundle connectionHint) {
		// Without fine-location permission nothing is registered here. The activity must implement
		// ActivityHost, or the cast throws ClassCastException.
		if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			requestLocationUpdates();
		}
		else {
			((ActivityHost)activity).requestLocationPermission();
		}
	}

	@Override
	protected void onConnectionSuspended(int cause) {
	}

	public void requestLocationUpdates() {
		// Returns early with a warning when fine-location permission is missing, so no request is
		// registered.
		if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.w(logTag, "requestLocationUpdates: Called without ACCESS_FINE_LOCATION permission");
			return;
		}

		Log.d(logTag, "requestLocationUpdates: Starting location update client");
		LocationRequest request = LocationRequest.create();
		// A 10000 ms interval at high accuracy; this object is the listener, so fixes arrive in
		// onLocationChanged.
		request.setInterval(10000);
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
		
		// Mock mode is enabled only when mock coordinates are configured. The fused provider then
		// reports the fixes that MockLocationTask pushes.
		if (MockLocation.coordinates != null) {
			LocationServices.FusedLocationApi.setMockMode(apiClient, true);
			startMockLocation();
		}
	}

	@Override
	public void requestLastLocation(Context context, Handler handler) {
		// A cached fix is withheld (null is sent) while location is disabled. Null is also sent
		// before the first fix arrives.
		Location location;
		if (isLocationEnabled(context)) {
			location = lastLocation;
		}
		else {
			location = null;
		}
		// The answer always arrives as a message, so it runs on the handler's thread and never
		// inside this call.
		handler.sendMessage(LocationHandler.obtainMessage(location));
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix is stored before the handlers are notified, so a requestLastLocation call that
		// follows sees it.
		lastLocation = location;
		synchronized (handlersLock) {
			for (Handler handler : pendingHandlers) {
				handler.sendMessage(LocationHandler.obtainMessage(lastLocation));
			}
			// Each waiting handler gets exactly one fix; the list is emptied after they are all
			// served.
			pendingHandlers.clear();
		}
	}
}
