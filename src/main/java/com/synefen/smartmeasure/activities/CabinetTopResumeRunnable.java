/*
 * Posted by CabinetTopUpdateListener at each repeat, it resumes the paused cabinet animator after
 * 700 ms.
 */
package com.synefen.smartmeasure.activities;

final class CabinetTopResumeRunnable implements Runnable {

    final CabinetTopUpdateListener listener;

    CabinetTopResumeRunnable(final CabinetTopUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.activity.cabinetBottomAnimator.resume();
    }

}
