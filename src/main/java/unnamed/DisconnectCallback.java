package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 * Called by the connect task on link loss. It clears the cached futures and device, so a later
 * connect(false) starts fresh.
 * As the toolbox's disconnect listener it is the counterpart of ConnectCallback: it clears connected,
 * publishes the record, sends code 10 to the handlers, then calls the attribute type's
 * disconnected hook.
 */
final class DisconnectCallback extends BleConnectTask.ConnectCallback implements BleDevice.DisconnectListener {
    final BleDevice bleDevice;
    private BleDeviceRecord device;
    private BleDevice info;
    private String address;
    private BleToolbox manager;

    @Override
    public void onDisconnected() {
        BleDevice device_ = this.bleDevice;
        device_.connected = false;
        device_.connecting = false;
        device_.servicesObservable = null;
        device_.connection = null;
        device_.device = null;
        // The copy lets listeners unregister during the callback; skipped after close().
        if(!device_.destroyed) for(BleDevice.DisconnectListener listener : new ArrayList<BleDevice.DisconnectListener>(device_.disconnectListeners)) {
            listener.onDisconnect();
        }
    }

    DisconnectCallback(BleDevice bleDeviceArg) {
        super();
        bleDevice = bleDeviceArg;
    }

    @Override
    public final void onDisconnect() {
        BleDeviceRecord device = this.device;
        BleDevice info = this.info;
        String address = this.address;
        // Cleared before publishing, so the published record shows the disconnected state.
        device.connected = false;
        manager.publishDeviceUpdate(device);
        Log.d("BleToolbox", "Disconnected from device " + info.config.name + " at " + address);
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
        this.bleDevice = info;
        this.manager = manager;
        this.device = device;
        this.info = info;
        this.address = address;
    }
}
