/*
 * Dialog button listener that finishes the activity held by the splash callback, whichever button
 * was pressed.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

    final MainActivity.SplashCallback splashCallback;

    ExitClickListener(MainActivity.SplashCallback splashCallback) {
        this.splashCallback = splashCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // we can close the app now
        splashCallback.activity.finish();
    }
}
