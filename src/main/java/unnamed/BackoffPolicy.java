package unnamed;

/**
 * Delay before the given attempt, in milliseconds.
 */
interface BackoffPolicy {
    long computeDelay(int attempt);
}
