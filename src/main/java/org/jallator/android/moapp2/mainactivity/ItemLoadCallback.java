package org.jallator.android.moapp2.mainactivity;

import android.app.ActionBar;
import android.os.Handler;

import java.net.URL;

import org.jallator.android.moapp2.model.AppConfig;
import org.jallator.android.moapp2.util.BitmapLoader;
import org.jallator.android.moapp2.util.CacheFiles;
import org.jallator.android.moapp2.util.Callbacks.ResultCallback;

class ItemLoadCallback extends ResultCallback<AppConfig> {

    final MainActivity activity;

    ItemLoadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(AppConfig config) {

        if (config != null) {
            URL logoUrl = config.getLogoUrl(activity);

            if (logoUrl == null) {
                MainActivity.updateActionBar(activity, config, null);
            } else {
                BitmapLoader bitmapLoader = new BitmapLoader(logoUrl, CacheFiles.logoFile(activity));

                bitmapLoader.download(activity, config, new Handler(new BitmapCallback2(this, config)));
            }

            MainActivity.setupDrawer(activity, config);

            ActionBar actionBar = activity.getActionBar();

            if (actionBar != null) {
                actionBar.show();
            }
        }
    }
}
