/*
 * Static logging helpers. Each log method ends in android.util.Log at its level, and
 * isLoggingEnabled is a separate check that none of them consults. appendToLogFile writes to a
 * file in the app's files directory and reaches the Context through AnalyticsInitializer.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.Types;

import java.io.FileWriter;

/** The app's logger: every level goes to logcat; appendToLogFile keeps a text log in the files dir. */
public final class AppLogger {
    public static final String LOG_FILE = "smartmeasure.log";

    public static boolean isLoggingEnabled(Types.AppMode mode) {
        // Any non-PROD mode logs; PROD logs only when Constants.debugLogging is set.
        return mode != Types.AppMode.PROD || Constants.debugLogging;
    }

    public static synchronized void appendToLogFile(String text) {
        Context context = AnalyticsInitializer.getInstance().application;
        // Before AnalyticsInitializer.init has run there is no Context, and the text is dropped
        // silently.
        if (context == null) return;
        // The file is opened in append mode and closed on each call. synchronized keeps concurrent
        // appends within this process from interleaving, and a failed write only produces a
        // warning in logcat.
        try (FileWriter writer = new FileWriter(new java.io.File(context.getFilesDir(), LOG_FILE), true)) {
            writer.write(text + "\n");
        } catch (Exception e) {
            Log.w("AppLogger", "log file write failed", e);
        }
    }

    /**
     * "" + msg turns a null message into the text null before it reaches Log.
     */
    public static void logDebug(String tag, String msg) { Log.d(tag, "" + msg); }
    public static void logDebug(String tag, String msg, Throwable t) { Log.d(tag, "" + msg, t); }
    public static void logError(String tag, String msg) { Log.e(tag, "" + msg); }
    public static void logError(String tag, String msg, Throwable t) { Log.e(tag, "" + msg, t); }
    public static void logWarning(String tag, String msg) { Log.w(tag, "" + msg); }
    public static void logWarning(String tag, String msg, Throwable t) { Log.w(tag, "" + msg, t); }
    public static void logWarn(String tag, String msg) { logWarning(tag, msg); }
    public static void logException(String tag, String msg) { logError(tag, msg); }
    public static void logException(String tag, String msg, Throwable t) { logError(tag, msg, t); }
    public static void debug(String tag, String msg) { logDebug(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, "" + msg); }
    public static void warn(String tag, String msg) { logWarning(tag, msg); }
    public static void warn(String tag, String msg, Throwable t) { logWarning(tag, msg, t); }
    public static void error(String tag, String msg) { logError(tag, msg); }
    public static void error(String tag, String msg, Throwable t) { logError(tag, msg, t); }
}
