/*
 * Success branch of device pairing: it marks pairing finished, cancels the scan task, stamps the
 * device's last connect time, and moves the screen to step three with the model name filled in.
 * The future returned by the toolbox's addDevice becomes the outcome of the chained pairing
 * future.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.BluePairingActivity;
import com.synefen.smartmeasure.ble.BlueBLEConstants;

import java.util.Date;

final class PairingDeviceSuccessFunction implements AsyncFunction {
    PairingDeviceSuccessFunction(BluePairingActivity activity, BleDeviceRecord device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final ListenableFuture apply(Object input) {
        activity.finished = true;
        activity.scanTask.cancel();
        device.lastConnectDate = new Date();
        AppLogger.logDebug("BlueBlePairing", "updating device label " + device.userLabel);
        activity.dismissProgress();
        activity.stopAnimation();
        activity.step3Desc.setText(String.format(activity.getString(R.string.pairing_3_desc), device.modelName));
        // Only devices whose category string equals "2" also get the light add-on, which is added
        // on the shared AsyncTask thread pool rather than the calling thread.
        if (device.categories.equals("2")) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(BluePairingActivity::addLightAddOn);
        }
        activity.logPairEvent(true, device);
        activity.showStep(activity.step3Container);

        return BlueBLEConstants.getBleToolbox().addDevice(device);
    }

    private final BluePairingActivity activity;
    private final BleDeviceRecord device;
}
