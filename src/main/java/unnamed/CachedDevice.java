/*
 * BleDevice subclass that also keeps provisioning state and pending futures, and acts as its own
 * disconnect listener. onDisconnect clears the pending futures and the session, while the
 * provisioned flag and provisioning data are kept. Provisioning holds the uid and user-token bytes
 * that BleDeviceStore stores as blobs.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.google.common.util.concurrent.FluentFuture;

import java.lang.ref.WeakReference;

public class CachedDevice extends BleDevice implements BleDevice.DisconnectListener {
    public volatile boolean provisioned;
    private BaseSession session;
    private volatile FluentFuture<?> pendingFuture;
    volatile FluentFuture<Provisioning> pendingFutures;
    public Provisioning provisioning;

     public static final class Provisioning {
         public volatile byte[] uid;
         public volatile byte[] userToken;
     }

     @Override
     public final void onDisconnect() {
         this.pendingFuture = null;
         this.pendingFutures = null;
         this.session = null;
     }

     public CachedDevice(WeakReference<Context> context, BleConfig config, BluetoothDevice device, String name) {
         super(context, config, device, name);
     }
 }
