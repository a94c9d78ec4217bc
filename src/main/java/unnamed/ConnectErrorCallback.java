package unnamed;

import android.util.Log;

/**
 * Reports a failed connection. It logs, then passes the error to the handlers with code 12. The
 * record's connected flag is left as it was.
 */
final class ConnectErrorCallback implements BleDevice.ErrorListener {
    private final BleToolbox manager;
    private final BleDevice info;
    private final String address;
    private final BleDeviceRecord record;

    @Override
    public final void onError(Throwable error) {
        Log.d("BleToolbox", "Connecting error to device " + info.config.name + " at " + address);
        manager.sendToHandlers(12, error, record);
    }

    ConnectErrorCallback(BleToolbox manager, BleDevice info, String address, BleDeviceRecord record) {
        this.manager = manager;
        this.info = info;
        this.address = address;
        this.record = record;
    }
}
