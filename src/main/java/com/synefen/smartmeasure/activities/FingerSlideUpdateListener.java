/*
 * Slides fingerSlide down by cabinetBottom's height, ending at cabinetTop's height. For example,
 * top 300 and bottom 100 give 200 at fraction 0, 250 at 0.5 and 300 at 1.
 */
package com.synefen.smartmeasure.activities;

import android.animation.ValueAnimator;
import android.os.Handler;

final class FingerSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final BlueOnboardingActivity activity;

    final Handler handler;

    /**
     * Holds the previous frame's fraction and starts at 0, so the first run is never taken for a
     * repeat.
     */
    private float lastFraction;

    FingerSlideUpdateListener(BlueOnboardingActivity activity, Handler handler) {
        this.activity = activity;

        this.handler = handler;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float fraction = valueAnimator.getAnimatedFraction();
        // a smaller fraction means a new repeat began: pause briefly before resuming
        if (fraction < this.lastFraction) {
            // The finger holds its last position through the 500 ms pause.
            this.activity.fingerSlideAnimator.pause();
            this.handler.postDelayed(new FingerSlideResumeRunnable(this), 500);
            this.lastFraction = fraction;
        } else {
            this.lastFraction = fraction;
            float translation = this.activity.cabinetTop.getHeight() - this.activity.cabinetBottom.getHeight() + (this.activity.cabinetBottom.getHeight() * fraction);
            this.activity.fingerSlide.setTranslationY(translation);
        }
    }

}
