/*
 * Positive button of the rationale dialog. It asks again for the one stored permission with the
 * stored request code, so the answer returns to the same branch of
 * PermissionHelper.onRequestPermissionsResult.
 */
package org.jallator.android.moapp2.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRequestListener implements android.content.DialogInterface.OnClickListener {
    final Activity activity;
    final String permission;
    final int requestCode;
    PermissionRequestListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissionsToRequest = new String[]{
                permission};
        ActivityCompat.requestPermissions(activity, permissionsToRequest,
                requestCode);
    }
}
