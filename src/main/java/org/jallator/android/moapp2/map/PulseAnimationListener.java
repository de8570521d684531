/*
 * Chains the crosshair's second animation: when the one-second intro ends, onAnimationEnd starts
 * an endless pulse on the same image.
 */
package org.jallator.android.moapp2.map;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

class PulseAnimationListener implements Animation.AnimationListener {
    final CrosshairController owner;
    final ImageView image;

    PulseAnimationListener(CrosshairController owner, ImageView image) {
        this.owner = owner;
        this.image = image;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Scales around the image's center from 0.6 to full size in 1.4 seconds, then back in
        // reverse, repeating forever: 0.6, 1.0, 0.6, 1.0 and so on.
        animation = new ScaleAnimation(0.6f, 1.0f, 0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1400);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        this.image.startAnimation(animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
