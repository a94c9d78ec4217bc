/*
 * Handles each scan result while the toolbox is both scanning and running; others are dropped. It
 * finds or creates the device's record, stamps lastSeen and tells handlers with what=15. It then
 * lets the config's AttributeType inspect the advertisement and possibly queue the record, and
 * forwards the record to the scan's listeners. All of this runs under the toolbox lock.
 */
package unnamed;

import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

final class ScanResultHandler implements BleDeviceManager.ScanListener {
    private final BleToolbox toolbox;

    @Override
    public final void onDeviceFound(BleDevice device, ScanResult scanResult) {
        BleDeviceRecord record;
        BleToolbox bleToolbox = this.toolbox;
        synchronized (bleToolbox) {
            if (bleToolbox.scanning.get() && bleToolbox.running.get()) {
                Log.d("BleToolbox", " onScanResult " + device.address + "," + device.config.ptiCode + "," + device.config.features);
                // Lookup order is added devices first, then this scan's pending records, so a
                // known address always reuses its existing record.
                if (bleToolbox.devicesByAddress.containsKey(device.address)) {
                    record = (BleDeviceRecord) bleToolbox.devicesByAddress.get(device.address);
                } else if (bleToolbox.pendingDevices.containsKey(device.address)) {
                    record = (BleDeviceRecord) bleToolbox.pendingDevices.get(device.address);
                } else {
                    // A new record gets a factory that builds its device on demand. Its fields are
                    // copied from the advertised config, uniqueId falls back to "0" when the
                    // device has no name, and a fresh payload is created when the config has an
                    // AttributeType.
                    BleDeviceRecord.DeviceFactory deviceFactoryImpl = bleToolbox.createDeviceFactory();
                    record = new BleDeviceRecord(deviceFactoryImpl);
                    record.bleAddress = device.address;
                    record.lastConnectDate = new Date();
                    record.uuidString = device.config.serviceUuid;
                    record.ptiCode = device.config.ptiCode;
                    if (device.name != null) {
                        record.uniqueId = device.name;
                    } else {
                        record.uniqueId = "0";
                    }
                    record.advName = device.config.name;
                    record.modelName = device.config.modelName;
                    record.userLabel = device.config.alias;
                    record.imageName = device.config.imageName;
                    record.categories = device.config.categories;
                    record.features = device.config.features;
                    record.lastConnectDate = new Date();
                    if (device instanceof CachedDevice) {
                        record.provisioned = ((CachedDevice) device).provisioned;
                        record.provisioning = ((CachedDevice) device).provisioning;
                    }
                    if (bleToolbox.attributeTypes.containsKey(device.config)) {
                        record.payload = ((AttributeType) bleToolbox.attributeTypes.get(device.config)).createAttrsInstance();
                    }
                    // Kept in pendingDevices so later advertisements from the same address update
                    // this record instead of creating another.
                    bleToolbox.pendingDevices.put(device.address, record);
                }
                record.lastSeen = new Date().getTime();
                bleToolbox.publishDeviceUpdate(record);
                BleConfig bleConfig = bleToolbox.findAttributeType(record);
                // queueDevice fails for records that are not enabled and its result is ignored
                // here, so only added devices are queued for a store update.
                if (bleToolbox.attributeTypes.containsKey(bleConfig) && ((AttributeType) bleToolbox.attributeTypes.get(bleConfig)).advertisementReceived(record, scanResult)) {
                    bleToolbox.queueDevice(record);
                }
                // Iterates a copy because a callback may cancel its handle, which removes it from
                // scanListeners while this loop runs.
                ArrayList arrayList = new ArrayList(bleToolbox.scanListeners);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    BleToolbox.ScanListener callback = (BleToolbox.ScanListener) it.next();
                    // Listeners that ignore known devices are skipped for addresses already added;
                    // all others receive the record.
                    if (!callback.ignoreKnownDevices || !bleToolbox.devicesByAddress.containsKey(device.address)) {
                        BleToolbox.DeviceCallback cb = callback.callback;
                        new ScanListenerWrapper(bleToolbox, callback);
                        cb.onDevice(record);
                    }
                }
                return;
            }
        }
    }

    ScanResultHandler(BleToolbox b) {
        this.toolbox = b;
    }
}
