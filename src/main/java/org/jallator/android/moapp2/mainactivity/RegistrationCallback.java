/*
 * Once the startup config has loaded, starts a new thread running RegistrationTask, so the token
 * is sent off the handler's thread.
 */
package org.jallator.android.moapp2.mainactivity;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache.NonNullResultCallback;

class RegistrationCallback extends NonNullResultCallback<AppConfig> {

    final InstanceIdListener listener;

    RegistrationCallback(InstanceIdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(AppConfig appConfig) {

        new Thread(new RegistrationTask(this, appConfig)).start();
    }
}
