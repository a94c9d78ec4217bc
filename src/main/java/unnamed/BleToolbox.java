/*
 * Keeps the set of known BLE devices and saves changes through a BleDeviceStore, reached via
 * gattHost.transport. It also runs scans, keeps saved devices connected, and reports each event as
 * an Android Message to every registered Handler. startUp must run first: it creates the
 * background task thread, loads stored devices into devicesByAddress and completes startFuture.
 * shutDown undoes all of this and leaves startFuture failed. Store work is posted to the store's
 * own handler, and the store's futures are chained on AsyncTask.THREAD_POOL_EXECUTOR to callbacks
 * that send messages or start tasks. Most state changes lock the toolbox instance, which
 * ScanResultHandler and ScanRemoverImpl also lock; the handlers list has its own lock.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = 21)
public final class BleToolbox<T extends BleAttributes> extends Handler {
    /**
     * Static, so it is shared by every toolbox and guarded by the class lock of
     * nextCustomMessageId; the first id handed out is 3001.
     */
    private static int lastCustomMessageId = 3000;
    private final ArrayList<Handler> handlers;
    /**
     * Holds enabled records keyed by bleAddress; getDevices hands this map out and reads it
     * without taking the toolbox lock.
     */
    ConcurrentHashMap<String, BleDeviceRecord<T>> devicesByAddress = new ConcurrentHashMap<>();
    AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Holds records seen in the current scan that were never added, keyed by address so repeat
     * advertisements reuse one record; null outside a scan.
     */
    HashMap<String, BleDeviceRecord<T>> pendingDevices = null;
    AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Holds the callbacks of the current scan; ScanRemoverImpl cancels the scan when the last one
     * is removed, and the field is null outside a scan.
     */
    ArrayList<ScanListener> scanListeners = null;
    BleScanTask scanTask = null;
    /**
     * Maps a device config to the AttributeType that creates and reads that device's payload.
     */
    HashMap<BleConfig, AttributeType<? extends T>> attributeTypes;
    /**
     * Called by the store's load task for each stored record: when attrs is non-null and the
     * record resolves to a config with a registered AttributeType, BleUtils.jsonMapper reads attrs
     * into that type's attrs class as the payload; otherwise payload is untouched.
     */
    private BleDeviceStore.DeviceCallback bridgeCallback = (record, attrs) -> {
        BleConfig bleConfig = BleToolbox.this.findAttributeType(record);
        if (attrs != null && bleConfig != null) {
            AttributeType attrType = BleToolbox.this.attributeTypes.get(bleConfig);
            if (attrType != null) {
                record.payload = BleUtils.jsonMapper.readValue(attrs, attrType.getAttrsClass());
            }
        }
    };
    private BleEventHub gattHost;
    private BleDeviceManager scanner = null;
    private WeakReference<Context> contextRef;
    private boolean removalScheduled = false;
    /**
     * Holds records queued by queueDevice; cleanupPending posts one store update per record and
     * empties the set.
     */
    private HashSet<BleDeviceRecord<T>> pendingRemovals;
    /**
     * Holds one entry per device whose auto-connect loop is active; connectDevice checks
     * membership here to end that loop.
     */
    private ArrayList<ScanEntry> scanEntries = null;
    /**
     * Runs delayed reconnects and cleanups on taskThread, off the caller's thread.
     */
    private Handler taskHandler;
    private HandlerThread taskThread;
    /**
     * Completes once stored devices are loaded and registered; getDevices blocks on it, and after
     * shutDown it is a failed future.
     */
    private SettableFuture<Void> startFuture;

    BleToolbox(HashMap<BleConfig, AttributeType<? extends T>> attrTypes) {
        this.attributeTypes = attrTypes;
        this.handlers = new ArrayList<>();
    }

    public final void addHandler(Handler h) {
        Log.d("BleToolbox", "Adding handler");
        synchronized (this.handlers) {
            this.handlers.add(h);
        }
    }

    public final void removeHandler(Handler h) {
        synchronized (this.handlers) {
            this.handlers.remove(h);
        }
    }

    /**
     * Holds the handlers lock for the whole dispatch, so addHandler and removeHandler wait rather
     * than change the list during iteration.
     */
    final void sendToHandlers(int what, Object data, BleDeviceRecord device) {
        synchronized (this.handlers) {
        if (!this.handlers.isEmpty()) {
            Iterator it = this.handlers.iterator();
            while (it.hasNext()) {
                Handler handler = (Handler) it.next();
                // Each handler gets its own ToolboxMessage, so no two receivers share one object.
                ToolboxMessage msg = new ToolboxMessage();
                msg.payload = data;
                msg.device = device;
                // Sends arg1 and arg2 as 0 and carries the ToolboxMessage as obj.
                Message.obtain(handler, what, 0, 0, msg).sendToTarget();
            }
            return;
        }
        // With no handlers registered the event is only logged and dropped.
        Log.d("BaseHandler", "BaseHandler 0");
        }
    }

    /**
     * This is static synchronized, so it locks the class rather than any toolbox; successive calls
     * return 3001, 3002 and so on.
     */
    public static synchronized int nextCustomMessageId() {
        lastCustomMessageId++;
        return lastCustomMessageId;
    }

    public final synchronized void sendCustomMessage(int what, Object obj, BleDeviceRecord deviceRecord) {
        // Example: after two nextCustomMessageId calls, ids 3000 to 3002 pass, while 2999 or 3003
        // throws.
        if (what < 3000 || what > lastCustomMessageId) {
            throw new RuntimeException("Invalid custom message ID");
        }
        sendToHandlers(what, obj, deviceRecord);
    }

    final synchronized void startUp(BleDeviceManager scannerClass, Context context) {
        this.running.set(true);
        this.contextRef = new WeakReference<>(context);
        // scanner must be set before the load is posted, because bridgeCallback reaches
        // scanner.catalog through findAttributeType.
        this.scanner = scannerClass;
        this.pendingRemovals = new HashSet<>();
        // The thread is started before getLooper is called, since getLooper returns null for a
        // thread that has not started.
        this.taskThread = new HandlerThread("BleToolboxTaskQueue");
        this.taskThread.start();
        this.taskHandler = new Handler(this.taskThread.getLooper());
        // scanEntries and taskHandler exist before the load is posted, because ToolboxLoadCallback
        // calls startDeviceTasks, which uses both.
        this.scanEntries = new ArrayList<>();
        Log.i("BleToolbox", "STARTING UP");
        this.startFuture = SettableFuture.create();
        this.gattHost = new BleEventHub(context);
        SettableFuture<Void> result = this.startFuture;
        BleDeviceStore bleDeviceStore = (BleDeviceStore) this.gattHost.transport;
        BleDeviceStore.DeviceCallback callback = this.bridgeCallback;
        SettableFuture deviceFuture = SettableFuture.create();
        // The load runs on the store's handler and completes deviceFuture with the stored records,
        // calling bridgeCallback for each one.
        bleDeviceStore.handler.post(new BleDeviceStore.LoadDevicesTask(bleDeviceStore, callback, deviceFuture));
        // startFuture follows the transform: it succeeds after ToolboxLoadCallback has registered
        // every record, and it fails if the load fails.
        result.setFuture(deviceFuture.transform(new ToolboxLoadCallback(this), AsyncTask.THREAD_POOL_EXECUTOR));
    }

    final synchronized void shutDown() {
        // Iterates a copy because stopDeviceTasks removes entries from scanEntries. This loop must
        // come before running is cleared, since stopDeviceTasks returns early when not running.
        Iterator<ScanEntry> it = new ArrayList<>(this.scanEntries).iterator();
        while (it.hasNext()) {
            ScanEntry scan = it.next();
            stopDeviceTasks(scan.device);
        }
        this.scanEntries.clear();
        this.scanEntries = null;
        // Flushes queued updates while gattHost, whose transport cleanupPending uses, is still
        // set.
        cleanupPending();
        this.running.set(false);
        // HandlerThread.quit discards messages still queued, so pending reconnects and cleanups
        // never run.
        this.taskThread.quit();
        this.removalScheduled = false;
        this.taskThread = null;
        this.taskHandler = null;
        this.pendingRemovals = null;
        this.contextRef = null;
        this.scanner = null;
        BleDeviceManager.shutdown();
        this.scanTask = null;
        Iterator<BleDeviceRecord<T>> it2 = this.devicesByAddress.values().iterator();
        while (it2.hasNext()) {
            BleDeviceRecord device = it2.next();
            device.factory = null;
        }
        this.devicesByAddress.clear();
        // Replaces startFuture with a failed future so later getDevices calls throw instead of
        // returning an emptied map.
        this.startFuture = SettableFuture.create();
        this.startFuture.setException(new RuntimeException("Shut down"));
        this.gattHost = null;
        synchronized (this.handlers) {
            this.handlers.clear();
        }
        this.scanListeners = null;
    }

    /**
     * Accepts only while running and only for enabled records; other records get a failed future,
     * not an exception.
     */
    public final synchronized ListenableFuture<Void> queueDevice(BleDeviceRecord<T> record) {
        if (!this.running.get()) {
            return (ListenableFuture) Futures.immediateFailedFuture(new RuntimeException("Shut down"));
        }
        if (!record.enabled) {
            return (ListenableFuture) Futures.immediateFailedFuture(new RuntimeException("Device was not in toolbox!!"));
        }
        // Because this is a set, records equal under equals() are queued once until the next
        // flush; the handlers hear of the change at once with what=15.
        this.pendingRemovals.add(record);
        scheduleCleanup();
        sendToHandlers(15, null, record);
        return (ListenableFuture) Futures.immediateFuture(null);
    }

    /**
     * Sends what=15 for a record without queueing it for storage; does nothing after shutDown.
     */
    final synchronized void publishDeviceUpdate(BleDeviceRecord record) {
        if (this.running.get()) {
            sendToHandlers(15, null, record);
        }
    }

    /**
     * Fails for records already enabled; otherwise saves the record and completes once
     * AddDeviceCallback has notified handlers and started connecting.
     */
    public final ListenableFuture<Void> addDevice(final BleDeviceRecord<T> record) {
        ListenableFuture<Void> createToReturn;
        synchronized (this) {
            if (this.running.get()) {
                if (record.enabled) {
                    return (ListenableFuture) Futures.immediateFailedFuture(new RuntimeException("Device was already in toolbox!!"));
                }
                // The record is enabled and mapped before the insert finishes, so scan results and
                // getDevices see it at once.
                record.enabled = true;
                this.devicesByAddress.put(record.bleAddress, record);
                BleDeviceStore bleDeviceStore = (BleDeviceStore) this.gattHost.transport;
                SettableFuture<Long> result = SettableFuture.create();
                bleDeviceStore.handler.post(new BleDeviceStore.InsertDeviceTask(bleDeviceStore, record, result));
                // The store returns the new id as a Long, which is kept in record.type; the int
                // cast keeps only the low 32 bits.
                ListenableFuture<Void> future = result.<Void>transform(input -> {
                    record.type = (int) (long) input;
                    return null;
                }, AsyncTask.THREAD_POOL_EXECUTOR).transform(new AddDeviceCallback(this, record), AsyncTask.THREAD_POOL_EXECUTOR);
                synchronized (this) {
                    // Drops the record from this scan's pending map, so later results for its
                    // address resolve through devicesByAddress.
                    if (this.scanning.get() && this.pendingDevices != null) {
                        this.pendingDevices.remove(record.bleAddress);
                    }
                }
                return future;
            }
            createToReturn = (ListenableFuture) Futures.immediateFailedFuture(new RuntimeException("Shut down"));
        }
        return createToReturn;
    }

    /**
     * Fails for records not enabled; otherwise stops the record's tasks, unmaps it, deletes it
     * from the store, and completes after RemoveDeviceCallback sends what=16.
     */
    public final synchronized ListenableFuture<Void> removeDevice(BleDeviceRecord record) {
        if (!this.running.get()) {
            return (ListenableFuture) Futures.immediateFailedFuture(new RuntimeException("Shut down"));
        }
        if (!record.enabled) {
            return (ListenableFuture) Futures.immediateFailedFuture(new RuntimeException("Device was not in toolbox!!"));
        }
        // Queued updates are posted before the delete, so they reach the store's handler ahead of
        // it.
        cleanupPending();
        stopDeviceTasks(record);
        this.devicesByAddress.remove(record.bleAddress);
        record.enabled = false;
        BleDeviceStore bleDeviceStore = (BleDeviceStore) this.gattHost.transport;
        // Deletes by the id that addDevice stored in type; for example, type 7 deletes "7".
        String deviceId = String.valueOf(record.type);
        SettableFuture<Void> result = SettableFuture.create();
        bleDeviceStore.handler.post(new BleDeviceStore.DeleteDeviceTask(bleDeviceStore, deviceId, result));
        return result.transform(new RemoveDeviceCallback(this, record), AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts a flush to the task thread one second later, so several queueDevice calls within that
     * second are written together.
     */
    private synchronized void scheduleCleanup() {
        if (!this.removalScheduled) {
            this.taskHandler.postDelayed(this::cleanupPending, 1000L);
        }
    }

    /**
     * The update futures are not observed. The null check covers calls made before startUp or
     * after shutDown, when pendingRemovals is null.
     */
    final synchronized void cleanupPending() {
        this.removalScheduled = false;
        if (this.pendingRemovals != null) {
            for (BleDeviceRecord<T> device : this.pendingRemovals) {
                BleDeviceStore bleDeviceStore = (BleDeviceStore) this.gattHost.transport;
                SettableFuture<Void> result = SettableFuture.create();
                bleDeviceStore.handler.post(new BleDeviceStore.UpdateDeviceTask(bleDeviceStore, device, result));
            }
            this.pendingRemovals.clear();
        }
    }

    /**
     * compareAndSet lets only one caller, scan success or scan failure, clear the scan state and
     * get true back, so only one final message is sent.
     */
    private boolean resetScan() {
        if (this.scanning.compareAndSet(true, false)) {
            this.pendingDevices = null;
            this.scanTask = null;
            this.scanListeners = null;
            return true;
        }
        return false;
    }

    /**
     * A PTI code other than null or "0" is looked up in devicesByPti; otherwise the record's
     * service UUID is looked up in devicesByUuid, and either lookup may return null.
     */
    final BleConfig findAttributeType(BleDeviceRecord record) {
        if (record.ptiCode != null && !record.ptiCode.equals("0")) {
            return this.scanner.catalog.devicesByPti.get(record.ptiCode);
        }
        return this.scanner.catalog.devicesByUuid.get(record.uuidString);
    }

    /**
     * Each factory builds at most one BleDevice. buildDevice is synchronized so concurrent callers
     * receive the same instance, which carries connect, disconnect, connecting and error listeners
     * bound to this toolbox and record.
     */
    final BleDeviceRecord.DeviceFactory createDeviceFactory() {
        return new BleDeviceRecord.DeviceFactory() {
            BleDevice device = null;

            @Override
            public synchronized BleDevice buildDevice(BleDeviceRecord inputRecord) {
                if (this.device == null) {
                    BleConfig bleConfig = BleToolbox.this.findAttributeType(inputRecord);
                    BleDevice newDevice = BleToolbox.this.scanner.createDevice(BleToolbox.this.contextRef, bleConfig, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(inputRecord.bleAddress), null);
                    String address = newDevice.address;
                    newDevice.addConnectedListener(new ConnectCallback(BleToolbox.this, inputRecord, newDevice, address));
                    newDevice.addDisconnectListener(new DisconnectCallback(BleToolbox.this, inputRecord, newDevice, address));
                    newDevice.addConnectingListener(new ConnectingCallback(BleToolbox.this, newDevice, address, inputRecord));
                    ConnectErrorCallback connectErrorCallback = new ConnectErrorCallback(BleToolbox.this, newDevice, address, inputRecord);
                    newDevice.errorListeners.add(connectErrorCallback);
                    this.device = newDevice;
                }
                return this.device;
            }
        };
    }

    /**
     * Joins the running scan or starts a new one, and adds one listener for this caller. The
     * returned handle removes only that listener, and the scan is cancelled once none remain.
     * Throws when the toolbox is shut down.
     */
    @RequiresApi(api = 21)
    public final synchronized ScanHandle startScan(DeviceCallback<T> callback) {
        if (!this.running.get()) {
            throw new RuntimeException("Shut down");
        }
        beginScan();
        ScanListener scanListener = new ScanListener(callback);
        this.scanListeners.add(scanListener);
        return new ScanHandle(this.scanTask.getFuture(), scanListener, new ScanRemoverImpl(this));
    }

    @RequiresApi(api = 21)
    private synchronized void beginScan() {
        // A scan whose future is still pending is joined; if it is done but finishScan has not yet
        // reset the flag, the flag is cleared and a new scan starts.
        if (this.scanning.get()) {
            if (!this.scanTask.getFuture().isDone()) {
                return;
            }
            this.scanning.set(false);
        }
        this.pendingDevices = new HashMap<>();
        this.scanListeners = new ArrayList<>();
        // Handlers hear what=4 before the scan starts.
        sendToHandlers(4, null, null);
        this.scanTask = this.scanner.startScan(this.contextRef, new ScanResultHandler(this));
        this.scanning.set(true);
        FluentFuture<Void> future = this.scanTask.getFuture();
        // On success ToolboxStartCallback runs finishScan, which sends what=2; on any exception
        // the scan state is reset and what=5 carries the exception as its payload.
        future.transform(new ToolboxStartCallback(this), AsyncTask.THREAD_POOL_EXECUTOR).catching(Exception.class, new Function<Exception, Object>() {
            @Override 
            public Object apply(Exception e2) {
                synchronized (BleToolbox.this) {
                    // Sends the message only if this call performed the reset, so an already
                    // finished scan is not reported twice.
                    if (BleToolbox.this.resetScan()) {
                        BleToolbox.this.sendToHandlers(5, e2, null);
                    }
                }
                Log.e("BleToolbox", "ERROR WHILE SCANNING", e2);
                return null;
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null so it can serve as the Function result in ToolboxStartCallback.
     */
    final Object finishScan() {
        synchronized (this) {
            if (resetScan()) {
                sendToHandlers(2, null, null);
            }
        }
        return null;
    }

    /**
     * Connects a saved tool, and again a second after each drop, until it is removed, the toolbox
     * shuts down or the user switches it off.
     */
    final synchronized void startDeviceTasks(BleDeviceRecord<T> record) {
        ScanEntry entry = new ScanEntry();
        entry.device = record;
        // The disconnect listener posts connectDevice one second later on the task thread; it is
        // kept on the entry so stopDeviceTasks can detach it.
        entry.scanResultHandle = () -> this.taskHandler.postDelayed(() -> connectDevice(entry), 1000L);
        record.getDevice().addDisconnectListener(entry.scanResultHandle);
        this.scanEntries.add(entry);
        // The first connection attempt is made at once, under the toolbox lock.
        connectDevice(entry);
    }

    /**
     * Connects only while the toolbox runs, this exact entry is still listed, and the device's
     * disconnected flag is false; a removed entry therefore ends its reconnect loop.
     */
    private synchronized void connectDevice(ScanEntry entry) {
        BleDevice device = entry.device.getDevice();
        if (this.running.get() && this.scanEntries.contains(entry) && !device.disconnected) {
            device.connect(false);
        }
    }

    /**
     * Removes only the first entry whose device equals the record, cancels its handle if set, and
     * detaches its reconnect listener; does nothing when not running or when no entry matches.
     */
    private synchronized void stopDeviceTasks(BleDeviceRecord<T> record) {
        if (!this.running.get()) {
            return;
        }
        int i = 0;
        while (i < this.scanEntries.size() && !this.scanEntries.get(i).device.equals(record)) {
            i++;
        }
        if (i >= this.scanEntries.size()) {
            return;
        }
        ScanEntry scan = this.scanEntries.remove(i);
        if (scan.handle != null) {
            scan.handle.cancel();
        }
        if (scan.scanResultHandle != null) {
            scan.device.getDevice().removeDisconnectListener(scan.scanResultHandle);
        }
    }

    /**
     * Blocks the calling thread until the startup load finishes. A failed load, or any call after
     * shutDown, throws a RuntimeException wrapping the cause.
     */
    public final ConcurrentHashMap<String, BleDeviceRecord<T>> getDevices() {
        try {
            this.startFuture.get();
            return this.devicesByAddress;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the auto-connect state for one device: the record, an optional handle and the
     * disconnect listener that schedules reconnects.
     */
    static final class ScanEntry {
        public BleDeviceRecord device;
        public ScanHandle handle;
        public BleDevice.DisconnectListener scanResultHandle;

        private ScanEntry() {
            this.handle = null;
        }
    }

    public interface DeviceCallback<T> {
        void onDevice(BleDeviceRecord<T> bleDeviceRecord);
    }

    /**
     * Given to a startScan caller: completion is the scan's future, and cancel detaches only this
     * caller's listener through the remover.
     */
    public static final class ScanHandle {
        public final FluentFuture<Void> completion;
        private ScanListener listener;
        private ScanRemover remover;

        public ScanHandle(FluentFuture<Void> c, ScanListener l, ScanRemover r) {
            this.completion = c;
            this.listener = l;
            this.remover = r;
        }

        public final void cancel() {
            this.remover.remove(this.listener);
        }

        interface ScanRemover {
            void remove(ScanListener scanListener);
        }
    }

    /**
     * ignoreKnownDevices starts true, so ScanResultHandler skips this callback for addresses
     * already in devicesByAddress.
     */
    static final class ScanListener {
        DeviceCallback callback;
        boolean ignoreKnownDevices;

        ScanListener(DeviceCallback cb) {
            this.callback = cb;
            this.ignoreKnownDevices = true;
        }
    }

    /**
     * Sent as obj of every toolbox Message: the record involved, or null, plus an optional payload
     * such as a scan exception.
     */
    public static final class ToolboxMessage {
        public BleDeviceRecord device;
        public Object payload;
    }

}
