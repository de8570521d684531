// Stand-in for Google Play services (play-services-base): GooglePlayServicesUtil.
// getErrorDialog builds a plain AlertDialog naming the error code; the caller shows it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * requestCode is ignored here; the library's dialog starts its resolution with it.
	 */
	public static AlertDialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
