/*
 * Resumes the finger fade animator that FadeUpdateListener paused at a repeat, after 400 ms.
 */
package com.synefen.smartmeasure.activities;

final class FadeResumeRunnable implements Runnable {

    final FadeUpdateListener listener;

    FadeResumeRunnable(FadeUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.fingerFadeAnimator.resume();
    }

}
