/*
 * Forwards the WebView's load progress, 0 to 100, to the fragment's host; after detach host is
 * null and updates are dropped.
 */
package org.jallator.android.moapp2.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {
    final WebViewFragment fragment;

    ProgressChromeClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (fragment.host != null) {
            fragment.host.setPageProgress(newProgress);
        }
    }
}
