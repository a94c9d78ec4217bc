package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleOperationError;
import com.quarirex.blelib.BleError.BleTimeoutError;

/**
 * BleReadTask
 * Task that reads a characteristic's value
 */
public final class BleReadTask extends BleOperation<BluetoothGattCharacteristic> {

    // Task info
    private GattConnection connection;
    private BluetoothGattCharacteristic characteristic;


    /**
     * Constructor
     *
     * @param connection     connection to use
     * @param characteristic characteristic to use
     */
    public BleReadTask(final GattConnection connection, final BluetoothGattCharacteristic characteristic) {
        this.connection = connection;
        this.characteristic = characteristic;
    }

    /**
     * Afterwards doStart returns false and onTimeout and getDescription do nothing.
     */
    @Override
    public final void cancel() {
        connection = null;
        characteristic = null;
    }


    /* Stateful */

    @Override
    protected final int getTimeoutMillis() {
        // 6000 ms = 6 s.
        return 6000;
    }

    @Override
    public final boolean doStart() {
        if (this.connection == null || this.characteristic == null) {
            return false;
        }
        final GattConnection conn = connection;
        final BluetoothGattCharacteristic charact = characteristic;

        // Before the read, we first need to setup the future
        // We have no safe way of passing the future straight to the callback
        // Store the future first, then call read
        GattCallbackManager callback = conn.callback;
        // A still-pending read is only logged; the new future below replaces it, since only one
        // read is tracked at a time.
        if (callback.characteristicReadFuture != null) {
            Log.wtf("GattCallbackManager", "LAST READ WAS NOT FINISHED!");
        }

        // Can't start to read if we have closed
        final FluentFuture characteristicFut;
        // Once the callback manager has seen a disconnect, the result is an already-failed future
        // and no pending read is stored.
        if (callback.closed) characteristicFut = (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));

            // Store a future associated with the read
        else {
            callback.characteristicReadFuture = SettableFuture.create();
            // onCharacteristicRead matches the incoming read against this by UUID; reads of any
            // other UUID are logged and dropped.
            callback.pendingCharacteristicRead = charact;
            characteristicFut = callback.characteristicReadFuture;
        }

        // Grab the GATT connection and start to read
        boolean result = this.connection.gatt.readCharacteristic(characteristic);
        // The read result is linked to the task future only when the request is accepted. On
        // false, doStart returns false.
        if (result) {
            // Read started, attach callback
            BleUtils.attachResultHandler(characteristicFut, future);
        } else if (callback.characteristicReadFuture == characteristicFut) {
            callback.characteristicReadFuture = null;
            callback.pendingCharacteristicRead = null;
        }
        return result;
    }

    @Override
    protected final void onTimeout() {
        if (connection != null) {
            Log.e("BLEReadTask", "Failed to read - timed out!");
            // The disconnect also makes GattCallbackManager fail the pending read future with
            // BleCancelledException; the task future gets the timeout error here.
            connection.gatt.disconnect();
            future.setException(new BleTimeoutError("Read timed out!!!"));
        }
    }


    /* Info */

    @Override
    public final String getName() {
        return "BLE Read";
    }

    @Override
    public final String getDescription() {
        // Null once cancelled or when connection, device or characteristic is missing.
        return (connection != null && connection.gatt != null && connection.gatt.getDevice() != null && characteristic != null) ? "BLE read for " + connection.gatt.getDevice().getName() + " - " + connection.gatt.getDevice().getAddress() + " - uuid " + characteristic.getUuid() : null;
    }

}
