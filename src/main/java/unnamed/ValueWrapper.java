package unnamed;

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
}
