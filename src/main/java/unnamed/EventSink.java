/*
 * Receives numbered events with a payload, or a default event; each call returns a boolean.
 */
package unnamed;

public interface EventSink {
    boolean handleEvent(int event, Object data);

    boolean handleDefault();
}
