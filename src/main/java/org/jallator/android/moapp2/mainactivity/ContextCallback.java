/*
 * Runs once the config has loaded for UriRouter.subscribe. It attaches the image helper to the
 * context, config and host first, because the stored activity result the router then dispatches
 * may need that helper.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.Context;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache.NonNullResultCallback;

class ContextCallback extends NonNullResultCallback<AppConfig> {

    final Context context;
    final ActivityHost activityHost;
    final UriRouter router;

    ContextCallback(UriRouter router, Context context, ActivityHost host) {
        this.router = router;
        this.context = context;
        this.activityHost = host;
    }

    @Override
    public void onResult(AppConfig config) {

        router.helper.attach(context, config, activityHost);
        router.dispatchPendingResult();
    }
}
