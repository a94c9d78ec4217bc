/*
 * Runnable that starts the landing activity from the sign-up activity captured at construction,
 * then finishes that activity.
 */
package unnamed;

import android.content.Intent;

import com.synefen.smartmeasure.activities.BlueLandingActivity;
import com.synefen.smartmeasure.activities.NewSignUpActivity;

/**
 * After sign-up: opens home as the only screen and closes sign-up.
 */
public final class NavigateToLandingRunnable implements Runnable {
    private final NewSignUpActivity activity;

    public NavigateToLandingRunnable(NewSignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, BlueLandingActivity.class);
        // With NEW_TASK, CLEAR_TASK removes every activity already in the task before the landing
        // activity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
