/*
 * Saves the content of the page's "moapp-local-data" meta tag into the fragment's private
 * preferences under the same key.
 */
package org.jallator.android.moapp2.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class LocalDataCallback extends MetaTagUtils.MessageCallback {
    final PageWebViewClient client;

    LocalDataCallback(PageWebViewClient client) {
        this.client = client;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onResult(String attributeContent) {
        // Only null is skipped; a page without the tag delivers an empty string, which overwrites
        // the stored value.
        if (attributeContent != null && client.fragment.getActivity() != null) {
            final SharedPreferences prefs = client.fragment.getActivity().getSharedPreferences(WebViewFragment.PREFERENCES_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("moapp-local-data", attributeContent);
            editor.commit();
        }
    }
}
