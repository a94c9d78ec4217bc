/*
 * Rejects every session event: accept returns false whatever it gets.
 */
package unnamed;

import com.crashlytics.android.answers.SessionEvent;

final class NoOpSessionFilter implements EventFilter {
    NoOpSessionFilter() {
    }

    @Override
    public boolean accept(SessionEvent event) {
        return false;
    }
}
