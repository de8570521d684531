/*
 * Links a dialog button to PermissionHelper.askFineLocation; the activity is fixed when the
 * listener is built.
 */
package org.jallator.android.moapp2.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that requests the fine location permission for the activity.
 */
final class AskFineLocationListener implements DialogInterface.OnClickListener {

    final Activity activity;

    AskFineLocationListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog and button index are ignored, so the same listener fits any button.
        PermissionHelper.askFineLocation(activity);
    }

}
