package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleCancelledException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.BleConnectTask.ConnectCallback;
import unnamed.CharacteristicSubscribeTask.NotificationListener;

/**
 * GattCallbackManager
 * BluetoothGattCallback that handles the verbose state of the internal GATT callback
 * Resolves the pending futures of GATT operations
 */
public final class GattCallbackManager extends BluetoothGattCallback {

    /* State */

    public boolean closed = false;
    public boolean timedOut = false;
    public boolean connected = false;

    public static final String TAG = "GattCallbackManager";

    // Connection
    private SettableFuture<GattConnection> connectFuture;
    private ConnectCallback connectCallback;

    // Read
    public SettableFuture<BluetoothGattCharacteristic> characteristicReadFuture = null;
    public BluetoothGattCharacteristic pendingCharacteristicRead = null;

    // Write
    public SettableFuture<Void> characteristicWriteFuture = null;
    public BluetoothGattCharacteristic pendingCharacteristicWrite = null;

    // Read descriptor
    private SettableFuture<BluetoothGattDescriptor> descriptorReadFuture = null;
    private BluetoothGattDescriptor pendingDescriptorRead = null;

    // Write descriptor
    public SettableFuture<Void> descriptorWriteFuture;
    public BluetoothGattDescriptor pendingDescriptorWrite;

    // Services
    public SettableFuture<Void> servicesFuture;

    // Subscription/characteristic changed subscribers
    // Map between UUID and set of all listeners
    // Need to deliver characteristic changed updates to each listener
    public ConcurrentHashMap<String, Set<CharacteristicSubscribeTask.NotificationListener>> subscriptions = new ConcurrentHashMap<>();

    /**
     * Holds the connect future and disconnect callback until the first connection state change
     * takes them.
     */
    public GattCallbackManager(SettableFuture<GattConnection> connectFuture, ConnectCallback connectCallback) {
        this.connectFuture = connectFuture;
        this.connectCallback = connectCallback;
    }


    /* GATT callbacks */

    /**
     * Called when the connection state changes
     * Resolve the connection future on successful connection
     *
     * @param gatt     The Gatt representing the connection
     * @param status   The success status of the connection
     * @param newState The new connection state
     */
    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        // After BleConnectTask's timeout has failed the connect and called onDisconnected itself,
        // every later state change is ignored, so neither happens twice.
        if (timedOut) return;

        // Can only connect once
        SettableFuture<GattConnection> result = connectFuture;
        // Taken on the first state change of any kind, so a later STATE_CONNECTED never produces a
        // second GattConnection.
        connectFuture = null;

