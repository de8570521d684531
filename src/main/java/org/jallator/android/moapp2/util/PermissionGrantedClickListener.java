/*
 * Click handler for a dialog's positive button that only writes a debug log entry under
 * PermissionHelper's tag.
 */
package org.jallator.android.moapp2.util;

import android.content.DialogInterface;
import android.util.Log;

final class PermissionGrantedClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(PermissionHelper.TAG, "showPermissionGrantedDialog: positiveButton.onClick");
    }
}
