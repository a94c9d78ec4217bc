package unnamed;

import android.util.Log;

/**
 * Runs when a BLE device finishes connecting. It marks the record connected, publishes it, sends code
 * 11 to the handlers, then calls the matching attribute type's connected hook.
 */
final class ConnectCallback implements BleDevice.ConnectedListener {
    private final BleDeviceRecord device;
    private final BleDevice info;
    private final String address;
    private final BleToolbox manager;

    @Override
    public final void onConnected() {
        // connected is set to true here and cleared on disconnect, both before the update is
        // published.
        device.connected = true;
        Log.d("BleToolbox", "Connected to device " + info.config.name + " at " + address);
        this.manager.publishDeviceUpdate(device);
        this.manager.sendToHandlers(11, null, device);
        {
            BleConfig dt = this.manager.findAttributeType(device);
            // A device type with no registered attribute type gets no connected call.
            if (this.manager.attributeTypes.containsKey(dt)) {
                ((AttributeType) this.manager.attributeTypes.get(dt)).connected(device, info, this.manager);
            }
        }
    }

    ConnectCallback(BleToolbox manager, BleDeviceRecord device, BleDevice info, String address) {
        this.manager = manager;
        this.device = device;
        this.info = info;
        this.address = address;
    }
}
