/*
 * Sends SDK log calls to Android's Log, dropping any call whose priority is below one threshold
 * fixed at construction. The message-only variants pass a null throwable to the throwable-taking
 * ones.
 */
package unnamed;

import android.util.Log;

public final class AndroidLogger implements SdkLogger {
    /**
     * Minimum Android priority that gets written. There is no setter, so it never changes after
     * construction.
     */
    private int level;

    public AndroidLogger() {
        this.level = Log.DEBUG;
    }

    /**
     * The byte argument is never read. It only selects this overload, which raises the threshold
     * to INFO, so debug and verbose calls are dropped.
     */
    public AndroidLogger(byte ignored) {
        this.level = Log.INFO;
    }

    @Override
    public final boolean isLoggable(int level) {
        // Passes when the requested priority is at or above the threshold. With the default DEBUG,
        // verbose calls fail because Log.VERBOSE is lower than Log.DEBUG.
        return this.level <= level;
    }

    @Override
    public final void debug(String tag, String s, Throwable throwable) {
        if (this.isLoggable(Log.DEBUG)) {
            Log.d(tag, s, throwable);
        }
    }

    @Override
    public final void warn(String tag, String s, Throwable throwable) {
        if (this.isLoggable(Log.WARN)) {
            Log.w(tag, s, throwable);
        }
    }

    @Override
    public final void error(String tag, String s, Throwable throwable) {
        if (this.isLoggable(Log.ERROR)) {
            Log.e(tag, s, throwable);
        }
    }

    @Override
    public final void debugMessage(String tag, String message) {
        this.debug(tag, message, null);
    }

    @Override
    public final void warnMessage(String tag, String message) {
        this.warn(tag, message, null);
    }

    @Override
    public final void errorMessage(String tag, String message) {
        this.error(tag, message, null);
    }

    @Override
    public final void verbose(String tag, String message) {
        if (this.isLoggable(Log.VERBOSE)) {
            Log.v(tag, message, null);
        }
    }

    @Override
    public final void info(String tag, String message) {
        if (this.isLoggable(Log.INFO)) {
            Log.i(tag, message, null);
        }
    }

    @Override
    public final void printInfo(String tag, String message) {
        if (this.isLoggable(Log.INFO)) {
            // Unlike info, this goes through Log.println, which takes no throwable.
            Log.println(Log.INFO, tag, message);
        }
    }
}
