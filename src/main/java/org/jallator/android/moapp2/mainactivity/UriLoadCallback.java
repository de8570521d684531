/*
 * Routes a pending URI through the activity's UriRouter once the config is available and skips a
 * null config. An IOException, such as one from a malformed URL in a moapp link, is printed and
 * the URI is dropped.
 */
package org.jallator.android.moapp2.mainactivity;

import android.net.Uri;

import java.io.IOException;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache.NonNullResultCallback;

class UriLoadCallback extends NonNullResultCallback<AppConfig> {

    final MainActivity activity;
    final Uri uri;

    UriLoadCallback(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onResult(AppConfig config) {

        if (config != null) {
            try {
                activity.uriRouter.handleUri(activity, config, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
