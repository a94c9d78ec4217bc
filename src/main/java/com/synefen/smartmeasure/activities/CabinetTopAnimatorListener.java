/*
 * Handles the cabinet demo's lifecycle on BlueOnboardingActivity. On start it gives cabinetTop one
 * background and shows cabinetBottom; on end it switches to the straight-bottom background. On
 * cancel it drops the pending resume runnables from the shared Handler and puts back the start
 * background with cabinetBottom hidden.
 */
package com.synefen.smartmeasure.activities;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

import com.synefen.smartmeasure.R;

final class CabinetTopAnimatorListener implements Animator.AnimatorListener {

    final BlueOnboardingActivity activity;

    final Handler handler;

    CabinetTopAnimatorListener(BlueOnboardingActivity activity, Handler handler) {
        this.activity = activity;

        this.handler = handler;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.activity.cabinetTop.setBackgroundResource(R.drawable.gb_round_yellow_to_light_yellow);
        this.activity.cabinetBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.activity.cabinetTop.setBackgroundResource(R.drawable.gb_round_yellow_to_light_yellow_straight_bottom);
        // Clearing animating here lets the next selection of page 1 restart the demo.
        this.activity.animating = false;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.handler.removeCallbacksAndMessages(null);
        this.activity.cabinetTop.setBackgroundResource(R.drawable.gb_round_yellow_to_light_yellow);
        this.activity.cabinetBottom.setVisibility(View.INVISIBLE);
        this.activity.animating = false;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

}
