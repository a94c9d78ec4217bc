package unnamed;

import android.os.Handler;

/**
 * Holds a value and forwards default sends and events to a SaveDispatcher built around this
 * wrapper.
 */
public final class ValueWrapper extends EventBroadcaster {
    private EventSink delegate;
    private Object value;

    // Constructor
    public ValueWrapper(final Object value) {
        this.value = value;
        this.delegate = new SaveDispatcher(this);
    }

    @Override
    public final boolean sendDefault() {
        return delegate.handleDefault();
    }

    @Override
    public final boolean handleEvent(final int msg, final Object obj) {
        return delegate.handleEvent(msg, obj);
    }

    /** Posts request msg with its data to the SaveDispatcher; the reply comes back as a Message. */
    public final boolean sendRequest(final int msg, final Object obj) {
        return handleEvent(msg, obj);
    }

    public final boolean sendEvent(final int msg, final Object obj) {
        return handleEvent(msg, obj);
    }

    /** Re-reads the add-ons (request 233). */
    public final boolean refresh() {
        return sendDefault();
    }

    public final void setHandler(final Handler handler) {
        addHandler(handler);
    }

    /** A task's reply: every registered Handler gets a Message with what=msg and obj=obj. */
    public final void postResult(final int msg, final Object obj) {
        broadcast(msg, obj);
    }

    /** Nothing is queued here: every request is handed to the SaveDispatcher at once. */
    public final void processPending() {
    }
}
