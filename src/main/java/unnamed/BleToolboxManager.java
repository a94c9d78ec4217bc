/*
 * Starts and stops the shared BLE device manager and a toolbox built over it, following the
 * foreground and background events from the analytics initializer it registers with. start sets up
 * a worker on its own handler thread, loads a device catalog from a JSON asset, collects drivers
 * from the provider and builds the toolbox; stop tears them down. A move to the background
 * schedules a stop ten seconds later, and coming back to the foreground before then cancels it.
 * Every method here is synchronized on the instance, and the timer task takes the same lock, so
 * these steps never interleave.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = 21)
public final class BleToolboxManager<T extends BleAttributes> implements AnalyticsInitializer.Listener {
    private BleToolbox<T> manager = null;
    private Context context;
    /**
     * Set while a background stop is pending. The delayed task acts only if the flag is still set
     * when it fires, and foreground clears it.
     */
    final AtomicBoolean inBackground = new AtomicBoolean(false);
    /**
     * A cancelled Timer cannot schedule again, so onBecameForeground replaces it after cancelling.
     */
    private Timer timer = new Timer(false);
    private final String configFileName;
    private final DriverProvider driverProvider;
    /**
     * Filled by start through putAll and never cleared here, so each later start merges into the
     * map the toolbox was built from.
     */
    private HashMap<BleConfig, AttributeType<? extends T>> drivers = new HashMap<>();
    /**
     * start proceeds only on a false-to-true change and stop only on true-to-false, so repeated
     * calls do nothing.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    public BleToolboxManager(String configFileName, Context context, DriverProvider driverProvider) {
        this.context = context;
        this.configFileName = configFileName;
        this.driverProvider = driverProvider;
        AnalyticsInitializer.getInstance().listeners.add(this);
    }

    public final synchronized BleToolbox<T> getManager() {
        return this.manager;
    }

    public final synchronized void start() {
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        Log.i("BleToolboxManager", "STARTING UP");
        try {
            BleDeviceManager deviceManager = BleDeviceManager.getInstance();
            Context context = this.context;
            String configFileName = this.configFileName;
            // This shared lock covers all owners of the device manager. Its timer is cancelled and
            // refCount increased even when a worker already exists.
            synchronized (BleDeviceManager.lock) {
                BleDeviceManager.timer.cancel();
                ++BleDeviceManager.refCount;
                if (deviceManager.worker != null) {
                    Log.d("BLEDeviceManager", "Device manager had already started up");
                } else {
                    deviceManager.currentDeviceName = configFileName;
                    deviceManager.autoReconnect = true;
                    BluetoothManager btm = (BluetoothManager) context.getSystemService("bluetooth");
                    // The worker gets its own looper thread and a queue of capacity 25, and all
                    // its fields are set before its runnable is posted to that thread.
                    OperationQueue worker = deviceManager.worker = new OperationQueue();
                    BluetoothAdapter btAdapter = btm.getAdapter();
                    worker.thread = new HandlerThread("Ble Handler");
                    worker.thread.start();
                    worker.handler = new Handler(worker.thread.getLooper());
                    worker.queue = new ArrayBlockingQueue<>(25);
                    worker.running = true;
                    worker.adapter = btAdapter;
                    worker.handler.post(new OperationQueue.QueueRunnable(worker));
                    deviceManager.connectedDevices = new HashMap<>();
                    deviceManager.connectingDevices = new HashMap<>();
                    // The catalog is read only when a file name is given and none is loaded yet;
                    // an empty name leaves the catalog null.
                    if ((!configFileName.equals("") || !configFileName.isEmpty()) && deviceManager.catalog == null) {
                        InputStream in = context.getAssets().open(deviceManager.currentDeviceName);
                        Throwable primaryError = null;
                        try {
                            byte[] buffer = new byte[in.available()];
                            in.read(buffer);
                            String json = new String(buffer, "UTF-8");
                            deviceManager.catalog = BleUtils.parseDeviceCatalog(new JSONObject(json));
                        }
                        catch (Throwable error) {
                            primaryError = error;
                            throw error;
                        }
                        finally {
                            if (in != null) {
                                if (primaryError != null) {
                                    try {
                                        in.close();
                                    }
                                    catch (Throwable closeError) {
                                        primaryError.addSuppressed(closeError);
                                    }
                                }
                                else {
                                    in.close();
                                }
                            }
                        }
                    }
                }
            }
            // Runs after the shared lock is released; the raw cast lets the provider's untyped map
            // go into the typed field.
            this.drivers.putAll((HashMap) this.driverProvider.initializeDrivers(BleDeviceManager.getInstance()));
        }
        catch (IOException | JSONException e) {
            BleDeviceManager.shutdown();
            this.started.set(false);
            throw new RuntimeException("Failed to start up", e);
        }
        this.manager = new BleToolbox<T>(this.drivers);
        this.manager.startUp(BleDeviceManager.getInstance(), this.context);
    }

    public final synchronized void stop() {
        if (!this.started.compareAndSet(true, false)) {
            return;
        }
        BleDeviceManager.shutdown();
        this.manager.shutDown();
        this.manager = null;
    }

    @Override
    public final synchronized void onBecameForeground() {
        Log.d("BleToolboxManager", "became foreground");
        // The pending stop is dropped by cancelling the timer. The manager is still running, so
        // start is skipped.
        if (this.inBackground.get()) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = new Timer(false);
            this.inBackground.set(false);
            return;
        }
        // Not returning from a pending stop, so make sure the manager runs; start returns at once
        // if it already does.
        this.start();
    }

    @Override
    public final synchronized void onBecameBackground() {
        Log.d("BleToolboxManager", "became background");
        // A second background event while a stop is pending is ignored, so only one stop is ever
        // scheduled.
        if (!this.inBackground.compareAndSet(false, true)) {
            return;
        }
        // Shut down if the app is still in the background after 10 seconds
        this.timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // Checks again under the instance lock. If foreground ran first the flag is false
                // and nothing stops.
                synchronized (BleToolboxManager.this) {
                    if (BleToolboxManager.this.inBackground.get()) {
                        BleToolboxManager.this.inBackground.set(false);
                        BleToolboxManager.this.stop();
                    }
                }
            }
        }, 10000L);
    }

    public static interface DriverProvider {
        /**
         * start copies each returned entry into the map the toolbox receives.
         */
        public HashMap<BleConfig, AttributeType> initializeDrivers(BleDeviceManager deviceManager);
    }

}
