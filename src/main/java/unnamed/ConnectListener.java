/*
 * Completion callback for a device's connect future. Success sets connected, clears connecting and
 * tells a copy of the connected listeners unless the device is destroyed. Failure passes the
 * throwable to each error listener in turn.
 */
package unnamed;

import com.google.common.util.concurrent.FutureCallback;

import java.util.ArrayList;

final class ConnectListener implements FutureCallback {
    final BleDevice bleDevice;
    
    @Override
    public final void onFailure(final Throwable throwable) {
        for(BleDevice.ErrorListener listener : bleDevice.errorListeners) {
            listener.onError(throwable);
        }
    }

    @Override
    public final void onSuccess(final Object connection) {
        BleDevice device_ = this.bleDevice;
        device_.connected = true;
        device_.connecting = false;
        if(!device_.destroyed) for(BleDevice.ConnectedListener listener : new ArrayList<BleDevice.ConnectedListener>(device_.connectedListeners)) {
            listener.onConnected();
        }
    }
    
    ConnectListener(BleDevice bleDeviceArg) {
        bleDevice = bleDeviceArg;
    }
}
