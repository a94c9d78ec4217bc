/*
 * Message broadcaster that creates a BleDeviceStore transport, passing it this hub and the
 * application context.
 */
package unnamed;

import android.content.Context;

public final class BleEventHub extends MessageBroadcaster {

    public BleTransport transport;

    public BleEventHub(final Context applicationContext) {
        this.transport = new BleDeviceStore(this,applicationContext);
    }
}
