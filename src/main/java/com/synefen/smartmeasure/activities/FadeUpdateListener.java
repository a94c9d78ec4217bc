/*
 * Fades fingerSlide out as the fraction rises. Alpha is 1 minus the fraction, so 0.25 gives 0.75
 * and a finished run is fully transparent.
 */
package com.synefen.smartmeasure.activities;

import android.animation.ValueAnimator;
import android.os.Handler;

final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final BlueOnboardingActivity activity;

    final Handler handler;

    /**
     * Holds the previous frame's fraction and starts at 0, so the first run is not read as a
     * repeat.
     */
    private float lastFraction;

    FadeUpdateListener(BlueOnboardingActivity activity, Handler handler) {
        this.activity = activity;

        this.handler = handler;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = valueAnimator.getAnimatedFraction();
        // a smaller fraction means a new repeat began: pause briefly before resuming
        if (fraction < this.lastFraction) {
            // The finger keeps the last frame's alpha, near 0, through the pause. The first frame
            // after resuming sets it back near 1.
            this.activity.fingerFadeAnimator.pause();
            this.handler.postDelayed(new FadeResumeRunnable(this), 400);
            this.lastFraction = fraction;
        } else {
            this.lastFraction = fraction;
            this.activity.fingerSlide.setAlpha(1.0f - fraction);
        }
    }

}
