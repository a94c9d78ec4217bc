package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.quarirex.blelib.BleError.BleCancelledException;
import com.quarirex.blelib.BleError.BleConnectError;

/**
 * BleConnectTask
 * Connects a BluetoothGatt to a device
 * Also sets up a communication manager (GattCallbackManager)
 */
public final class BleConnectTask extends BleOperation<GattConnection> {

    private BluetoothDevice device;

    /**
     * 10 * 1000 = 10,000 ms (10 s), fixed in the constructor and returned by getTimeoutMillis.
     */
    private final int timeoutMillis;
    private Context context;
    private final ConnectCallback callback;

    // Set on start, nil on cancel
    private BluetoothGatt gatt;
    private GattCallbackManager gattCallback;


    /**
     * Creates a connect task
     *
     * @param device   device to connect to
     * @param callback callback called on disconnect or connection loss
     */
    public BleConnectTask(final BluetoothDevice device, Context context, ConnectCallback callback) {
        this.device = device;
        this.context = context;
        this.callback = callback;

        // Constants
        this.timeoutMillis = 10 * 1000;
    }

    /**
     * Disconnects and closes a GATT still being connected and fails the connect, then releases
     * references. Afterwards doStart returns false, getDescription returns null, and
     * onTimeout finds no callback and does nothing.
     */
    @Override
    public final synchronized void cancel() {
        // Use up all references and IPC refs
        if (gatt != null) {
            // As on a timeout: later state changes are ignored, and the disconnect and failure
            // come only from here.
            gattCallback.timedOut = true;
            gatt.disconnect();
            gatt.close();
            if (callback != null) {
                callback.onDisconnected();
            }
            future.setException(new BleCancelledException("Stopped"));
        }
        device = null;
        context = null;
        gattCallback = null;
        gatt = null;
    }


    /* Task lifecycle */

    @Override
    protected final int getTimeoutMillis() {
        return this.timeoutMillis;
    }

    /**
     * Starts the connect
     * Disables bluetooth discovery
     * Connects a Gatt and sets up a callback handler
     *
     * @return whether the connect was started
     */
    @Override
    public final boolean doStart() {
        // Need a device and a context
        if (device == null || context == null) return false;

        // Cancel discovery to free the communication channel
        final BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter btAdapter = btManager.getAdapter();
        btAdapter.cancelDiscovery();

        // Create a GATT callback, used for communication with the GATT
        gattCallback = new GattCallbackManager(future, callback);

        // Connect a GATT
        gatt = device.connectGatt(context, false, gattCallback);

        // Cleanup after the future finishes
        Futures.addCallback(getFuture(), new FutureCallback() {
            // Both outcomes drop the references under the same lock as cancel and onTimeout, so a
            // later timeout finds gattCallback null and does nothing.
            @Override
            public final void onFailure(Throwable t) {
                synchronized (BleConnectTask.this) {
                    gattCallback = null;
                    gatt = null;
                }
            }

            @Override
            public final void onSuccess(Object response) {
                synchronized (BleConnectTask.this) {
                    gattCallback = null;
                    gatt = null;
                }
            }
        }, BleDefaults.directExecutor);
        // True only means the connect was requested; the outcome arrives through the future handed
        // to GattCallbackManager.
        return true;
    }

    @Override
    protected final void onTimeout() {
        // Holds the task lock so the cleanup callbacks cannot clear gattCallback or gatt halfway
        // through.
        synchronized (this) {
            // Timed out while trying to connect
            if (gattCallback != null && !gattCallback.connected) {
                // Acts only while still unconnected; once onConnectionStateChange has set
                // connected, a timeout leaves the connection alone.
                Log.e("BLEConnectTask", "Watchdog is timing out connect task");

                // Mark callback for timeout
                // Will cause failing without calling callbacks
                gattCallback.timedOut = true;

                // Disconnect and close gatt
                if (gatt != null) {
                    // timedOut is already set, so GattCallbackManager ignores any state change
                    // from this disconnect. onDisconnected and the failure therefore come only
                    // from here.
                    gatt.disconnect();
                    gatt.close();
                }

                // Call disconnect/failure callback
                if (callback != null) {
                    callback.onDisconnected();
                }
                // This is the same future GattCallbackManager holds as connectFuture, so with
                // timedOut set it is settled only once.
                future.setException(new BleConnectError("Connect timed out!"));
            }
        }
    }

    @Override
    public final String getDescription() {
        // Null once cancelled, because device is cleared.
        return device != null ? "BLE connect to " + device.getName() + " - " + device.getAddress() : null;
    }

    @Override
    public final String getName() {
        return "BLE Connect";
    }


    /* Callback */

    public abstract static class ConnectCallback {
        /**
         * Called from GattCallbackManager on disconnect (at most once per manager) and from
         * BleConnectTask on connect timeout.
         */
        public abstract void onDisconnected();
    }
}
