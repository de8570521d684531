/*
 * FrameLayout whose horizontal position can be read and set as a fraction of its own width.
 */
package org.jallator.android.moapp2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoAppFrameLayout extends FrameLayout {

    public MoAppFrameLayout(Context context) {
        super(context);
    }

    public MoAppFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoAppFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getXFraction() {
        return getX() / getWidth();
    }

    /**
     * With width 400, fraction -1 sets x to -400; before layout the width is 0, so any fraction
     * puts the view at 0.
     */
    public void setXFraction(float xFraction) {
        setX(getWidth() * xFraction);
    }

}
