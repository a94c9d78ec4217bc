package unnamed;

/**
 * Bytes waiting to be sent to a tool.
 */
final class Payload {
    byte[] value;
}
