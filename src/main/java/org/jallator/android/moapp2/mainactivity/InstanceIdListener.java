package org.jallator.android.moapp2.mainactivity;

import android.os.Handler;
import android.util.Log;

import b.a.a.a.g.c_2;
import b.a.a.a.g.h;

import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.util.TokenStore;

class InstanceIdListener implements c_2<com.google.firebase.iid.a_2> {

    final MainActivity activity;

    InstanceIdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(h<com.google.firebase.iid.a_2> task) {
        if (!task.e()) {
            Log.w(MainActivity.logTag, "FirebaseInstanceId.getInstance().getInstanceId() failed", task.a());
            return;
        }

        // Get new Instance ID token
        String token = task.b().a();
        FcmMessagingService.setToken(token);
        TokenStore.addFormerToken(activity, token);
        activity.startupLoader.requestLastLocation(activity, new Handler(new RegistrationCallback(this)));
    }
}
