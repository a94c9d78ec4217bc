package unnamed;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.answers.SessionEvent;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicReference;

/*
 * Stand-ins for the crash reporter SDK's internal types (the SDK is not served here) that the app's copies of its
 * Answers classes (AnswersLifecycleCallbacks, SampledEventFilter, NoOpSessionFilter, NoOpSessionListener,
 * TapEventFileSender, SettingsHolder, AndroidLogger) name: the members they call, doing the plain work.
 */

/** Activity callbacks with empty defaults. */
abstract class ActivityLifecycleCallbacksAdapter {
    public void onActivityCreated(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }
}

interface AnswersSessionRecorder {
    void recordSessionEvent(Activity activity, SessionEvent.Type type);
}

/** Whether the app went to the background, with the pending check that decides it. */
final class BackgroundDetector {
    volatile boolean inBackground;
    boolean enabled = true;
    final AtomicReference<ScheduledFuture> backgroundFutureRef = new AtomicReference<>();
    final ScheduledExecutorService executor;

    BackgroundDetector(ScheduledExecutorService executor) {
        this.executor = executor;
    }
}

/** The delayed check: the app stayed paused, so the pending check is done. */
final class BackgroundDetectorTask implements Runnable {
    private final BackgroundDetector detector;

    BackgroundDetectorTask(BackgroundDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        detector.backgroundFutureRef.set(null);
    }
}

/** The SDK's logger type; AndroidLogger is the one it hands out. */
interface SdkLogger {
    boolean isLoggable(int level);

    void debug(String tag, String s, Throwable throwable);

    void warn(String tag, String s, Throwable throwable);

    void error(String tag, String s, Throwable throwable);

    void debugMessage(String tag, String message);

    void warnMessage(String tag, String message);

    void errorMessage(String tag, String message);

    void verbose(String tag, String message);

    void info(String tag, String message);

    void printInfo(String tag, String message);

    static SdkLogger getLogger() {
        return new AndroidLogger();
    }
}

interface EventFilter {
    boolean accept(SessionEvent event);
}

interface SessionListener {
    void onSessionStart();

    void onSessionData(SessionInfo sessionInfo, String s);

    void onSessionEvent(SessionEvent.a builder);

    void onSessionEnd();

    boolean isEnabled();

    void onFlush();
}

final class SessionInfo {
    int maxFileCount;
    int maxBatchSize;
}

final class SettingsData {
}

interface Executor {
}

interface FileStore {
}

interface FileSenderCallback {
}

/** Sends event files; subclasses name the files and may change the limits. */
abstract class FileSenderBase<T> {
    interface TimeProvider {
        long getCurrentTimeMillis();
    }

    protected final TimeProvider timeProvider = System::currentTimeMillis;

    FileSenderBase(Context context, Executor executor, FileStore fileStore, FileSenderCallback callback) {
    }

    protected abstract String generateFileName();

    protected int getMaxFileCount() {
        return 100;
    }

    protected int getMaxBatchSize() {
        return 1;
    }
}
