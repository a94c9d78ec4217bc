/*
 * Holds a toolbox and one of its scan listeners, both set at construction.
 */
package unnamed;

final class ScanListenerWrapper {
    private final BleToolbox.ScanListener listener;
    private final BleToolbox toolbox;

    ScanListenerWrapper(BleToolbox b, BleToolbox.ScanListener l) {
        this.toolbox = b;
        this.listener = l;
    }
}
