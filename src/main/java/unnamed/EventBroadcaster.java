/*
 * Base for event sources: subclasses take events directly in handleEvent, while broadcast posts
 * one Message per registered Handler, each handled later on that handler's looper thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public abstract class EventBroadcaster {
    private final List<Handler> handlers = new ArrayList<>();

    public abstract boolean handleEvent(int event, Object data);

    public boolean sendDefault() {
        return this.handleEvent(233, (Object)null);
    }

    public final void addHandler(Handler handler) {
        this.handlers.add(handler);
    }

    public final void removeHandler(Handler handler) {
        this.handlers.remove(handler);
    }

    /**
     * Each Message has what=event, arg1=arg2=0 and obj=data; a handler added twice receives it
     * twice.
     */
    public final void broadcast(int event, Object data) {
        if (!this.handlers.isEmpty()) {
            for (Handler aHandler : this.handlers) {
                Message msg = Message.obtain(aHandler, event, 0, 0, data);
                msg.sendToTarget();
            }
        }

    }
}
