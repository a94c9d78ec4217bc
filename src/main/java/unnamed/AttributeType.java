/*
 * Hooks a driver supplies for one attribute class: creating its attribute object, handling scan
 * results, and reacting to connects and disconnects.
 */
package unnamed;

import android.bluetooth.le.ScanResult;

public interface AttributeType<T> {
    Class<T> getAttrsClass();

    T createAttrsInstance();

    boolean advertisementReceived(BleDeviceRecord<T> device, ScanResult scanResult);

    void connected(BleDeviceRecord<T> device, BleDevice info, BleToolbox manager);

    void disconnected(BleDeviceRecord<T> device, BleToolbox manager);
}
