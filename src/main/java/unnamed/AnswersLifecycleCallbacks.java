/*
 * Forwards each activity start, resume, pause and stop to the session recorder, and uses the
 * detector's shared flag and future slot to notice the app going to the background. A pause, when
 * detection is enabled and the app is not already marked as background, sets the flag and
 * schedules the background task 5000 ms later. A resume clears the flag and cancels any pending
 * task, so a resume within those 5000 ms stops the task before it runs.
 */
package unnamed;

import android.app.Activity;

import com.crashlytics.android.answers.SessionEvent;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class AnswersLifecycleCallbacks extends ActivityLifecycleCallbacksAdapter {
    private final AnswersSessionRecorder answers;
    private final BackgroundDetector detector;

    public AnswersLifecycleCallbacks(AnswersSessionRecorder answers, BackgroundDetector detector) {
        this.answers = answers;
        this.detector = detector;
    }

    @Override
    public final void onActivityCreated(Activity activity) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        answers.recordSessionEvent(activity, SessionEvent.Type.START);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        answers.recordSessionEvent(activity, SessionEvent.Type.RESUME);
        detector.inBackground = false;
        // getAndSet(null) takes the pending task and empties the slot in one step, so the next
        // pause can schedule again; passing false lets a task that is already running finish
        // instead of interrupting it.
        ScheduledFuture pending = detector.backgroundFutureRef.getAndSet(null);
        if (pending != null) {
            pending.cancel(false);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        answers.recordSessionEvent(activity, SessionEvent.Type.PAUSE);
        // Run the background check after a delay unless the app is resumed first
        if (detector.enabled && !detector.inBackground) {
            detector.inBackground = true;
            try {
                detector.backgroundFutureRef.compareAndSet(null,
                        detector.executor.schedule(new BackgroundDetectorTask(detector), 5000L, TimeUnit.MILLISECONDS));
            } catch (RejectedExecutionException e) {
                SdkLogger.getLogger().error("Answers", "Failed to schedule background detector", e);
            }
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        answers.recordSessionEvent(activity, SessionEvent.Type.STOP);
    }
}
