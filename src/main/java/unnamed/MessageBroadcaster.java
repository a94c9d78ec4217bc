/*
 * Holds a list of Android Handlers and sends each one its own Message on every broadcast. Handlers
 * are never removed, and one added twice receives messages twice.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageBroadcaster {

    public final void addHandler(final Handler handler) {
        this.handlers.add(handler);
    }

    public final void broadcast(final int eventType, final int what, final Object arg1) {
        if (!this.handlers.isEmpty()) {
            for (Handler handler : this.handlers) {
                // Message.obtain maps eventType to what, the what argument to arg1, 0 to arg2 and
                // arg1 to obj.
                Message.obtain(handler, eventType, what, 0, arg1).sendToTarget();

            }
        }
    }

    private final List<Handler> handlers = new ArrayList<Handler>();
}
