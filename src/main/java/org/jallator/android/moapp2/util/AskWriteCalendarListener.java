/*
 * Links a dialog button to PermissionHelper.askWriteCalendar; the activity is fixed when the
 * listener is built.
 */
package org.jallator.android.moapp2.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that requests the write-calendar permission for the activity.
 */
final class AskWriteCalendarListener implements DialogInterface.OnClickListener {

    final Activity activity;

    AskWriteCalendarListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog and button index are ignored, so the same listener fits any button.
        PermissionHelper.askWriteCalendar(activity);
    }

}
