package unnamed;

import android.util.Log;

/**
 * Counterpart of ConnectCallback. It clears dirty, publishes the record, sends code 10 to the
 * handlers, then calls the attribute type's disconnected hook.
 */
final class DisconnectCallback implements BleDevice.DisconnectListener {
    private final BleDeviceRecord device;
    private final BleDevice info;
    private final String address;
    private final BleToolbox manager;

    @Override
    public final void onDisconnected() {
        BleDeviceRecord device = this.device;
        BleDevice info = this.info;
        String address = this.address;
        // Cleared before publishing, so the published record shows the disconnected state.
        device.dirty = false;
        manager.publishDeviceUpdate(device);
        Log.d("BleToolbox", "Disconnected from device " + info.config.type + " at " + address);
        manager.sendToHandlers(10, null, device);
        {
            BleConfig dt = manager.findAttributeType(device);
            // A device type with no registered attribute type gets no call.
            if (manager.attributeTypes.containsKey(dt)) {
                ((AttributeType) manager.attributeTypes.get(dt)).disconnected(device, manager);
            }
        }
    }

    DisconnectCallback(BleToolbox manager, BleDeviceRecord device, BleDevice info, String address) {
        this.manager = manager;
        this.device = device;
        this.info = info;
        this.address = address;
    }
}
