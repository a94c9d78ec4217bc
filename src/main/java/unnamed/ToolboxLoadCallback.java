/*
 * Takes the device records loaded from the store at startup and registers each one: it gives each
 * a fresh device factory, marks it enabled, maps it by BLE address and starts its auto-connect
 * tasks.
 */
package unnamed;

import com.google.common.base.Function;

import java.util.Iterator;
import java.util.List;

final class ToolboxLoadCallback implements Function<List<BleDeviceRecord>, Void> {
    private final BleToolbox toolbox;

    @Override
    public final Void apply(List<BleDeviceRecord> input) {
        BleToolbox ourValue = this.toolbox;
        List<BleDeviceRecord> records = input;
        Iterator it = records.iterator();
        while (it.hasNext()) {
            BleDeviceRecord record = (BleDeviceRecord) it.next();
            record.factory = ourValue.createDeviceFactory();
            record.enabled = true;
            ourValue.devicesByAddress.put(record.bleAddress, record);
            ourValue.startDeviceTasks(record);
        }
        return null;
    }

    ToolboxLoadCallback(BleToolbox b) {
        this.toolbox = b;
    }
}
