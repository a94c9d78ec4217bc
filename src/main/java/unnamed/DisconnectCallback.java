package unnamed;

import java.util.ArrayList;

/**
 * Called by the connect task on link loss. It clears the cached futures and device, so a later
 * connect(false) starts fresh.
 */
final class DisconnectCallback extends BleConnectTask.ConnectCallback {
    final BleDevice bleDevice;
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
}
