/*
 * Last step of WebViewFragment.loadUrl: once a last location is available, it loads the target URL
 * into the fragment's WebView with headers that HttpHelper.buildHeaders derives from the config,
 * the location and the URL. Nothing is loaded when the fragment has lost its activity or the
 * WebView is missing.
 */
package org.jallator.android.moapp2.webview;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.webkit.WebView;

import ch.moapp.bruggregio.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.jallator.android.moapp2.location.LocationProvider;
import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.HttpHelper;

class UrlLocationLoader extends LocationProvider.LocationHandler {
    final LocationRequestCallback callback;
    final AppConfig config;

    UrlLocationLoader(LocationRequestCallback callback, AppConfig config) {
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void onLocation(Location location) {
        Activity activity = callback.fragment.getActivity();
        if (activity != null) {
            WebView webView = callback.fragment.view.findViewById(R.id.web_view);
            if (webView != null) {
                try {
                    // java.net.URL rejects strings that Uri.parse accepts, such as ones with no
                    // scheme.
                    final URL pageUrl = new URL(callback.url.toString());
                    final Map<String, String> headers = HttpHelper.buildHeaders(activity, config, location, pageUrl);
                    webView.loadUrl(callback.url.toString(), headers);
                } catch (MalformedURLException e) {
                    Log.e(WebViewFragment.TAG, "Could not parse URL " + callback.url.toString());
                    // No page load starts on this path, so onPageFinished will not reset the flag
                    // or hide progress, and both are done here instead.
                    callback.fragment.reloadPending = false;
                    callback.fragment.host.hideProgress();
                }
            }
        }
    }
}
