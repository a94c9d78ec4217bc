/*
 * A single shared instance, hooked to the Application once by init (register makes the same call),
 * watches activity pauses and resumes on the main thread. A pause schedules the check runnable
 * PAUSE_DELAY ms later and a resume cancels it, so switching from one activity to the next never
 * counts as leaving. The background flag is volatile so it can be read off the main thread, and
 * the listener list is copy-on-write so listeners can be added or removed while being notified.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground/background tracker: the app is in the background once no activity has been resumed
 * for PAUSE_DELAY ms after the last pause. Listeners hear each change, and the first resume.
 */
public final class AnalyticsInitializer implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    static final long PAUSE_DELAY = 500;
    private static final AnalyticsInitializer instance = new AnalyticsInitializer();

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    Application application;
    private volatile boolean background = false;
    private boolean paused = false;
    private boolean seen = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Example: activity A pauses at 0 ms and B resumes at 200 ms, which cancels this
            // check. If nothing resumes by 500 ms, background turns true and the listeners hear it
            // once.
            if (paused && !background) {
                background = true;
                for (Listener l : listeners) l.onBecameBackground();
            }
        }
    };

    public static AnalyticsInitializer getInstance() {
        return instance;
    }

    public static void init(Application app) {
        // Only the first Application is kept and registered; later calls change nothing.
        if (instance.application == null) {
            instance.application = app;
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static void register(Application app) {
        init(app);
    }

    public boolean isInBackground() {
        return background;
    }

    /**
     * Each of these returns the same background flag as isInBackground.
     */
    public boolean isBusy() { return background; }
    public boolean shouldIgnoreFailures() { return background; }
    public boolean isPaused() { return background; }
    public boolean isTrackingAllowed() { return background; }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        handler.removeCallbacks(check);
        // seen makes the first resume report foreground, although background starts out false.
        if (background || !seen) {
            seen = true;
            background = false;
            for (Listener l : listeners) l.onBecameForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Removing before posting keeps at most one check pending.
        handler.removeCallbacks(check);
        handler.postDelayed(check, PAUSE_DELAY);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
