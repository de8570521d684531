package org.jallator.android.moapp2.config;

import android.os.Handler;

/**
 * Implemented by objects that load the app config and deliver it to the given Handler.
 */
public interface HandlerAttachable {
    void loadConfig(Handler handler);
}
