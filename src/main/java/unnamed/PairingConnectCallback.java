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
    public final void onDevice(BleDeviceRecord device) {
        // Cancelled first so the scan timeout cannot fire while the device is being paired.
        // Only the first tool of the wanted category is paired; later advertisements are ignored.
        if ((activity.categoryFilter != null && !activity.categoryFilter.equals(device.categories)) || connecting.getAndSet(true)) {
            return;
        }
        activity.scanTimeout.cancel();
        activity.device = device;
        // Both outcomes run on the activity's UI executor because the success and error handlers
        // update views.
        BleUtils.retryTask(() -> BluePairingActivity.pairDevice(device), BleError.class)
                .transformAsync(new PairingDeviceSuccessFunction(activity, device), BleUtils.mainThreadExecutor(activity))
                .catching(Exception.class, new PairingDeviceErrorFunction(activity, device), BleUtils.mainThreadExecutor(activity));
    }

    private final BluePairingActivity activity;
    private final AtomicBoolean connecting;
}
