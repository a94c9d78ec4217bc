/*
 * Runs when a BLE device starts connecting. It logs the config name and address, then sends code
 * 9, a null second argument and the record to the toolbox's handlers.
 */
package unnamed;

import android.util.Log;

final class ConnectingCallback implements BleDevice.ConnectingListener {
    private final String address;
    private final BleDevice info;
    private final BleDeviceRecord record;
    private final BleToolbox manager;

    @Override
    public final void onConnecting() {
        Log.d("BleToolbox", "Connecting to device " + info.config.name + " at " + address);
        manager.sendToHandlers(9, null, record);
    }

    ConnectingCallback(BleToolbox manager, BleDevice info, String address, BleDeviceRecord record) {
        this.manager = manager;
        this.info = info;
        this.address = address;
        this.record = record;
    }
}
