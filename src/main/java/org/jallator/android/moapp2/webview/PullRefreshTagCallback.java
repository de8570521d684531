/*
 * Enables or disables pull-to-refresh based on the page's "moapp-pulltorefresh" meta tag.
 */
package org.jallator.android.moapp2.webview;

import android.text.TextUtils;
import android.view.View;

import ch.moapp.bruggregio.R;

class PullRefreshTagCallback extends MetaTagUtils.MessageCallback {
    final WebViewFragment fragment;

    PullRefreshTagCallback(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String attributeContent) {
        // The view is gone when the result arrives after the fragment was detached.
        if (fragment.view != null) {
            final View layout = fragment.view.findViewById(R.id.pull_to_refresh_layout);
            // Only the content "0" disables it; an absent tag (empty string), null, or any other
            // value such as "1" enables it.
            layout.setEnabled(TextUtils.isEmpty(attributeContent) || !"0".equals(attributeContent));
        }
    }
}
