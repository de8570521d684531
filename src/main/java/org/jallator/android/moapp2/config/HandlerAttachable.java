package org.jallator.android.moapp2.config;

import android.os.Handler;

/**
 * Implemented by objects that deliver results through a Handler supplied after construction.
 */
public interface HandlerAttachable {
    void attachHandler(Handler handler);
}
