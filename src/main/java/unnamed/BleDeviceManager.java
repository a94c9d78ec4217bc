/*
 * Singleton hub for BLE devices. It holds the device catalog and the worker, starts filtered scans
 * that match adverts to catalog configs, builds device objects, and tracks each device's address
 * in the connecting and connected maps through listeners it attaches to every device it builds.
 * startScan reads catalog and returns null without a worker, so both must be set first. When
 * autoReconnect is on, each connection also writes a row to the ble_device table. shutdown is
 * reference-counted under lock: it closes every tracked device, tears down the worker and drops
 * the singleton so the next getInstance starts fresh.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.quarirex.blelib.BleError.BleError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public final class BleDeviceManager {
    /**
     * Created lazily by getInstance and cleared by shutdown once refCount reaches zero or below.
     */
    private static BleDeviceManager instance;

    /**
     * shutdown decrements this and does the full teardown only when the result is at or below
     * zero.
     */
    public static int refCount;

    /**
     * shutdown cancels this on every call, including calls that leave refCount positive and skip
     * the teardown.
     */
    public static volatile Timer timer = new Timer();
    /**
     * After shutdown nulls instance, the next call builds a new manager with empty maps and no
     * worker or catalog.
     */
    public static BleDeviceManager getInstance() {
        if (instance == null) {
            instance = new BleDeviceManager();
        }
        return instance;
    }

    /**
     * Teardown also needs a non-null instance and worker, so a second call after a teardown only
     * cancels the timer and decrements refCount again.
     */
    public static void shutdown() {
        synchronized (lock) {
            timer.cancel();
            refCount--;
            if (instance != null && instance.worker != null && refCount <= 0) {
                // Loops over copies so the maps can change while devices close, for example if a
                // close leads the disconnect listener to remove the entry.
                for (Map.Entry<String, BleDevice> i : new HashMap<>(instance.connectedDevices).entrySet()) {
                    i.getValue().close();
                }
                for (Map.Entry<String, BleDevice> i : new HashMap<>(instance.connectingDevices).entrySet()) {
                    i.getValue().close();
                }
                instance.catalog = null;
                // stop the worker thread and release its state
                OperationQueue worker = instance.worker;
                // Only a started thread is stopped: the running flag is cleared and the thread
                // interrupted before the queue is emptied and the thread quits. The references are
                // nulled either way.
                if (worker.thread != null) {
                    worker.running = false;
                    worker.thread.interrupt();
                    worker.queue.clear();
                    worker.thread.quitSafely();
                }
                worker.handler = null;
                worker.thread = null;
                worker.adapter = null;
                worker.queue = null;
                instance.worker = null;
                for (Object i : new ArrayList<>(instance.scanListeners)) {
                }
                // With instance null, getInstance will build a fresh manager.
                instance = null;
            }
        }
    }

    /**
     * In the code shown here, only shutdown synchronizes on this lock.
     */
    public static final Object lock = new Object();
    /**
     * Maps a fully qualified class name to a BleDevice subclass. A config's deviceClass must equal
     * one of these keys exactly, for example CachedDevice.class.getName(), or createDevice throws.
     */
    public static final java.util.Map<java.lang.String, java.lang.Class<? extends unnamed.BleDevice>> customDeviceClasses = new HashMap();
    static {
        customDeviceClasses.put(CachedDevice.class.getName(), CachedDevice.class);
    }

    /**
     * When true, onConnected builds a BleDeviceRecord and tries to insert it into the database.
     */
    public boolean autoReconnect;
    public String currentDeviceName;
    public OperationQueue worker;
    /**
     * Both maps are keyed by device address. The listeners from attachCallbacks move a device from
     * connectingDevices to connectedDevices and remove it from both on disconnect.
     */
    public HashMap<String, BleDevice> connectedDevices = new HashMap<>();
    public HashMap<String, BleDevice> connectingDevices = new HashMap<>();

    public BleUtils.DeviceCatalog catalog = null;

    /**
     * Linear, case-insensitive search that returns the first match in catalog order. Requires a
     * non-null catalog and name, and throws when nothing matches.
     */
    public final BleConfig findProfileByName(final String name) {
        for (BleConfig profile : this.catalog.devices) {
            if (name.equalsIgnoreCase(profile.name)) {
                return profile;
            }
        }

        throw new RuntimeException("Device not found");
    }

    /**
     * Returns null for an address that is not in the connected map, including one that is still
     * connecting.
     */
    public final BleDevice getConnectedDevice(final String address) {
        return this.connectedDevices.get(address);
    }

    public interface ScanListener {

        public void onDeviceFound(@NonNull BleDevice device, @NonNull ScanResult result);
    }

    /**
     * A null or empty deviceClass gives a plain BleDevice. Otherwise the registered class is built
     * through its (WeakReference, BleConfig, BluetoothDevice, String) constructor, and reflection
     * failures are rethrown wrapped. Callbacks are attached only if the Context is still
     * reachable; without them the device never enters the connecting or connected maps.
     */
    public final BleDevice createDevice(
            final WeakReference<Context> context,
            final BleConfig profile,
            final BluetoothDevice bd,
            final String hexManufacturerCode) {
        BleDevice ret;
        final String classname = profile.deviceClass;
        if (classname == null || classname.isEmpty()) {
            ret = new BleDevice(context, profile, bd, hexManufacturerCode);

        } else {
            try {
                if (customDeviceClasses.containsKey(classname)) {
                    ret = customDeviceClasses.get(classname).getConstructor(WeakReference.class, BleConfig.class, BluetoothDevice.class, String.class).newInstance(context, profile, bd, hexManufacturerCode);
                } else {
                    throw new RuntimeException("Crash - could not construct custom sbd device?!");
                }

            } catch (java.lang.IllegalAccessException | java.lang.InstantiationException | java.lang.NoSuchMethodException | java.lang.reflect.InvocationTargetException e1) {
                throw new RuntimeException("Crash - could not construct custom sbd device?!", e1);
            }
        }
        Context c = context.get();
        if (c != null) {
            attachCallbacks(c, ret);
        }
        return ret;
    }

    /**
     * Holds the most recent scan task weakly. Both scan callbacks read it to report failures and
     * to ignore results once the task is finished; a collected task means results are still
     * processed.
     */
    WeakReference<BleScanTask> activeScan = new WeakReference<>(null);

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final @Nullable
    BleScanTask startScan(
            final WeakReference<Context> context,
            final @NonNull ScanListener listener) {
        // Below Lollipop a task is still returned, but its future has already failed, so callers
        // handle both cases through the future.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new BleScanTask(null, null, null) {
                {
                    future.setException(new BleError("Android version too old to scan"));
                }
            };
        }

        ScanCallback cb;
        final boolean usePtiLookup = true;

        cb = new ScanCallback() {
            public final void onScanFailed(final int errorCode) {
                super.onScanFailed(errorCode);

                // A failure is reported only while the active task's future is unresolved, so the
                // first outcome wins.
                BleScanTask active = activeScan.get();
                if (active != null && !active.getFuture().isDone())
                    active.fail(new BleError("BLE Scan failed - " + errorCode));
            }

            public final void onScanResult(int callbackType, ScanResult rawResult) {
                super.onScanResult(callbackType, rawResult);

                // A null worker means shutdown has run, so late results are dropped.
                if (BleDeviceManager.this.worker == null) {
                    return;
                }

                BleScanTask active = activeScan.get();
                if (active != null && (active.getFuture().isDone() || active.getFuture().isCancelled()))
                    return;

                if (rawResult == null) return;

                // Adverts without service UUIDs are ignored entirely.
                List<ParcelUuid> serviceUuids = rawResult.getScanRecord().getServiceUuids();
                if (serviceUuids == null) return;
                if (usePtiLookup) {
                    // Reads the manufacturer-specific data stored under ID 254; when it is absent,
                    // resultPTI stays "0" and matching falls back to service UUIDs.
                    final byte[] manData = rawResult.getScanRecord().getManufacturerSpecificData().get(254);
                    BleConfig result = null;
                    String resultPTI = "0";
                    // The code comes first from extractAdvPtiCode. If the catalog has no entry for
                    // it, extractPtiCodeAlt is tried. Only a null from the second extractor resets
                    // the code to "0"; a non-null code with no catalog entry is kept, so the loop
                    // below skips every UUID and nothing is reported.
                    if (manData != null) {
                        resultPTI = BleUtils.extractAdvPtiCode(rawResult.getScanRecord().getBytes());
                        result = (resultPTI != null) ? BleDeviceManager.this.catalog.devicesByPti.get(resultPTI) : null;
                        if (result==null) {
                            resultPTI = BleUtils.extractPtiCodeAlt(rawResult.getScanRecord().getBytes());
                            result = (resultPTI != null) ? BleDeviceManager.this.catalog.devicesByPti.get(resultPTI) : null;
                        }
                        if (resultPTI == null) {
                            resultPTI = "0";
                        }

                    }
                    Log.d("BLEDeviceManager","Device resultPTI  "+resultPTI);

                    for (ParcelUuid serviceUuid : serviceUuids) {
                        String hexManData = null;
                        // A non-zero code re-reads the catalog entry on each pass and passes the
                        // manufacturer data as hex to the device. On the UUID path hexManData
                        // stays null.
                        if (!resultPTI.equals("0")) {
                            result = BleDeviceManager.this.catalog.devicesByPti.get(resultPTI);
                            if (result == null) {
                                continue;
                            }
                            hexManData = BleUtils.toHexString(manData);
                        }

                        // The fallback lookup lowercases the advertised UUID, so it only finds
                        // catalog keys stored in lowercase.
                        if (result == null) {
                            result = BleDeviceManager.this.catalog.devicesByUuid.get(serviceUuid.toString().toLowerCase());
                        }

                        if (result == null) {
                            continue;
                        }

                        // A match counts only when the config's own service UUID equals this
                        // advertised UUID, ignoring case. A config found by code therefore still
                        // needs one of its UUIDs to be advertised.
                        if (result.serviceUuid.equalsIgnoreCase(serviceUuid.toString())) {
                            // An address already connecting or connected is not reported again,
                            // which stops repeated adverts from producing duplicate devices.
                            if (BleDeviceManager.this.connectedDevices.containsKey(rawResult.getDevice().getAddress()) || BleDeviceManager.this.connectingDevices.containsKey(rawResult.getDevice().getAddress())) {
                                break;
                            }

                            // createDevice also attaches the tracking callbacks. The break caps
                            // reports at one device per scan result.
                            BleDevice device = BleDeviceManager.this.createDevice(context, result, rawResult.getDevice(), hexManData);
                            Log.v("BLEDeviceManager", "Found device " + device.config.name + " at " + device.address + ",pti" + result.ptiCode);
                            listener.onDeviceFound(device, rawResult);
                            break;
                        }
                    }

                } else {
                    BleConfig emptyConfig = new BleConfig("0", "", rawResult.getDevice().getName(), null, null, null, null, null, null, 0);
                    BleDevice device = new BleDevice(context, emptyConfig, rawResult.getDevice(), null);
                    Context ctx = context.get();
                    if (ctx != null) {
                        BleDeviceManager.this.attachCallbacks(ctx, device);
                    }
                    listener.onDeviceFound(device, rawResult);
                }
            }
        };

        // One filter is built per UUID key in the catalog. They are added only above API 21, so on
        // API 21 the scan runs unfiltered and relies on the matching above.
        List<ScanFilter> sf = new ArrayList<>();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            for (String u : this.catalog.devicesByUuid.keySet()) {
                ScanFilter.Builder sf1 = new ScanFilter.Builder();
                sf1.setServiceUuid(ParcelUuid.fromString(u));
                sf.add(sf1.build());
            }
        }
        BleScanTask result = null;
        // Without a worker no scan starts and null is returned. The adapter is passed weakly, so
        // the task does not keep it alive.
        if (this.worker != null) {
            BluetoothAdapter adapter = this.worker.adapter;
            WeakReference<BluetoothAdapter> ad = new WeakReference<>(adapter);
            result = new BleScanTask(ad, cb, sf);

            // The task is published before doStart so that callbacks from this scan see it rather
            // than an earlier task.
            activeScan = new WeakReference<>(result);
            // A failed start still returns the task, and the caller sees the error through its
            // future.
            if (!result.doStart()) {
                result.fail(new BleError("Couldn't start scan"));
            }
        }
        return result;
    }

    private List<Object> scanListeners = new ArrayList<>();
    private List<Object> disconnectListeners = new ArrayList<>();
    private List<Object> connectListeners = new ArrayList<>();

    /**
     * The address is captured once and used as the map key in all three listeners, so the maps
     * stay keyed even if the device's field changes later.
     */
    final void attachCallbacks(final Context context, final BleDevice device) {
        final String address = device.address;
        device.addConnectedListener(new BleDevice.ConnectedListener() {
            public final void onConnected() {
                // A repeat connect is only logged; the entry is then overwritten and the device
                // removed from connectingDevices.
                if (connectedDevices.containsKey(address)) {
                    Log.wtf("BLEDeviceManager", "ERROR!!! WAS ALREADY CONNECTED TO THIS DEVICE!!! " + ((device.config != null) ? device.config.name : "") + " " + device.address);
                }
                connectedDevices.put(address, device);
                connectingDevices.remove(address);
                Log.i("BLEDeviceManager", "Connected to device " + device.config.name + " at " + address);
                for (Object member : BleDeviceManager.this.connectListeners) {
                }

                // Missing fields fall back to defaults: a null device name gives uniqueId "0".
                // Provisioning state is copied only from CachedDevice instances.
                if (BleDeviceManager.this.autoReconnect) {
                    BleDeviceRecord bleDeviceRecord = BleDeviceRecord.create();
                    bleDeviceRecord.lastConnectDate = new java.util.Date();
                    bleDeviceRecord.uuidString = device.config.serviceUuid;
                    bleDeviceRecord.ptiCode = device.config.ptiCode;
                    if (device.name != null)
                        bleDeviceRecord.uniqueId = device.name;
                    else
                        bleDeviceRecord.uniqueId = "0";
                    bleDeviceRecord.advName = device.config.name;
                    bleDeviceRecord.modelName = device.config.modelName;
                    bleDeviceRecord.userLabel = device.config.alias;
                    bleDeviceRecord.imageName = device.config.imageName;
                    bleDeviceRecord.categories = device.config.categories;
                    bleDeviceRecord.features = device.config.features;
                    bleDeviceRecord.lastConnectDate = new java.util.Date();
                    if (device instanceof CachedDevice) {
                        CachedDevice cachedDevice = (CachedDevice) device;
                        bleDeviceRecord.provisioned = cachedDevice.provisioned;
                        bleDeviceRecord.provisioning = cachedDevice.provisioning;


                    }
                    //Only insert if we don't exist
                    Log.d("BLEDeviceManager", "inserting Model name " + bleDeviceRecord.modelName + "," + bleDeviceRecord.uniqueId + "," + bleDeviceRecord.bleAddress + "," + bleDeviceRecord.ptiCode);
                    if (device != null) {
                        try {
                            // Insertion happens only when the record's bleAddress is non-empty;
                            // otherwise the connect is not persisted.
                            if (bleDeviceRecord.bleAddress != null && !bleDeviceRecord.bleAddress.isEmpty()) {
                                {
                                    SQLiteDatabase db = null;
                                    BleDatabaseHelper databaseHelper = null;
                                    try {
                                        databaseHelper = new BleDatabaseHelper(context);
                                        db = databaseHelper.getWritableDatabase();
                                        // Rows are de-duplicated on the pair (ble_address,
                                        // unique_id). An existing row is left unchanged, and a new
                                        // one is inserted with dirty_ind 1 and create and update
                                        // times in epoch milliseconds.
                                        Cursor cursor = db.rawQuery("select _id FROM ble_device where ble_address=? AND unique_id=?", new String[]{bleDeviceRecord.bleAddress, bleDeviceRecord.uniqueId});
                                        if (cursor.getCount() > 0) {
                                            cursor.close();
                                        } else {
                                            cursor.close();
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("ble_address", bleDeviceRecord.bleAddress);
                                            contentValues.put("last_connect_date", bleDeviceRecord.lastConnectDate.getTime());
                                            contentValues.put("adv_name", bleDeviceRecord.advName);
                                            contentValues.put("model_name", bleDeviceRecord.modelName);
                                            contentValues.put("user_label", bleDeviceRecord.userLabel);
                                            contentValues.put("image_name", bleDeviceRecord.imageName);
                                            contentValues.put("categories", bleDeviceRecord.categories);
                                            contentValues.put("features", bleDeviceRecord.features);
                                            contentValues.put("pti_code", bleDeviceRecord.ptiCode);
                                            contentValues.put("unique_id", bleDeviceRecord.uniqueId);
                                            contentValues.put("uuid_string", bleDeviceRecord.uuidString);
                                            contentValues.put("provisioned", bleDeviceRecord.provisioned);
                                            // The two provisioning columns are written only when
                                            // provisioning is present; otherwise they are left out
                                            // of the insert.
                                            if (bleDeviceRecord.provisioning != null) {
                                                contentValues.put("provisioning_uid", bleDeviceRecord.provisioning.uid);
                                                contentValues.put("provisioning_user_token", bleDeviceRecord.provisioning.userToken);
                                            }
                                            contentValues.put("dirty_ind", 1);
                                            contentValues.put("create_date", new java.util.Date().getTime());
                                            contentValues.put("upd_date", new java.util.Date().getTime());
                                            db.insert("ble_device", null, contentValues);
                                        }
                                        // The database and helper are closed on success and on
                                        // failure. Exceptions are then logged by the outer catch,
                                        // but Errors propagate past it.
                                        db.close();
                                        databaseHelper.close();
                                    } catch (Throwable th) {
                                        if (db != null) {
                                            db.close();
                                        }
                                        if (databaseHelper != null) {
                                            databaseHelper.close();
                                        }
                                        throw th;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("BLEDeviceManager", "Exception ", e);
                        }
                    }

                }
            }

        });

        // Removes the address from both maps, so the device can be reported by a scan again.
        device.addDisconnectListener(new BleDevice.DisconnectListener() {
            @Override
            public final void onDisconnect() {
                connectedDevices.remove(address);
                connectingDevices.remove(address);

                for (Object o : disconnectListeners) {
                }
                Log.i("BLEDeviceManager", "Disconnected from device " + device.config.name + " at " + address);
            }
        });

        device.addConnectingListener(new BleDevice.ConnectingListener() {
            @Override
            public final void onConnecting() {

                // Moving the address out of connectedDevices means a reconnecting device is
                // counted as connecting until onConnected fires.
                if (connectedDevices.containsKey(address)) {
                    Log.wtf("BLEDeviceManager", "ERROR!!! WAS ALREADY CONNECTED TO THIS DEVICE!!! " + ((device.config != null) ? device.config.name : "") + " " + device.address);
                }
                connectedDevices.remove(address);
                connectingDevices.put(address, device);
                Log.i("BLEDeviceManager", "Connecting to device " + device.config.name + " at " + address);

            }
        });
    }
}
