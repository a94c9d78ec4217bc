/*
 * Restarts the pairing icon animation and posts its next timeout, but only while the screen's
 * animating flag is still set.
 */
package unnamed;

import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class PairingRetryTask implements Runnable {
    public PairingRetryTask(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.animating) {
            activity.startIconAnimation();
            activity.postAnimationTimeout();
        }
    }

    private final BluePairingActivity activity;
}
