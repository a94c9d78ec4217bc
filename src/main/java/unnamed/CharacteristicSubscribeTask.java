/*
 * Subscribes to notifications or indications of one GATT characteristic as a BleOperation. It
 * first enables notification locally and registers the listener with the connection's
 * GattCallbackManager under the characteristic UUID. It then writes the enable value to each
 * descriptor in turn, placing a fresh future in the manager's single descriptorWriteFuture slot
 * before each writeDescriptor call. The next write starts only after the previous future resolves.
 * The chained result goes to BleUtils.attachResultHandler with the task's future. It fails when
 * every descriptor write failed, when the characteristic has no descriptors, or when
 * writeDescriptor is refused; otherwise it succeeds.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleCancelledException;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleOperationError;
import com.quarirex.blelib.BleError.BleTimeoutError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class CharacteristicSubscribeTask extends BleOperation<Void> {
    GattConnection host;
    BluetoothGattCharacteristic characteristic;
    private NotificationListener listener;

    public CharacteristicSubscribeTask(GattConnection host, BluetoothGattCharacteristic characteristic, NotificationListener listener) {
        this.host = host;
        this.characteristic = characteristic;
        this.listener = listener;
    }

    /**
     * Clears all three fields, after which doStart returns false, onTimeout returns at once and
     * getDescription returns null.
     */
    @Override
    public final void cancel() {
        host = null;
        characteristic = null;
        listener = null;
    }

    @Override
    public final boolean doStart() {
        if (this.host != null && this.characteristic != null && this.listener != null) {
            // Fails the task at once if the platform refuses to enable notification for the
            // characteristic.
            if (!this.host.gatt.setCharacteristicNotification(this.characteristic, true)) {
                this.future.setException(new BleOperationError(String.format("Failed to ask for subscription to service %s", this.characteristic.getUuid().toString())));
                return false;
            }
            GattCallbackManager callback = this.host.callback;
            BluetoothGattCharacteristic target = this.characteristic;
            NotificationListener listener = this.listener;
            // The listener is registered before any descriptor write, but only while the manager
            // is open; each UUID gets a concurrent set, so several listeners can share one
            // characteristic.
            if (!callback.closed) {
                String strUuid = target.getUuid().toString();
                if (!callback.subscriptions.containsKey(strUuid)) {
                    callback.subscriptions.put(strUuid, Collections.newSetFromMap(new ConcurrentHashMap<>()));
                }
                callback.subscriptions.get(strUuid).add(listener);
            }
            // Starts from a completed future so the first descriptor write begins as soon as the
            // chain runs.
            FluentFuture<Void> future = FluentFuture.from(Futures.immediateFuture(null));
            final List<BluetoothGattDescriptor> descriptors = this.characteristic.getDescriptors();
            // Starts at the descriptor count and loses one per failed write; zero or less at the
            // end means no write succeeded. For example, with 3 descriptors and 2 failures it ends
            // at 1 and the task succeeds.
            final int[] remainingSubs = {descriptors.size()};
            final ArrayList<BleError> errors = new ArrayList<>();
            for (final BluetoothGattDescriptor descriptor : descriptors) {
                final int[] count = {0};
                // Each step is chained on the previous one, so descriptor writes never overlap in
                // the manager's single pending-write slot.
                future = future.transformAsync(new AsyncFunction<Void, Void>() {
                    @Override
                    public ListenableFuture<Void> apply(Void dummy) throws BleError, InterruptedException {
                        FluentFuture<Void> result;
                        // On a retry, sleeps until timing.scheduledTime if that moment is still ahead.
                        if (CharacteristicSubscribeTask.this.timing != null && CharacteristicSubscribeTask.this.timing.scheduledTime > 0 && count[0] > 0) {
                            long sleepTime = CharacteristicSubscribeTask.this.timing.scheduledTime - new Date().getTime();
                            if (sleepTime > 0) {
                                Thread.sleep(sleepTime);
                            }
                        }
                        count[0] = count[0] + 1;
                        GattCallbackManager gattCallback = CharacteristicSubscribeTask.this.host.callback;
                        BluetoothGattDescriptor writeTarget = descriptor;
                        if (gattCallback.descriptorWriteFuture != null) {
                            Log.wtf("GattCallbackManager", "LAST READ WAS NOT FINISHED!");
                        }
                        if (gattCallback.closed) {
                            result = (FluentFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));
                        } else {
                            // The slot is filled before writeDescriptor so it is in place for
                            // whatever reports the result.
                            gattCallback.pendingDescriptorWrite = writeTarget;
                            gattCallback.descriptorWriteFuture = SettableFuture.create();
                            result = gattCallback.descriptorWriteFuture;
                        }
                        // Bit 32 is PROPERTY_INDICATE: characteristics that support indications
                        // get the indication value, all others the notification value.
                        if ((CharacteristicSubscribeTask.this.characteristic.getProperties() & 32) != 0) {
                            writeTarget.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        } else {
                            writeTarget.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        }
                        // A refused write throws out of the step; this failure is not caught
                        // below, so the chain fails and later descriptors are not written.
                        if (!CharacteristicSubscribeTask.this.host.gatt.writeDescriptor(writeTarget)) {
                            throw new BleError("Couldn't write descriptor");
                        }
                        result.transform(input -> {
                            Log.d("BleSubTask", "Notification description set for " + descriptor.getUuid().toString());
                            return null;
                        }, BleDefaults.directExecutor);
                        // Turns a failed write into success so the chain moves on to the next
                        // descriptor, while recording the error and the failure count.
                        return result.catching(BleError.class, error -> {
                            remainingSubs[0]--;
                            errors.add(error);
                            return null;
                        }, BleDefaults.directExecutor);
                    }
                }, AsyncTask.THREAD_POOL_EXECUTOR);
            }
            BleUtils.attachResultHandler(future.transformAsync(new AsyncFunction<Void, Void>() {
                @Override 
                public ListenableFuture<Void> apply(Void dummy) {
                    // Fails only when every descriptor write failed
                    if (remainingSubs[0] <= 0) {
                        BleError failure = new BleError("Failed to subscribe to characteristic");
                        Iterator it = errors.iterator();
                        while (it.hasNext()) {
                            BleError entry = (BleError) it.next();
                            failure.addSuppressed(entry);
                            // Errors before a cancellation are added as suppressed, and the first
                            // BleCancelledException found is reported as the failure itself.
                            if (entry instanceof BleCancelledException) {
                                failure = entry;
                                break;
                            }
                        }
                        return Futures.immediateFailedFuture(failure);
                    }
                    return Futures.immediateFuture(null);
                }
            }, BleDefaults.directExecutor), this.future);
            return true;
        }
        return false;
    }

    @Override
    protected final void onTimeout() {
        if (this.host == null) {
            return;
        }
        Log.e("BleSubTask", "Failed to sub - timed out!");
        // Disconnects the GATT link before failing the task with a timeout error.
        this.host.gatt.disconnect();
        this.future.setException(new BleTimeoutError("Write timed out!!!"));
    }

    @Override
    public final String getDescription() {
        GattConnection gattConnection = this.host;
        // Returns null when the task was cancelled or when the connection, its GATT object or its
        // device is missing.
        if (gattConnection == null || gattConnection.gatt == null || this.host.gatt.getDevice() == null || this.characteristic == null) {
            return null;
        }
        BluetoothDevice bleDevice = this.host.gatt.getDevice();
        return "BLE sub for " + bleDevice.getName() + " - " + bleDevice.getAddress() + " - uuid " + this.characteristic.getUuid();
    }

    @Override
    public final String getName() {
        return "BLE Sub";
    }

    public interface NotificationListener {
        void characteristicRead(byte[] value);
    }

    /**
     * Reports 6000 ms as this operation's timeout.
     */
    @Override
    protected final int getTimeoutMillis() {
        return 6000;
    }
}
