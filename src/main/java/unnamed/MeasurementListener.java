package unnamed;

/**
 * Told by a measurement dialog when its Bluetooth button asks to look for a tool again.
 */
public interface MeasurementListener {
    void retryScan();
}
