package unnamed;

import android.bluetooth.BluetoothGatt;

/**
 * GattConnection
 * Connection class internal to lib that manages a Bluetooth connection
 * Holds an instance of a GATT, and the GATT callback (see: GattCallbackManager)
 */
public final class GattConnection {
    public BluetoothGatt gatt;
    public final GattCallbackManager callback;

    /**
     * Created by GattCallbackManager on STATE_CONNECTED, passing itself as the callback.
     */
    GattConnection(GattCallbackManager callback, BluetoothGatt gatt) {
        this.callback = callback;
        this.gatt = gatt;
    }
}