        // Disconnect
        if (newState != BluetoothProfile.STATE_CONNECTED) {
            // BleConnectTask.onTimeout reads this to decide whether a connect is still in
            // progress.
            connected = false;

            if (gatt != null) {
                gatt.close();
            }

            // Skipped when the future is already settled or cancelled, as every settle below is.
            if (result != null && !result.isDone() && !result.isCancelled()) {
                result.setException(GattErrors.errorFromStatus(status));
            }

            // Call disconnect callback
            ConnectCallback cb = connectCallback;
            // Cleared before the call so onDisconnected runs at most once per manager.
            connectCallback = null;
            if (cb != null) cb.onDisconnected();

            // From here on, BleReadTask and BleDiscoverServicesTask fail at once with "This device
            // is closed".
            closed = true;

            // Cancel remaining futures
            SettableFuture<BluetoothGattCharacteristic> readFuture = characteristicReadFuture;
            characteristicReadFuture = null;
            pendingCharacteristicRead = null;

            if (readFuture != null && !readFuture.isDone() && !readFuture.isCancelled()) {
                readFuture.setException(new BleCancelledException("Stopped"));
            }

            SettableFuture<Void> writeFuture = characteristicWriteFuture;
            characteristicWriteFuture = null;
            pendingCharacteristicWrite = null;

            if (writeFuture != null && !writeFuture.isDone() && !writeFuture.isCancelled()) {
                writeFuture.setException(new BleCancelledException("Stopped"));
            }

            SettableFuture<Void> descWriteFuture = descriptorWriteFuture;
            descriptorWriteFuture = null;
            pendingDescriptorWrite = null;

            if (descWriteFuture != null && !descWriteFuture.isDone() && !descWriteFuture.isCancelled()) {
                descWriteFuture.setException(new BleCancelledException("Stopped"));
            }

            SettableFuture<BluetoothGattDescriptor> descRead = descriptorReadFuture;
            descriptorReadFuture = null;
            pendingDescriptorRead = null;

            if (descRead != null && !descRead.isDone() && !descRead.isCancelled()) {
                descRead.setException(new BleCancelledException("Stopped"));
            }

            SettableFuture<Void> serviceFuture = servicesFuture;
            servicesFuture = null;
            connectCallback = null;

            if (serviceFuture != null && !serviceFuture.isDone() && !serviceFuture.isCancelled()) {
                serviceFuture.setException(new BleCancelledException("Stopped"));
            }

            connectFuture = null;
            subscriptions = null;
        }
        // Connect
        else if (gatt != null) {
            // GattConnection wraps this manager, so tasks created from it store their pending
            // futures here.
            connected = true;

            if (result != null && !result.isDone() && !result.isCancelled()) {
                result.set(new GattConnection(this, gatt));
            }
        }
    }

    /**
     * Called when a characteristic is read
     * Resolve the characteristic read future
     *
     * @param gatt           The Gatt representing the connection
     * @param characteristic The characteristic read
     * @param status         The success status of the read
     */
    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        // Only one read is tracked, matched by UUID alone. A non-matching callback leaves the
        // pending read untouched.
        if (pendingCharacteristicRead != null && characteristic.getUuid().compareTo(pendingCharacteristicRead.getUuid()) == 0) {
            logCharacteristicEvent(gatt, characteristic, "Characteristic read", true);

            // Take the pending future and clear it
            SettableFuture<BluetoothGattCharacteristic> result = characteristicReadFuture;
            characteristicReadFuture = null;
            pendingCharacteristicRead = null;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                result.set(characteristic);
            } else {
                result.setException(GattErrors.errorFromStatus(status));
            }
        } else {
            Log.w(TAG, new StringBuilder("Ignored characteristic read - this (").append(characteristic.getUuid().toString()).append(") was not that last characteristic we requested a read for! (").append(pendingCharacteristicRead != null ? pendingCharacteristicRead.getUuid().toString() : "").append(")").toString());
        }
    }

    /**
     * Called when a characteristic is written
     * Resolve the characteristic write future
     *
     * @param gatt           The Gatt representing the connection
     * @param characteristic The characteristic written to
     * @param status         The success status of the write
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (pendingCharacteristicWrite != null && characteristic.getUuid().compareTo(pendingCharacteristicWrite.getUuid()) == 0) {
            // Writes are logged without their value.
            logCharacteristicEvent(gatt, characteristic, "Characteristic write", false);

            // Take the pending future and clear it
            SettableFuture<Void> result = characteristicWriteFuture;
            characteristicWriteFuture = null;
            pendingCharacteristicWrite = null;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                result.set(null);
            } else {
                result.setException(GattErrors.errorFromStatus(status));
            }
        } else {
            Log.w(TAG, new StringBuilder("Ignored characteristic write - this (").append(characteristic.getUuid().toString()).append(") was not that last characteristic we requested a write for! (").append(pendingCharacteristicWrite != null ? pendingCharacteristicWrite.getUuid().toString() : "").append(")").toString());
        }
    }

    /**
     * Called on descriptor read
     * Resolve the descriptor future
     *
     * @param gatt       The Gatt representing the connection
     * @param descriptor The descriptor that was read
     * @param status     The success status of the read
     */
    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);

        if (pendingDescriptorRead != null && descriptor.getUuid().compareTo(pendingDescriptorRead.getUuid()) == 0) {
            logDescriptorEvent(gatt, descriptor, "Descriptor read", true);

            SettableFuture<BluetoothGattDescriptor> result = descriptorReadFuture;
            descriptorReadFuture = null;
            pendingDescriptorRead = null;

            if (status == BluetoothGatt.GATT_SUCCESS)
                result.set(descriptor);
            else {
                result.setException(GattErrors.errorFromStatus(status));
            }

        } else {
            Log.w(TAG, new StringBuilder("Ignored descriptor read - this (").append(descriptor.getUuid().toString()).append(") was not that last descriptor we requested a read for! (").append(pendingDescriptorRead != null ? pendingDescriptorRead.getUuid().toString() : "").append(")").toString());
        }
    }

    /**
     * Called on descriptor write
     * Resolve the descriptor write future
     *
     * @param gatt       The Gatt representing the connection
     * @param descriptor The descriptor for which the value was written
     * @param status     The success status of the write
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        if (pendingDescriptorWrite != null && descriptor.getUuid().compareTo(pendingDescriptorWrite.getUuid()) == 0) {
            logDescriptorEvent(gatt, descriptor, "Descriptor write", true);

            SettableFuture<Void> result = descriptorWriteFuture;
            descriptorWriteFuture = null;
            pendingDescriptorWrite = null;

            if (status == BluetoothGatt.GATT_SUCCESS)
                result.set(null);
            else {
                result.setException(GattErrors.errorFromStatus(status));
            }

        } else {
            Log.w(TAG, new StringBuilder("Ignored descriptor write - this (").append(descriptor.getUuid().toString()).append(") was not that last descriptor we requested a write for! (").append(pendingDescriptorWrite != null ? pendingDescriptorWrite.getUuid().toString() : "").append(")").toString());
        }
    }

    /**
     * Called on a characteristic change of value
     * Used for notifications of values
     * Used internally by subscription methods
     *
     * @param gatt           The Gatt representing the connection
     * @param characteristic The characteristic that has changed
     */
    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Subscriptions are keyed by the characteristic UUID string, so all listeners for that
        // UUID get every value.
        if (subscriptions.containsKey(characteristic.getUuid().toString())) {
            logCharacteristicEvent(gatt, characteristic, "Subscription value", true);

            // Get all the notification listeners
            Set<NotificationListener> listeners = subscriptions.get(characteristic.getUuid().toString());

            // Call each one
            for (NotificationListener listener : listeners) {
                // One failing listener is logged and skipped, so the remaining listeners still get
                // the value.
                try {
                    listener.characteristicRead(characteristic.getValue());
                } catch (Exception e) {
                    Log.e(TAG, "Subscription callback failed: " + characteristic.getUuid(), e);
                }
            }
        } else {
            Log.e(TAG, "UNREQUESTED CHARACTERISTIC - " + characteristic.getUuid() + " READ!!!");

        }
    }

    /**
     * Called on service discovered
     * Resolve the discover services future
     *
     * @param gatt   The Gatt representing the connection
     * @param status The success status of the discovery
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // No pending discovery, either never requested or already settled by a disconnect; the
        // callback is dropped.
        if (servicesFuture == null) {
            Log.e(TAG, "SERVICES WERE READ BEFORE REQUESTING THEM?!");
            return;
        } else {
            // Take the pending future and clear it
            SettableFuture<Void> fut = servicesFuture;
            // Cleared before resolving, as with reads, so the next discovery can store its own
            // future.
            servicesFuture = null;

            // Resolve
            if (status == BluetoothGatt.GATT_SUCCESS)
                fut.set(null);
            else
                fut.setException(GattErrors.errorFromStatus(status));
        }
    }


    /* Logging */

    /**
     * Logs characteristic events
     *
     * @param gatt           GATT that received the characteristic
     * @param characteristic characteristic that was interacted with
     * @param action         description of action that was performed
     * @param withValue      whether or not to log the value of the characteristic
     */
    @SuppressLint("DefaultLocale")
    private static void logCharacteristicEvent(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String action, boolean withValue) {
        // Without a value only the event is logged; this also keeps value.length from being read
        // on null.
        if (characteristic.getValue() == null) withValue = false;
        String valueText;
        if (withValue) {
            BaseEncoding encoding = BaseEncoding.base16().lowerCase();
            byte[] value = characteristic.getValue();
            valueText = "\n\tValue 0x" + encoding.encode(value, 0, value.length);
        } else {
            valueText = "";
        }
        // Logged at verbose level. A null device name prints as "null", and name and address are
        // joined with no separator.
        Log.v(TAG, String.format("Ble EVENT: Device %s%s\n\t%s\n\tCharacteristic %s%s",
                                 gatt.getDevice().getName(),
                                 gatt.getDevice().getAddress(),
                                 action,
                                 characteristic.getUuid().toString(),
                                 valueText));

    }

    /**
     * Logs descriptor events
     *
     * @param gatt       GATT that received the descriptor
     * @param descriptor descriptor that was interacted with
     * @param action     description of action that was performed
     * @param withValue  whether or not to log the value of the descriptor
     */
    @SuppressLint("DefaultLocale")
    private static void logDescriptorEvent(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, String action, boolean withValue) {
        // Without a value only the event is logged; this also keeps value.length from being read
        // on null.
        if (descriptor.getValue() == null) withValue = false;
        String valueText;
        if (withValue) {
            BaseEncoding encoding = BaseEncoding.base16().lowerCase();
            byte[] value = descriptor.getValue();
            valueText = "\n\tValue 0x" + encoding.encode(value, 0, value.length);
        } else {
            valueText = "";
        }
        Log.v(TAG, String.format("Ble EVENT: Device %s%s\n\t%s\n\tCharacteristic %s%s",
                                 gatt.getDevice().getName(),
                                 gatt.getDevice().getAddress(),
                                 action,
                                 descriptor.getUuid().toString(),
                                 valueText));

    }
}
