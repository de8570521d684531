/*
 * Receives the result of the push instance-ID request. A failure is logged and ends the flow. On
 * success the token goes to FcmMessagingService and is recorded in TokenStore, and then the
 * startup config is loaded, so that RegistrationCallback can send the token with that config on a
 * background thread.
 */
package org.jallator.android.moapp2.mainactivity;

import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.util.TokenStore;

class InstanceIdListener implements OnCompleteListener<InstanceIdResult> {

    final MainActivity activity;

    InstanceIdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.w(MainActivity.logTag, "FirebaseInstanceId.getInstance().getInstanceId() failed", task.getException());
            return;
        }

        // Get new Instance ID token
        String token = task.getResult().getToken();
        FcmMessagingService.setToken(token);
        TokenStore.addFormerToken(activity, token);
        activity.startupLoader.load(activity, new Handler(new RegistrationCallback(this)));
    }
}
