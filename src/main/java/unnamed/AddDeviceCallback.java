/*
 * Runs after a new device's store insert completes: it sends message code 14 to every registered
 * handler, then starts the device's auto-connect tasks.
 */
package unnamed;

import com.google.common.base.Function;

final class AddDeviceCallback implements Function<Void, Void> {
    private final BleDeviceRecord device;
    private final BleToolbox toolbox;

    @Override
    public final Void apply(Void input) {
        this.toolbox.sendToHandlers(14, null, this.device);
        this.toolbox.startDeviceTasks(this.device);
        return null;
    }

    AddDeviceCallback(BleToolbox b, BleDeviceRecord d) {
        this.toolbox = b;
        this.device = d;
    }
}
