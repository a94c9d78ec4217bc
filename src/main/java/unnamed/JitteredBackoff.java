/*
 * Wraps another BackoffPolicy and scales each delay it computes by a random factor within 10
 * percent either way.
 */
package unnamed;

import java.util.Random;

final class JitteredBackoff implements BackoffPolicy {

  final BackoffPolicy delegate;

  final double jitterFactor;

  final Random random;

  public JitteredBackoff(BackoffPolicy backoff) {
      this(backoff, new Random());
  }

  private JitteredBackoff(BackoffPolicy backoff, Random random) {
    if (backoff == null) {
      throw new NullPointerException("backoff must not be null");
    }
    this.delegate = backoff;
    this.jitterFactor = 0.1;
    this.random = random;
  }

  @Override
  public long computeDelay(int attempt) {
      double minFactor = 1.0 - this.jitterFactor;
      double maxFactor = 1.0 + this.jitterFactor;
      // factor is uniform in [0.9, 1.1); a delegate delay of 1000 becomes a value from 900 to just
      // under 1100, truncated to long.
      double factor = minFactor + (maxFactor - minFactor) * this.random.nextDouble();
      return (long) (factor * this.delegate.computeDelay(attempt));
  }
}
