package unnamed;

import com.crashlytics.android.answers.SessionEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * A session event filter that matches start/resume/pause/stop events
 * and samples them at a configured modulus by hashing an event metadata value
 */
final class SampledEventFilter implements EventFilter {
    /**
     * Only these four session event types can ever be accepted.
     */
    static final Set<SessionEvent.Type> allowedTypes = new HashSet<SessionEvent.Type>() {{
        add(SessionEvent.Type.START);
        add(SessionEvent.Type.RESUME);
        add(SessionEvent.Type.PAUSE);
        add(SessionEvent.Type.STOP);
    }};
    final int sampleModulus;

    public SampledEventFilter(int sampleModulus) {
        this.sampleModulus = sampleModulus;
    }

    /**
     * True only for an allowed type whose metadata g is unset and whose c hash leaves a nonzero
     * remainder.
     */
    @Override
    public final boolean accept(SessionEvent event) {
        // Event type is one of the sampled types and the metadata value g is unset
        final boolean i = allowedTypes.contains(event.c) && event.a.g == null;

        // Sampled by hash modulus
        final boolean j = Math.abs(event.a.c.hashCode() % sampleModulus) != 0;

        // Example with modulus 10: hash 40 gives remainder 0 and is rejected; hash -23 gives -3,
        // abs 3, and is accepted. A modulus of 1 accepts nothing; 0 throws ArithmeticException.
        return i && j;
    }
}
