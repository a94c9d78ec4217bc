/*
 * Maps a completed read result, a BluetoothGattCharacteristic, to the byte array it holds, so
 * readCharacteristic's future yields raw bytes.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Function;

final class CharacteristicValueMapper implements Function {
    final BleDevice device;

    @Override
    public final Object apply(Object characteristic) {
        return ((BluetoothGattCharacteristic)characteristic).getValue();
    }

    CharacteristicValueMapper(BleDevice deviceArg) {
        device = deviceArg;
    }
}
