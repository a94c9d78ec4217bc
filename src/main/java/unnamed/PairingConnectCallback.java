package unnamed;

import com.synefen.smartmeasure.activities.BluePairingActivity;
import com.quarirex.blelib.BleError.BleError;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PairingConnectCallback implements BleToolbox.DeviceCallback {
    public PairingConnectCallback(BluePairingActivity activity, AtomicBoolean connecting) {
        this.activity = activity;
        this.connecting = connecting;
    }

    @Override
    public final void onConnected(BleDeviceRecord device) {
        // Cancelled first so the scan timeout cannot fire while the device is being paired.
        activity.scanTimeout.cancel();
        connecting.set(true);
        activity.selectedDevice = device;
        // Both outcomes run on the activity's UI executor because the success and error handlers
        // update views.
        Async.run(() -> BluePairingActivity.pairDevice(device), BleError.class)
                .then(new PairingDeviceSuccessFunction(activity, device), Async.uiExecutor(activity))
                .fail(Exception.class, new PairingDeviceErrorFunction(activity, device), Async.uiExecutor(activity));
    }

    private final BluePairingActivity activity;
    private final AtomicBoolean connecting;
}
