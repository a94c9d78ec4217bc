/*
 * Runs when a scan's future succeeds and ends the scan through finishScan, returning its null
 * result.
 */
package unnamed;

import com.google.common.base.Function;

final class ToolboxStartCallback implements Function<Void, Object> {
    private final BleToolbox toolbox;

    @Override
    public final Object apply(Void result) {
        return this.toolbox.finishScan();
    }

    ToolboxStartCallback(BleToolbox b) {
        this.toolbox = b;
    }
}
