/*
 * Shows fingerSlide when the slide animator starts. On cancel it clears the slide Handler's
 * pending resume runnables and hides the finger again. End and repeat do nothing, so the finger
 * stays visible after its last run and its opacity is left to FadeUpdateListener.
 */
package com.synefen.smartmeasure.activities;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

final class FingerSlideAnimatorListener implements Animator.AnimatorListener {

    final BlueOnboardingActivity activity;

    final Handler handler;

    FingerSlideAnimatorListener(BlueOnboardingActivity activity, Handler handler) {
        this.activity = activity;

        this.handler = handler;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.activity.fingerSlide.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {

    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.handler.removeCallbacksAndMessages(null);
        this.activity.fingerSlide.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

}
