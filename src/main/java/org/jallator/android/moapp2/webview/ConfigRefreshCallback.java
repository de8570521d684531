/*
 * Receives the config loaded after a page reported its last config change, and asks the host to
 * reload the config when the config was modified since that server timestamp.
 */
package org.jallator.android.moapp2.webview;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache;

class ConfigRefreshCallback extends ObjectCache.NonNullResultCallback<AppConfig> {
    final LastChangeTagCallback owner;
    final long timestamp;

    ConfigRefreshCallback(LastChangeTagCallback owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    @Override
    public void onResult(AppConfig object) {
        // host is null after the fragment detaches, so a late result is dropped.
        if (object.isModifiedSince(timestamp) && owner.client.fragment.host != null) {
            owner.client.fragment.host.reloadConfig(true, true);
        }
    }
}
