/*
 * Writes one value to a GATT characteristic as a BleOperation, either as raw bytes or as a number
 * encoded by BluetoothGattCharacteristic.setValue. doStart places a fresh future in the connection
 * manager's characteristicWriteFuture slot, then issues writeCharacteristic. Only when the
 * platform accepts the write is that future linked to the task's own future.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleOperationError;
import com.quarirex.blelib.BleError.BleTimeoutError;

public final class CharacteristicWriteTask extends BleOperation<Void> {
    /**
     * These four fields feed the four-argument setValue on the negative fieldKind branch:
     * fieldFormat and fieldFormatType as mantissa and exponent, fieldLength as format type,
     * fieldOffset as offset.
     */
    int fieldFormat;
    int fieldFormatType;
    int fieldLength;
    int fieldOffset;
    /**
     * When there are no raw bytes, zero or more is written as the integer value itself with
     * fieldLength as its format type, and a negative value selects the float form.
     */
    private int fieldKind;
    private GattConnection host;
    private BluetoothGattCharacteristic characteristic;
    private byte[] rawValue;

    /**
     * format is stored in fieldKind and formatType in fieldLength, matching the order doStart
     * passes to setValue(value, formatType, offset).
     */
    public CharacteristicWriteTask(GattConnection host, BluetoothGattCharacteristic characteristic, int format, int formatType, int offset) {
        this.fieldKind = 0;
        this.fieldOffset = 0;
        this.host = host;
        this.characteristic = characteristic;
        this.fieldKind = format;
        this.fieldOffset = offset;
        this.fieldLength = formatType;
    }

    public CharacteristicWriteTask(GattConnection host, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.fieldKind = 0;
        this.fieldOffset = 0;
        this.host = host;
        this.characteristic = characteristic;
        this.rawValue = value;
    }

    @Override
    public final void cancel() {
        this.host = null;
        this.characteristic = null;
    }

    @Override
    public final boolean doStart() {
        ListenableFuture completion;
        GattConnection gattConnection = this.host;
        if (gattConnection == null || this.characteristic == null) {
            return false;
        }
        GattCallbackManager callback = gattConnection.callback;
        BluetoothGattCharacteristic target = this.characteristic;
        // A slot still holding a future means an earlier write has not resolved; this is only
        // logged, and the new future replaces it.
        if (callback.characteristicWriteFuture != null) {
            Log.e("GattCallbackManager", "LAST WRITE WAS NOT FINISHED!");
        }
        if (callback.closed) {
            completion = (ListenableFuture) Futures.immediateFailedFuture(new BleOperationError("This device is closed"));
        } else {
            // The slot is filled before the write is issued, so it is in place for whatever
            // reports the result.
            callback.characteristicWriteFuture = SettableFuture.create();
            callback.pendingCharacteristicWrite = target;
            completion = callback.characteristicWriteFuture;
        }
        // Raw bytes take precedence over the numeric fields.
        if (this.rawValue != null) {
            this.characteristic.setValue(this.rawValue);
        } else {
            int i = this.fieldKind;
            if (i >= 0) {
                this.characteristic.setValue(i, this.fieldLength, this.fieldOffset);
            } else {
                this.characteristic.setValue(this.fieldFormat, this.fieldFormatType, this.fieldLength, this.fieldOffset);
            }
        }
        boolean gotResult = this.host.gatt.writeCharacteristic(this.characteristic);
        // When the platform refuses the write, the completion future is left unlinked and false
        // goes back to BleOperation.
        if (gotResult) {
            BleUtils.attachResultHandler(completion, this.future);
        }
        return gotResult;
    }

    @Override
    public final String getDescription() {
        GattConnection gattConnection = this.host;
        if (gattConnection == null || gattConnection.gatt == null || this.host.gatt.getDevice() == null || this.characteristic == null) {
            return null;
        }
        BluetoothDevice bleDevice = this.host.gatt.getDevice();
        String valueString;
        if (this.rawValue != null) {
            // Raw values are shown as lowercase hex; for example, bytes 0x0A 0xFF give "0aff".
            BaseEncoding encoding = BaseEncoding.base16().lowerCase();
            byte[] value = this.rawValue;
            valueString = encoding.encode(value, 0, value.length);
        } else {
            int i = this.fieldKind;
            if (i >= 0) {
                // For example, value 5 with format type 17 at offset 0 gives "5:17:0".
                valueString = String.format("%d:%d:%d", Integer.valueOf(i), Integer.valueOf(this.fieldLength), Integer.valueOf(this.fieldOffset));
            } else {
                valueString = String.format("%d:%d:%d:%d", Integer.valueOf(this.fieldFormat), Integer.valueOf(this.fieldFormatType), Integer.valueOf(this.fieldLength), Integer.valueOf(this.fieldOffset));
            }
        }
        return "BLE write for " + bleDevice.getName() + " - " + bleDevice.getAddress() + " - uuid " + this.characteristic.getUuid() + "- value " + valueString;
    }

    @Override
    protected final void onTimeout() {
        if (this.host == null) {
            return;
        }
        Log.e("BLEWriteTask", "Failed to write - timed out!");
        // Drops the GATT link before failing the task with a timeout error.
        this.host.gatt.disconnect();
        this.future.setException(new BleTimeoutError("Write timed out!!!"));
    }

    @Override
    public final String getName() {
        return "BLE Write";
    }

    @Override
    protected final int getTimeoutMillis() {
        // Allows 8000 ms here, compared with 6000 ms for a subscription.
        return 8000;
    }
}
