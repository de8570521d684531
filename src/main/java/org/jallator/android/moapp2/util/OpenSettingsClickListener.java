package org.jallator.android.moapp2.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that requests write access to external storage for the activity.
 */
final class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    final Activity activity;

    OpenSettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionHelper.askWriteExternalStorage(activity);
    }

}
