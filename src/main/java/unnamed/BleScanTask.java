/*
 * Runs a low-latency BLE scan as a BleOperation whose future settles with null on cancel, or with
 * an error through fail. doStart gets the LE scanner from the weakly held adapter and starts the
 * scan with the stored filters and callback. cancel stops the scan with that same callback, then
 * drops the scanner and callback.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.RequiresApi;

import com.quarirex.blelib.BleError.BleError;

import java.lang.ref.WeakReference;
import java.util.List;

@RequiresApi(21)
public class BleScanTask extends BleOperation<Void> {
    private BluetoothLeScanner scanner;
    /**
     * Held weakly: once the adapter is gone, doStart returns false and cancel only settles the
     * future.
     */
    private final WeakReference<BluetoothAdapter> adapterRef;
    private List<ScanFilter> filters;
    private ScanCallback callback;

    public BleScanTask(WeakReference<BluetoothAdapter> adapterRef, ScanCallback callback, List<ScanFilter> filters) {
        this.adapterRef = adapterRef;
        this.callback = callback;
        this.filters = filters;
    }

    @Override
    public final void cancel() {
        // Already cancelled
        if (getFuture().isCancelled() || getFuture().isDone()) return;

        // Cancel if there is a valid bluetooth adapter
        BluetoothAdapter adapter = adapterRef.get();
        // With the adapter gone or disabled, the scan cannot be stopped, so only the future is
        // settled.
        if (adapter == null || !adapter.isEnabled()) {
            scanner = null;
            callback = null;
            this.future.set(null);
            return;
        }

        // Scanner is null when doStart never ran or the adapter gave no LE scanner, so there is
        // nothing to stop.
        if (scanner != null) {
            if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                // stopScan needs the same callback instance passed to startScan, so callback is
                // cleared only after this call.
                scanner.stopScan(callback);
            }

            scanner = null;
        }

        callback = null;
        this.future.set(null);
    }

    public final void fail(BleError error) {
        future.setException(error);
    }


    @Override
    public final boolean doStart() {
        // Need a bluetooth adapter
        if (adapterRef.get() == null) return false;

        // Start scanning for devices
        scanner = adapterRef.get().getBluetoothLeScanner();
        if (scanner == null) return false;
        // A report delay of 0 delivers each result as it arrives instead of batching.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).build();
        scanner.startScan(filters, settings, callback);

        return true;
    }

    @Override
    public final String getName() {
        return "BLE scan";
    }
}
