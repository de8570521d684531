/*
 * Negative button of the dialog pointing to app settings; it only writes a debug log.
 */
package org.jallator.android.moapp2.util;

import android.content.DialogInterface;
import android.util.Log;

final class PermissionNeverAskListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(PermissionHelper.TAG, "showPermissionDeniedWithDoNotAskAgainDialog: negativeButton.onClick");
    }
}
