/*
 * Links a dialog button to PermissionHelper.askReadExternalStorage; the activity is fixed when the
 * listener is built.
 */
package org.jallator.android.moapp2.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that requests read access to external storage for the activity.
 */
final class AskReadStorageListener implements DialogInterface.OnClickListener {

    final Activity activity;

    AskReadStorageListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog and button index are ignored, so the same listener fits any button.
        PermissionHelper.askReadExternalStorage(activity);
    }

}
