/*
 * Reads the window manager's default display and copies its metrics into a new object, for example
 * for density checks.
 */
package org.jallator.android.moapp2.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * The default display and its metrics.
 */
public class DisplayUtils {
    public static Display getDisplay(final Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public static DisplayMetrics getDisplayMetrics(final Context context) {
        // A new object per call, so callers may change the result without affecting others.
        final DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(context).getMetrics(metrics);
        return metrics;
    }
}
