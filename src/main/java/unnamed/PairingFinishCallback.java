/*
 * Runs when a scan-and-connect attempt ends. Progress is always dismissed, but the animation is
 * stopped and a failure alert shown only while the shared connected flag is still false.
 */
package unnamed;

import com.google.common.base.Function;
import com.synefen.smartmeasure.activities.BluePairingActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PairingFinishCallback implements Function {
    public PairingFinishCallback(BluePairingActivity activity, AtomicBoolean connected) {
        this.activity = activity;
        this.connected = connected;
    }

    @Override
    public final Object apply(Object input) {
        activity.dismissProgress();
        if (!connected.get()) {
            activity.stopAnimation();
            // Below three scans the enable-device alert is shown; at three or more, the contact-us
            // alert.
            if (activity.scanCount < 3) {
                activity.showEnableDeviceAlert();
            } else {
                activity.showContactUsAlert();
            }
        }
        return null;
    }

    private final BluePairingActivity activity;
    private final AtomicBoolean connected;
}
