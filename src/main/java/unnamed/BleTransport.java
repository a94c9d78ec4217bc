package unnamed;

/**
 * Where a BleEventHub keeps its tools.
 */
public interface BleTransport {
}
