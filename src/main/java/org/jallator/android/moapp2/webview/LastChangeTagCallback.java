/*
 * Handles the "moapp-config-last-change" meta tag: it parses the content as a long timestamp and
 * loads the current config through the activity's data provider, so ConfigRefreshCallback can
 * compare the two.
 */
package org.jallator.android.moapp2.webview;

import android.os.Handler;
import android.text.TextUtils;

class LastChangeTagCallback extends MetaTagUtils.MessageCallback {
    final PageWebViewClient client;

    LastChangeTagCallback(PageWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onResult(String attributeContent) {
        // An absent tag arrives as an empty string and triggers nothing.
        if (!TextUtils.isEmpty(attributeContent)) {
            final long serverTimestamp = Long.parseLong(attributeContent);
            if (client.fragment.dataProvider != null) {
                final Handler handler = new Handler(new ConfigRefreshCallback(this, serverTimestamp));
                client.fragment.dataProvider.loadConfig(handler);
            }
        }
    }
}
