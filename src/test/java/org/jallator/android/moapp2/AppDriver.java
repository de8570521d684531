package org.jallator.android.moapp2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs Robolectric's paused main looper while the app's worker threads answer, until a condition
 * holds or ten seconds pass.
 */
public final class AppDriver {
    /** The port of the content server stand-in, as the manifest's URLs name it. */
    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private AppDriver() {
    }

    public static boolean drainUntil(final BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
