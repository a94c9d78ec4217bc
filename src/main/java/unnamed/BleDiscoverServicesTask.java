package unnamed;

import android.util.Log;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleOperationError;
import com.quarirex.blelib.BleError.BleTimeoutError;

/**
 * BleDiscoverServicesTask
 * Services task used to discover peripheral services
 */
public final class BleDiscoverServicesTask extends BleOperation<GattConnection> {
    private GattConnection connection;

    /**
     * Constructor
     *
     * @param connection connection to discover services for
     */
    public BleDiscoverServicesTask(final GattConnection connection) {
        this.connection = connection;
    }

    /**
     * Afterwards doStart returns false and onTimeout and getDescription do nothing.
     */
    @Override
    public final void cancel() {
        super.cancel();
        // Release all references
        this.connection = null;
    }


    /* Stateful */

    @Override
    protected final int getTimeoutMillis() {
        // 6000 ms = 6 s.
        return 6000;
    }

    @Override
    public final boolean doStart() {
        if (this.connection == null) return false;
        final GattConnection conn = connection;

        // Before discovering, we first need to setup the future
        // We have no safe way of passing the future straight to the callback
        // Store the future first, then start the discovery
        GattCallbackManager callback = conn.callback;
        // A still-pending future is only logged; the assignment below replaces it.
        if (callback.servicesFuture != null) {
            Log.wtf("GattCallbackManager", "LAST READ WAS NOT FINISHED!?!");
        }
        // Can't start to discover if we have closed
        final FluentFuture descriptorFut;
        // Once the callback manager has seen a disconnect, the result is an already-failed future
        // instead of a registered pending one.
        if (callback.closed) descriptorFut = (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));

            // Store a future associated with the discovery
        else {
            callback.servicesFuture = SettableFuture.create();
            descriptorFut = callback.servicesFuture;
        }

        // Resolve to the GATT connection once services are discovered
        FluentFuture combined = descriptorFut.transform(new Function<Void, GattConnection>() {
            // Returns the task's connection field as it is when discovery resolves, not the local
            // conn.
            @Override
            public GattConnection apply(Void characteristic) {
                return connection;
            }
        }, BleDefaults.directExecutor);

        // The result is linked to the task future only when the request is accepted. On false,
        // doStart returns false.
        boolean result = connection.gatt.discoverServices();
        if (result) {
            // Discovery started, attach callback
            BleUtils.attachResultHandler(combined, future);
        }
        return result;
    }

    @Override
    protected final void onTimeout() {
        // The disconnect also makes GattCallbackManager fail the pending services future with
        // BleCancelledException; the task future gets the timeout error here.
        if (connection != null) {
            Log.e("BleDiscoverServicesTask", "Failed to read - timed out!");
            connection.gatt.disconnect();
            future.setException(new BleTimeoutError("Discover services timed out!!!"));
        }
    }


    /* Info */

    @Override
    public final String getName() {
        return "BLE Discover Services";
    }

    @Override
    public final String getDescription() {
        // Null once cancelled or when no device is available.
        return (connection != null && connection.gatt != null && connection.gatt.getDevice() != null) ? "BLE discover services for " + connection.gatt.getDevice().getName() + " - " + connection.gatt.getDevice().getAddress() : null;
    }
}
