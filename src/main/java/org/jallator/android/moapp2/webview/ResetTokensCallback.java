/*
 * Reacts to the page's "moapp-reset-former-device-tokens" meta tag.
 */
package org.jallator.android.moapp2.webview;

import android.text.TextUtils;

import org.jallator.android.moapp2.push.FcmMessagingService;
import org.jallator.android.moapp2.util.TokenStore;

class ResetTokensCallback extends MetaTagUtils.MessageCallback {
    final PageWebViewClient client;

    ResetTokensCallback(PageWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onResult(String attributeContent) {
        if (!TextUtils.isEmpty(attributeContent)) {
            // Only the exact value "1" passes the current in-memory FCM token to
            // TokenStore.replaceTokens; that token is null until one has been set in this process.
            if ("1".equals(attributeContent) && client.fragment.getActivity() != null) {
                TokenStore.replaceTokens(client.fragment.getActivity(), FcmMessagingService.getToken());
            }
        }
    }
}
