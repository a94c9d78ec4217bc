package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.util.Log;

/** A simple facade for Android logging. */
public final class Logger {

    /**
     * Starts false, so verbose() output is dropped until setDebugEnabled(true). Both flags are
     * volatile, so a change made on one thread is seen by the others.
     */
    private static volatile boolean debugEnabled;
    private static volatile boolean loggingEnabled = true;

    public static void setDebugEnabled(boolean flag) {
        debugEnabled = flag;
    }

    /**
     * Prints the supplied log at debug level, but only if debug is enabled.
     */
    public static void verbose(String msg, Object... args) {
        if (debugEnabled) {
            log(Log.DEBUG, null, msg, args);
        }
    }

    /**
     * Prints the supplied log as info.
     */
    public static void info(String msg, Object... args) {
        log(Log.INFO, null, msg, args);
    }

    /**
     * Prints the supplied log as warning.
     */
    public static void warn(String msg, Object... args) {
        log(Log.WARN, null, msg, args);
    }

    /**
     * Prints provided {@link Throwable} as error.
     */
    public static void logThrowable(Throwable err) {
        log(Log.ERROR, err, null);
    }

    /**
     * Prints the supplied log as error.
     */
    public static void error(String msg, Object... args) {
        log(Log.ERROR, null, msg, args);
    }

    private static void log(int level, Throwable throwable, String message, Object... args) {
        if (!loggingEnabled) return;

        // Formatting happens only when args are given. A message passed alone is printed as is, so
        // a literal '%' in it is not read as a format specifier.
        if (args.length > 0)
            message = String.format(message, args);

        if (throwable != null) {
            // Only logThrowable reaches here with no message, so the throwable's own message is
            // used instead.
            if (message == null) {
                message = throwable.getMessage();
            }
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(throwable));
        }
        Log.println(level, ImageLoader.TAG, message);
    }
}
