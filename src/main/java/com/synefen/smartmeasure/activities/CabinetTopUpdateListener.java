/*
 * Moves cabinetBottom from one height above its resting place down to it as the fraction runs from
 * 0 to 1. For example, a height of 120 at fraction 0.25 gives translationY -90.
 */
package com.synefen.smartmeasure.activities;

import android.animation.ValueAnimator;
import android.os.Handler;

final class CabinetTopUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final BlueOnboardingActivity activity;

    final Handler handler;

    /**
     * Holds the previous frame's fraction and starts at 0, so the first run is never taken for a
     * repeat.
     */
    private float lastFraction;

    CabinetTopUpdateListener(BlueOnboardingActivity activity, Handler handler) {
        this.activity = activity;

        this.handler = handler;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = valueAnimator.getAnimatedFraction();
        // a smaller fraction means a new repeat began: pause briefly before resuming
        if (fraction < this.lastFraction) {
            // Snaps the view to its resting position for the 700 ms hold before the next run
            // resumes.
            this.activity.cabinetBottom.setTranslationY(0.0f);
            this.activity.cabinetBottomAnimator.pause();
            this.handler.postDelayed(new CabinetTopResumeRunnable(this), 700);
            this.lastFraction = fraction;
        } else {
            this.lastFraction = fraction;
            float translation = -this.activity.cabinetBottom.getHeight() + (this.activity.cabinetBottom.getHeight() * fraction);
            this.activity.cabinetBottom.setTranslationY(translation);
        }
    }

}
