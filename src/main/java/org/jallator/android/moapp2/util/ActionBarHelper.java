/*
 * Applies header colours to one ActionBar: a solid background and a colour filter on the up arrow.
 */
package org.jallator.android.moapp2.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

public class ActionBarHelper {
    private final ActionBar actionBar;

    public ActionBarHelper(final ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setBackgroundColor(final int headColor) {
        actionBar.setBackgroundDrawable(new ColorDrawable(headColor));
    }

    public void tintUpArrow(final Activity activity, final int headButtonsColor) {
        // getIdentifier returns 0 when the platform has no such id. If no view is found, or the
        // one found is not an ImageView, nothing is tinted.
        final int id = activity.getResources().getIdentifier("android:id/up", null, null);
        if (id != 0) {
            final View up = activity.getWindow().getDecorView().findViewById(id);
            if (up instanceof ImageView) {
                ((ImageView) up).setColorFilter(headButtonsColor);
            }
        }
    }
}
