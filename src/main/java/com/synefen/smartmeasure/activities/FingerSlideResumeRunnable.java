/*
 * Resumes the finger slide animator that FingerSlideUpdateListener paused at a repeat, after 500
 * ms.
 */
package com.synefen.smartmeasure.activities;

final class FingerSlideResumeRunnable implements Runnable {

    final FingerSlideUpdateListener listener;

    FingerSlideResumeRunnable(final FingerSlideUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.fingerSlideAnimator.resume();
    }

}
