/*
 * Runs after a device's store delete completes and sends message code 16, with that record, to
 * every registered handler.
 */
package unnamed;

import com.google.common.base.Function;

final class RemoveDeviceCallback implements Function<Void, Void> {
    private final BleDeviceRecord device;
    private final BleToolbox toolbox;

    @Override
    public final Void apply(Void input) {
        this.toolbox.sendToHandlers(16, null, this.device);
        return null;
    }

    RemoveDeviceCallback(BleToolbox b, BleDeviceRecord d) {
        this.toolbox = b;
        this.device = d;
    }
}
