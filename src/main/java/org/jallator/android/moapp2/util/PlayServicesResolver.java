/*
 * Drives a Google Play services connection error through its resolution so that only one
 * resolution runs at a time. ConnectionCallbacks forwards client events to the subclass hooks and
 * sends failures to resolveError, which sets resolving and then either starts the resolution
 * activity or shows an error dialog. The flag is cleared by onActivityResult with the matching
 * request code, by the dialog's DismissListener, or by a failed resolution intent. saveState and
 * restoreState carry the flag across activity recreation, so start does not reconnect while a
 * resolution is pending.
 */
package org.jallator.android.moapp2.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.os.Bundle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class PlayServicesResolver {
	public final Activity activity;
	private final int requestCode;
	
	public PlayServicesResolver(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	// Bool to track whether the app is already resolving an error
	boolean resolving;

	protected abstract boolean isConnecting();

	protected abstract boolean isConnected();

	protected abstract void connect();

	protected abstract void disconnect();
	
	protected abstract void onConnectionSuspended(int cause);
	
	protected abstract void onConnected(Bundle bundle);

	private static final String RESOLVING_ERROR_KEY = PlayServicesResolver.class.getName() + ".resolving_google_api_error";

	public class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			PlayServicesResolver.this.resolveError(result);
		}

		@Override
		public void onConnectionSuspended(int cause) {
			PlayServicesResolver.this.onConnectionSuspended(cause);
		}

		@Override
		public void onConnected(Bundle bundle) {
			PlayServicesResolver.this.onConnected(bundle);
		}
	}

	public void start() {
		if (!resolving) {
			connect();
		}
	}

	public void stop() {
		disconnect();
	}

	/**
	 * Resolves a connection error, either by starting its resolution or by showing an error dialog.
	 */
	public void resolveError(ConnectionResult result) {
		// A further failure that arrives while one is being resolved is ignored.
		if (resolving) {
			return;
		} else if (result.hasResolution()) {
			try {
				// The flag is set before the resolution starts, so any failure reported in the
				// meantime takes the early return.
				resolving = true;
				result.startResolutionForResult(activity, requestCode);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent, so no activity result resets
				// the flag.
				resolving = false;
				// Retries the connection at once, since no resolution is pending.
				connect();
			}
		} else {
			// Show the error dialog.
			resolving = true;
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, requestCode);
			errorDialog.setOnDismissListener(new DismissListener(this));
			errorDialog.show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode) {
		if (requestCode == this.requestCode) {
			resolving = false;
			if (resultCode == Activity.RESULT_OK) {
				// Only a successful result reconnects, and only when the client is neither
				// connecting nor connected, which avoids a second connect. Any other result leaves
				// the client disconnected until start is called.
				if (!isConnecting() && !isConnected()) {
					connect();
				}
			}
		}
	}

	public void saveState(Bundle bundle) {
		bundle.putBoolean(RESOLVING_ERROR_KEY, resolving);
	}

	public void restoreState(Bundle bundle) {
		// A null bundle, as on a first creation, means that no resolution is pending.
		resolving = bundle != null && bundle.getBoolean(RESOLVING_ERROR_KEY, false);
	}
}
