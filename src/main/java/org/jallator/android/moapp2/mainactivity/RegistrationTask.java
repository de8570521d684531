/*
 * Runnable that sends the push token for the given config through FcmMessagingService. It uses the
 * activity reached through the callback's InstanceIdListener as context and runs on a plain
 * background thread.
 */
package org.jallator.android.moapp2.mainactivity;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.push.FcmMessagingService;

class RegistrationTask implements Runnable {

        final RegistrationCallback callback;
        final AppConfig appConfig;

        RegistrationTask(RegistrationCallback callback, AppConfig appConfig) {
            this.callback = callback;
            this.appConfig = appConfig;
        }

        @Override
        public void run() {
            FcmMessagingService.sendFcmToken(callback.listener.activity, appConfig);
        }
    }
