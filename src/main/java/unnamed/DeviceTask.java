/*
 * Runs once for one light record. It skips a missing device or one already connecting, asks the
 * presenter to read the state by address when connected, and otherwise starts a connection.
 */
package unnamed;

/**
 * Connects the light; the connected message then has its state read.
 */
final class DeviceTask implements Runnable {
    private final LightDetailFragment fragment;
    private final BleDeviceRecord record;

    DeviceTask(LightDetailFragment fragment, BleDeviceRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public final void run() {
        BleDevice device = record.getDevice();
        // Returning while connecting keeps a second connect from being started for the same
        // device.
        if (device == null || device.connecting) {
            return;
        }
        if (device.connected) {
            fragment.presenter.readDeviceStateByAddress(record.bleAddress);
        } else {
            device.connect(false);
        }
    }
}
