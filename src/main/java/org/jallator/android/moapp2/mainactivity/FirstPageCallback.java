/*
 * When the config loads, asks the activity to open its first page with it; a null config, as from
 * a failed load, is ignored.
 */
package org.jallator.android.moapp2.mainactivity;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache.ResultCallback;

class FirstPageCallback extends ResultCallback<AppConfig> {

    final MainActivity activity;

    FirstPageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(AppConfig config) {

        if (config != null) {
            activity.openFirstPage(config);
        }
    }
}
