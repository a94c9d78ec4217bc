/*
 * Ignores the subscribe task's result and replaces it with a SubscribeResult pointing back at this
 * mapper. The caller of subscribeCharacteristic thus gets the device, connection, characteristic
 * and notification listener of the subscription.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.Function;

final class SubscribeMapper implements Function {
    final BleDevice device;
    final GattConnection connection;
    final BluetoothGattCharacteristic characteristic;
    final CharacteristicSubscribeTask.NotificationListener listener;

    SubscribeMapper(BleDevice localBleDevice, GattConnection bleGattConnection, BluetoothGattCharacteristic characteristic_, CharacteristicSubscribeTask.NotificationListener notification) {
        device = localBleDevice;
        connection = bleGattConnection;
        characteristic = characteristic_;
        listener = notification;
    }

    @Override
    public final Object apply(Object arg) {
        return new SubscribeResult(this);
    }
}
