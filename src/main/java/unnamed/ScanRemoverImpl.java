/*
 * Removes one scan listener from the toolbox's current scan under the toolbox lock, and cancels
 * the scan task once none remain; does nothing when no scan runs.
 */
package unnamed;

final class ScanRemoverImpl implements BleToolbox.ScanHandle.ScanRemover {
    private final BleToolbox toolbox;

    @Override 
    public final void remove(BleToolbox.ScanListener listener) {
        BleToolbox bleToolbox = this.toolbox;
        BleToolbox.ScanListener listener2 = listener;
        synchronized (bleToolbox) {
            if (bleToolbox.scanning.get()) {
                bleToolbox.scanListeners.remove(listener2);
                if (bleToolbox.scanListeners.size() <= 0) {
                    bleToolbox.scanTask.cancel();
                }
            }
        }
    }

    ScanRemoverImpl(BleToolbox b) {
        this.toolbox = b;
    }
}
