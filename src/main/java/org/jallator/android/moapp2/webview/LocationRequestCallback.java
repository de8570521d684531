/*
 * Second step of WebViewFragment.loadUrl: once the config is loaded, it asks for the last known
 * location and hands the config and target URL to UrlLocationLoader, which performs the load.
 */
package org.jallator.android.moapp2.webview;

import android.net.Uri;
import android.os.Handler;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache;

class LocationRequestCallback extends ObjectCache.NonNullResultCallback<AppConfig> {
    final WebViewFragment fragment;
    final Uri url;

    LocationRequestCallback(WebViewFragment fragment, Uri url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onResult(AppConfig object) {
        // After detach both are null, and the load chain ends here.
        if (fragment.getActivity() != null && fragment.locationProvider != null) {
            fragment.locationProvider.requestLastLocation(fragment.getActivity(), new Handler(new UrlLocationLoader(this, object)));
        }
    }
}
