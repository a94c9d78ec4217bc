/*
 * Implements SessionListener with empty bodies for the session start, data, event, end and flush
 * callbacks; isEnabled returns false, and that is the only value this class returns.
 */
package unnamed;

import com.crashlytics.android.answers.SessionEvent;

/**
 * No-op {@link SessionListener}.
 */
final class NoOpSessionListener implements SessionListener {

    @Override
    public final void onSessionStart() {

    }

    @Override
    public final void onSessionData(final SessionInfo sessionInfo, final String s) {

    }

    @Override
    public final void onSessionEvent(final SessionEvent.a builder) {

    }

    @Override
    public final void onSessionEnd() {

    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void onFlush() {

    }
}
