/*
 * Failure branch of device pairing: it stops progress and animation, shows the enable-device
 * alert, and logs a failed pair event for the device.
 */
package unnamed;

import com.google.common.base.Function;
import com.synefen.smartmeasure.activities.BluePairingActivity;

final class PairingDeviceErrorFunction implements Function {
    PairingDeviceErrorFunction(BluePairingActivity activity, BleDeviceRecord device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final Object apply(Object input) {
        activity.dismissProgress();
        activity.stopAnimation();
        activity.showEnableDeviceAlert();
        activity.logPairEvent(false, device);
        // Returning null makes the chained future complete with a null result instead of the
        // error.
        return null;
    }

    private final BluePairingActivity activity;
    private final BleDeviceRecord device;
}
