package unnamed;

/**
 * Handed to the landing tool drawer and its holders; it declares no callbacks.
 */
public interface DeviceSelectionCallback {
}
