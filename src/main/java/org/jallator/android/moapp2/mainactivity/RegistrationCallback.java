package org.jallator.android.moapp2.mainactivity;

import org.jallator.android.moapp2.model.AppConfig;
import org.jallator.android.moapp2.util.Callbacks.NonNullResultCallback;

class RegistrationCallback extends NonNullResultCallback<AppConfig> {

    final InstanceIdListener listener;

    RegistrationCallback(InstanceIdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaded(AppConfig appConfig) {

        new Thread(new RegistrationTask(this, appConfig)).start();
    }
}
