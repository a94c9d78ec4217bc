/*
 * AsyncFunction applied to a discovered GattConnection that writes an int to a named
 * characteristic. It resolves the service and characteristic UUIDs by name through the device's
 * config and looks both up on the connection's gatt. It then queues a CharacteristicWriteTask with
 * value, format and offset through runTask and returns that task's future.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

final class ReadCharacteristicTask implements AsyncFunction {
    final BleDevice bleDevice;
    final String serviceName;
    final String characteristicName;
    final int value;
    final int format;
    final int offset;

    @Override
    public final ListenableFuture apply(Object connectionObject) {
        GattConnection connection = (GattConnection)connectionObject;
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(bleDevice.config.servicesByName.get(serviceName).uuid));
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(bleDevice.config.servicesByName.get(serviceName).characteristics.get(characteristicName).uuid));
        return bleDevice.runTask(new CharacteristicWriteTask(connection, characteristic, value, format, offset));
    }

    ReadCharacteristicTask(BleDevice deviceArg, String serviceArg, String characteristicArg, int valueArg, int formatArg) {
        bleDevice = deviceArg;
        serviceName = serviceArg;
        characteristicName = characteristicArg;
        value = valueArg;
        format = formatArg;
        // Fixed at zero by the only constructor.
        offset = 0;
    }
}
