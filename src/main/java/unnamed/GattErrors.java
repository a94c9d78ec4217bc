package unnamed;

import android.bluetooth.BluetoothGatt;

import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleWriteNotPermitted;

/**
 * GattErrors
 * Parse Gatt callback errors into one of ours
 */

public final class GattErrors {

    /**
     * Turns a Gatt status code a BleError
     *
     * @param status Gatt status code
     * @return BleError
     */
    public static BleError errorFromStatus(final int status) {
        // Only GATT_WRITE_NOT_PERMITTED maps to a specific error type. Every other status gives a
        // generic BleError carrying the numeric code in its message.
        switch (status) {
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return new BleWriteNotPermitted("Attribute write access denied");
        }
        return new BleError("Something went wrong - status code " + status);
    }
}
