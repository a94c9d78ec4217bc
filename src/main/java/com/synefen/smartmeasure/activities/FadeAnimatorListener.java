/*
 * Acts only on cancellation. It clears every callback and message on the fade Handler, so a resume
 * posted by FadeUpdateListener cannot restart a cancelled fade animator.
 */
package com.synefen.smartmeasure.activities;

import android.animation.Animator;
import android.os.Handler;

final class FadeAnimatorListener implements Animator.AnimatorListener {

    final BlueOnboardingActivity activity;

    final Handler handler;

    FadeAnimatorListener(BlueOnboardingActivity activity, Handler handler) {
        this.activity = activity;

        this.handler = handler;
    }

    @Override
    public final void onAnimationStart(Animator animator) {

    }

    @Override
    public final void onAnimationEnd(Animator animator) {

    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
