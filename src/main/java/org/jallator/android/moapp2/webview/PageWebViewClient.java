/*
 * WebViewClient for WebViewFragment that completes each page load and routes every navigation
 * through the fragment or its host. After a page finishes it injects the meta reader and requests
 * the config-change, local-data, token-reset and pull-to-refresh tags, whose callbacks act on the
 * results.
 */
package org.jallator.android.moapp2.webview;

import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

class PageWebViewClient extends WebViewClient {
    final WebViewFragment fragment;

    PageWebViewClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    private void loadLastChangeTag() {
        fragment.metaTags.requestMetaTag("moapp-config-last-change", new Handler(new LastChangeTagCallback(this)));
    }

    private void resetFormerTokens() {
        fragment.metaTags.requestMetaTag("moapp-reset-former-device-tokens", new Handler(new ResetTokensCallback(this)));
    }

    private void loadLocalData() {
        fragment.metaTags.requestMetaTag("moapp-local-data", new Handler(new LocalDataCallback(this)));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (fragment.host != null) {
            fragment.host.hideProgress();
        }
        // Marks the load cycle started by WebViewFragment.loadUrl as done, so onResume no longer
        // keeps the progress indicator visible.
        fragment.reloadPending = false;
        fragment.pageLoaded = true;
        CookieSyncManager.getInstance().sync();

        // read the page's meta tags
        if (fragment.metaTags != null) {
            // Must come before the tag requests, because they call the injected function.
            fragment.metaTags.injectMetaReader();
            loadLastChangeTag();
            loadLocalData();
            resetFormerTokens();
            fragment.requestPullToRefreshState();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Uri uri = Uri.parse(url);
        // A known hit-test type means a tapped element started the navigation; otherwise, as with
        // a redirect, the URL is reloaded through the fragment with its headers.
        if (view.getHitTestResult() != null
                && view.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
            // link tapped by the user: let the host open it
            if (fragment.host != null) {
                try {
                    fragment.host.openUri(uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (fragment.host != null) {
            fragment.loadUrl(fragment.host, uri);
        }
        // Always true, so the WebView never navigates on its own.
        return true;
    }
}
