/*
 * Represents one BLE peripheral and turns named service and characteristic reads, writes and
 * subscriptions into futures. connect(false) queues a BleConnectTask on the shared worker and
 * caches its future in connection. discoverServices chains service discovery onto that cached
 * future, and each characteristic call chains onto the discovery future, then queues its own
 * operation through runTask. The connected and connecting flags and the two cached futures are
 * shared with ConnectListener and DisconnectCallback, which set or clear them when the connect
 * task succeeds or the link drops. A link must first be opened with connect(false), because
 * discoverServices and disconnect call connect(true), which only reuses an existing connection.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.blelib.BleError.BleError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class BleDevice {
    /**
     * Held weakly so the device does not keep the context alive; once it is collected, connect
     * fails with the destroyed error.
     */
    protected final WeakReference<Context> context;
    public final BleConfig config;
    /**
     * Set to null on every disconnect and by close; connect looks it up again from address through
     * the default adapter while the context is alive.
     */
    BluetoothDevice device;
    /**
     * Set by ConnectListener on success and cleared on disconnect or link loss; PollingSubscriber
     * reads it from timer and pool threads.
     */
    public volatile boolean connected =  false;
    /**
     * Set first by close; once true, listener lists are no longer notified and connect(false)
     * refuses to start a new attempt.
     */
    boolean destroyed = false;
    public boolean connecting = false;
    /**
     * Set while the user has switched the tool off; the toolbox does not reconnect it then.
     */
    volatile boolean disconnected = false;
    public String address;
    public final String name;
    /**
     * Future of the current connect attempt; while it is non-null, connect returns it for either
     * argument.
     */
    FluentFuture<GattConnection> connection = null;
    /**
     * Cached discovery future, reused by every characteristic call until a disconnect or link loss
     * sets it back to null.
     */
    FluentFuture<GattConnection> servicesObservable = null;
    ArrayList<DisconnectListener> disconnectListeners = new ArrayList<>();
    ArrayList<ConnectedListener> connectedListeners = new ArrayList<>();
    // Notified when a connection attempt starts
    private ArrayList<ConnectingListener> connectingListeners = new ArrayList<>();
    public ArrayList<ErrorListener> errorListeners = new ArrayList<>();
    /**
     * Shared by all operations of this device when config.intervalMillis is positive; runTask
     * stamps its scheduledTime after each one succeeds.
     */
    final BleOperation.Timing timeoutState = new BleOperation.Timing();
    // Notified when the device disconnects
    public interface DisconnectListener {
        void onDisconnect();
    }
    // Notified when the device has connected
    public interface ConnectedListener {
        void onConnected();
    }
    // Notified when a connection attempt starts
    public interface ConnectingListener {
        void onConnecting();
    }
    // Notified when connecting fails
    public interface ErrorListener {
        void onError(Throwable exception);
    }

    /**
     * device_ must be non-null, because its address is read here and later used to look the device
     * up again.
     */
    protected BleDevice(WeakReference<Context> context_, BleConfig config_, BluetoothDevice device_, String name_) {
        context = context_;
        config = config_;
        device = device_;
        address = device_.getAddress();
        name = name_;
    }


    /**
     * Only the first call chains discovery; later calls get the cached future, whatever its
     * outcome.
     */
    private FluentFuture<GattConnection> discoverServices() {
        if(servicesObservable != null) return servicesObservable;
        // connect(true) never opens a link: without a cached connection it yields a failed future,
        // and that failure is cached in servicesObservable too.
        FluentFuture<GattConnection> connectionFuture = connect(true);
        if(connectionFuture == null) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Discovering services after device was destroyed"));
        // Once connected, run service discovery on the connection
        servicesObservable = connectionFuture.transformAsync(new AsyncFunction() {
            @Override
            public final ListenableFuture apply(final Object rawConnection) {
                final GattConnection connection = (GattConnection)rawConnection;
                return runTask(new BleDiscoverServicesTask(connection)); // Queue service discovery
            }
        }, BleDefaults.directExecutor);

        return servicesObservable;
    }

        /**
         * Chains after discovery and looks up the service and characteristic UUIDs by name in
         * config; if the lookup throws, transformAsync fails the returned future instead of
         * throwing to the caller. The lookup runs on the AsyncTask pool.
         */
        public final FluentFuture<byte[]> readCharacteristic(final String serviceName, final String characteristicName) {
        final FluentFuture<GattConnection> connectionFuture = discoverServices();
        if(connectionFuture == null) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading characteristic after device was destroyed"));
        return connectionFuture.transformAsync(new AsyncFunction() {
            @Override
            public final ListenableFuture apply(final Object rawConnection) {
                final GattConnection connection = (GattConnection)rawConnection;
                BluetoothGattService service = connection.gatt.getService(UUID.fromString(config.servicesByName.get(serviceName).uuid)); // Access service uuid and characteristic uuid
                BluetoothGattCharacteristic nativeCharacteristic = service.getCharacteristic(UUID.fromString(config.servicesByName.get(serviceName).characteristics.get(characteristicName).uuid));
                return runTask(new BleReadTask(connection, nativeCharacteristic)).transform(new CharacteristicValueMapper(BleDevice.this), BleDefaults.directExecutor); // Transform characteristic value into byte array return value
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes an int in the given format; the name lookup and the queued CharacteristicWriteTask,
     * at offset 0, are done by ReadCharacteristicTask.
     */
    public final FluentFuture<Void> writeCharacteristicInts(final String serviceName, final String characteristicName, final int value, final int format) {
        final FluentFuture<GattConnection> connectionFuture = discoverServices();
        if(connectionFuture == null) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading characteristic after device was destroyed"));
        return connectionFuture.transformAsync(new ReadCharacteristicTask(BleDevice.this, serviceName, characteristicName, value, format), AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same name lookup as readCharacteristic, then queues a CharacteristicWriteTask with the raw
     * bytes; the future completes when that task does.
     */
    public final FluentFuture<Void> writeCharacteristic(final String serviceName, final String characteristicName, final byte[] value) {
        final FluentFuture<GattConnection> connectionFuture = discoverServices();
        if(connectionFuture == null) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Reading characteristic after device was destroyed"));
        return connectionFuture.transformAsync(new AsyncFunction() {
            @Override
            public final ListenableFuture apply(final Object rawConnection) {
                GattConnection connection = (GattConnection)rawConnection;
                BluetoothGattService service = connection.gatt.getService(UUID.fromString(config.servicesByName.get(serviceName).uuid));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(config.servicesByName.get(serviceName).characteristics.get(characteristicName).uuid));
                return runTask(new CharacteristicWriteTask(connection, characteristic, value));
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Queues a CharacteristicSubscribeTask that hands notifications to notificationQueue, then
     * replaces its result with a SubscribeResult that carries the connection, characteristic and
     * listener.
     */
    public final FluentFuture<Object> subscribeCharacteristic(final String serviceName, final String characteristicName, final CharacteristicSubscribeTask.NotificationListener notificationQueue) {
        final FluentFuture<GattConnection> connectionFuture = discoverServices();
        if(connectionFuture == null) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Subscribing to characteristic after device was destroyed"));
        return connectionFuture.transformAsync(new AsyncFunction() {
            @Override
            public final ListenableFuture apply(Object rawConnection) {
                GattConnection connection = (GattConnection)rawConnection;
                BluetoothGattService service = connection.gatt.getService(UUID.fromString(config.servicesByName.get(serviceName).uuid));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(config.servicesByName.get(serviceName).characteristics.get(characteristicName).uuid));
                return runTask(new CharacteristicSubscribeTask(connection, characteristic, notificationQueue))
                        .transform(new SubscribeMapper(BleDevice.this, connection, characteristic, notificationQueue),BleDefaults.directExecutor);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Queues op on the manager's shared worker and returns a future of its result that, on
     * success, first updates this device's timing.
     */
    final <T> FluentFuture<T> runTask(BleOperation<T> op) {
        final BleDeviceManager manager = BleDeviceManager.getInstance();
        final OperationQueue queue = manager.worker;
        // Without the singleton's worker no operation can run, so the caller gets a failed future
        // rather than an exception.
        if(queue == null) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Running task after device was destroyed"));

        if(config.intervalMillis > 0) {
            op.setTiming(timeoutState);
        }
        queue.enqueue(op);

        return op.getFuture().transform(new Function<T, T>() {
            @Override
            public final T apply(T result) {
                if(config.intervalMillis > 0) {
                    // Stamped only on success, on the completing thread: with intervalMillis 100
                    // and completion at time 5000, scheduledTime becomes 5100. A failed operation
                    // leaves the previous value.
                    timeoutState.scheduledTime = (new Date()).getTime() + config.intervalMillis;
                }
                return result;
            }
        }, BleDefaults.directExecutor);
    }

    /**
     * Closes the current GATT link through the cached connection and resets every connection field
     * before telling the disconnect listeners.
     */
    public final FluentFuture<Void> disconnect() {
        // Logs at error level with a fresh Exception, so the log shows the stack of whoever
        // requested the disconnect.
        Log.e("BLEDevice","Device " + address + " disconnecting!", new Exception());
        // connect(true) only returns the cached connection; without one the future fails and the
        // catching branch below does the cleanup.
        return connect(true).transform(new Function() {
            @Override
            public final Object apply(final Object c) {
                final GattConnection connection = (GattConnection)c;
                connection.gatt.disconnect();
                Log.i("BLEDevice","Device " + connection.gatt.getDevice().getAddress() + " disconnected.");
                connected = false;
                connecting = false;
                servicesObservable = null;
                BleDevice.this.connection = null;
                device = null;
                // Iterates a copy so a listener may remove itself during onDisconnect; skipped
                // once close has marked the device destroyed.
                if(!destroyed) for(DisconnectListener listener : new ArrayList<DisconnectListener>(disconnectListeners)) {
                    listener.onDisconnect();
                }
                return null;
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR).catching(Exception.class, new Function() {
            @Override
            public final Object apply(Object e) {
                Log.e("BLEDevice","Trying to disconnect - device was not connected?!", (Exception)e);
                connected = false;
                connecting = false;
                servicesObservable = null;
                connection = null;
                device = null;
                if(!destroyed) for(DisconnectListener listener : new ArrayList<DisconnectListener>(disconnectListeners)) {
                    listener.onDisconnect();
                }
                return null;
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the device destroyed before anything else, so callbacks arriving later skip their
     * listeners. Drops three listener lists and disconnects only if connected. disconnectListeners
     * is kept, but its listeners are not told, because destroyed is already set.
     */
    protected final void close() {
        destroyed = true;
        if(connectedListeners != null) connectedListeners.clear();
        connectedListeners = null;
        if(connectingListeners != null) connectingListeners.clear();
        connectingListeners = null;
        if(errorListeners != null) errorListeners.clear();
        errorListeners = null;
        device = null;
        if(connected) disconnect();
    }

    public final void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }

    public final boolean isDestroyed() {
        return destroyed;
    }

    public final void addDisconnectListener(DisconnectListener listener) {
        disconnectListeners.add(listener);
    }

    public final void removeDisconnectListener(DisconnectListener listener) {
        disconnectListeners.remove(listener);
    }

    public final void addConnectedListener(ConnectedListener listener) {
        connectedListeners.add(listener);
    }

    public final void removeConnectedListener(ConnectedListener listener) {
        connectedListeners.remove(listener);
    }

    public final void addConnectingListener(ConnectingListener listener) {
        connectingListeners.add(listener);
    }

    /**
     * With false, starts a connection unless one is cached; with true, only returns the cached
     * future or a failed one.
     */
    public final FluentFuture<GattConnection> connect(final boolean noAutoConnect) {
        // A cached future wins even after close, so callers get the existing attempt or link.
        if(connection != null) return connection;
        if(noAutoConnect) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Was not connected"));
        if(destroyed) return (FluentFuture) Futures.immediateFailedFuture(new BleError("Device was destroyed"));

        connected = false;
        connecting = true;
        // Listeners hear onConnecting before the checks below, so they may later get onError
        // instead of onConnected.
        if(!destroyed) {for(ConnectingListener scanningListener : connectingListeners) scanningListener.onConnecting();}

        OperationQueue queue = BleDeviceManager.getInstance().worker;
        Context ctx = this.context.get();
        // device is null after any disconnect and is looked up again by the stored address.
        if(device == null && ctx != null) device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
        // Any missing piece ends the attempt: connecting is reset and each error listener gets the
        // same BleError as the returned future.
        if(queue == null || ctx == null || device == null) {
            connecting = false;
            BleError error = new BleError("Connecting to device after device was destroyed");
            if(!destroyed) for(ErrorListener listener : new ArrayList<ErrorListener>(errorListeners)) listener.onError(error);
            return (FluentFuture) Futures.immediateFailedFuture(error);
        }
        // DisconnectCallback is handed to the connect task, so a link loss resets this device's
        // fields.
        BleConnectTask connectTask = new BleConnectTask(device, ctx, new DisconnectCallback(this));
        queue.enqueue(connectTask);
        // Cached before the callback is added, so concurrent callers reuse this attempt instead of
        // queueing another connect.
        connection = connectTask.getFuture();
        // On success ConnectListener sets connected and notifies the connected listeners; on
        // failure it reports to the error listeners.
        Futures.addCallback(connection, new ConnectListener(this), AsyncTask.THREAD_POOL_EXECUTOR);
        return connection;
    }
}
