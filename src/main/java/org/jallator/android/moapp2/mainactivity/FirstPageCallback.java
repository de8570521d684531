package org.jallator.android.moapp2.mainactivity;

import org.jallator.android.moapp2.model.AppConfig;
import org.jallator.android.moapp2.util.Callbacks.ResultCallback;

class FirstPageCallback extends ResultCallback<AppConfig> {

    final MainActivity activity;

    FirstPageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(AppConfig config) {

        if (config != null) {
            MainActivity.openFirstPage(activity, config);
        }
    }
}
