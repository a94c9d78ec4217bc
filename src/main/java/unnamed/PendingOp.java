/*
 * Pairs a payload with a timestamp, which stays 0 until assigned.
 */
package unnamed;

final class PendingOp {
    Payload payload;
    long timestamp;

    public PendingOp(Payload payload_) {
        payload = payload_;
    }
}
