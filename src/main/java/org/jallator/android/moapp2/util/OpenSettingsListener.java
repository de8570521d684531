/*
 * Starts one system settings activity per click and keeps nothing but the activity it was built
 * with.
 */
package org.jallator.android.moapp2.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * "Einstellungen öffnen" button of the settings dialog: opens the app's details screen in the
 * system settings, where permissions can be granted.
 */
final class OpenSettingsListener implements DialogInterface.OnClickListener {

    final Activity activity;

    OpenSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package URI with the activity's own package name selects this app's page; the dialog
        // and button index are unused.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

}
