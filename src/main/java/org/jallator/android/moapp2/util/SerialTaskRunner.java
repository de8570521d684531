package org.jallator.android.moapp2.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a series of tasks in a dedicated single thread.
 */
public abstract class SerialTaskRunner {

    private ExecutorService executor;

    public SerialTaskRunner() {
        // The executor is created here, so execute works before start is called.
        ensureExecutor();
    }

    private void ensureExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public void start() {
        // After shutdown, start creates a new executor. Calling execute or shutdown again before
        // that throws NullPointerException.
        ensureExecutor();
    }

    /**
     * Allow this task to be executed, in addition to what is executed already.
     */
    protected void execute(final Runnable runnable) {
        executor.execute(runnable);
    }

    public void shutdown() {
        // Tasks already queued still run, but no new ones are accepted.
        executor.shutdown();
        executor = null;
    }
}
