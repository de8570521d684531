/*
 * Applies a freshly loaded config to the activity's chrome; a null config changes nothing. Without
 * a logo URL the action bar is updated at once with no image. Otherwise the logo is fetched
 * asynchronously into the logo cache file and LogoCallback takes over. The drawer is set up and
 * the action bar shown right away, without waiting for the logo.
 */
package org.jallator.android.moapp2.mainactivity;

import android.app.ActionBar;
import android.os.Handler;

import java.net.URL;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.BitmapLoader;
import org.jallator.android.moapp2.util.CacheFiles;
import org.jallator.android.moapp2.util.ObjectCache.ResultCallback;

class ItemLoadCallback extends ResultCallback<AppConfig> {

    final MainActivity activity;

    ItemLoadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(AppConfig config) {

        if (config != null) {
            URL logoUrl = config.getLogoUrl(activity);

            if (logoUrl == null) {
                activity.updateActionBar(config, null);
            } else {
                BitmapLoader bitmapLoader = new BitmapLoader(logoUrl, CacheFiles.logoFile(activity));

                bitmapLoader.loadAsync(activity, config, new Handler(new LogoCallback(this, config)));
            }

            activity.setupDrawer(config);

            ActionBar actionBar = activity.getActionBar();

            if (actionBar != null) {
                actionBar.show();
            }
        }
    }
}
