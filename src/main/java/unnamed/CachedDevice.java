package unnamed;

public class CachedDevice extends BleDevice implements BleDevice.DisconnectListener {
    public volatile boolean connected2;
    private BaseSession session;
    private volatile ajn<?> pendingFuture;
    volatile ajn<Provisioning> pendingFutures;
    public Provisioning provisioning;

     public static final class Provisioning {
         public volatile byte[] uid;
         public volatile byte[] userToken;
     }

     @Override
     public final void discoverServices() {
         this.pendingFuture = null;
         this.pendingFutures = null;
         this.session = null;
     }

     protected CachedDevice() {
         super(null, null, null, null);
     }
 }
