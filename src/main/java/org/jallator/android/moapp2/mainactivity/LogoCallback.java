/*
 * Forwards a loaded logo bitmap, together with the config it was requested for, to the activity
 * reached through the item callback, which redraws its action bar with both.
 */
package org.jallator.android.moapp2.mainactivity;

import android.graphics.Bitmap;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache.ResultCallback;

class LogoCallback extends ResultCallback<Bitmap> {

    final ItemLoadCallback itemCallback;
    final AppConfig appConfig;

    LogoCallback(ItemLoadCallback itemCallback, AppConfig appConfig) {
        this.itemCallback = itemCallback;
        this.appConfig = appConfig;
    }

    @Override
    public void onResult(Bitmap result) {

        itemCallback.activity.updateActionBar(appConfig, result);
    }
}
