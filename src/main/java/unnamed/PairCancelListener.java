/*
 * Leaves the pairing screen on cancel. When opened from coaching it first restarts the landing
 * screen as a new task; it logs a cancel event while the button shows the cancel label, and then
 * always finishes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BlueLandingActivity;
import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class PairCancelListener implements View.OnClickListener {
    public PairCancelListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.fromCoaching) {
            if (activity.accountManager != null && !activity.accountManager.isAttached()) {
                activity.accountManager.detach();
            }

            Intent intent = new Intent(activity, BlueLandingActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing back stack, so the landing
            // screen becomes the only activity in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }

        // Logging happens only while the exit button still reads the cancel label; a scanCount of
        // exactly 1 is logged as a pairing cancel, and any other count as a connect-attempt
        // cancel.
        if (activity.exitButton.getText().toString().equals(activity.getResources().getString(R.string.cancel))) {
            if (activity.scanCount == 1)
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair_Cancel", new Bundle());
            else
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Connect_Attempt_Cancel", new Bundle());
        }
        activity.finish();
    }

    private final BluePairingActivity activity;
}
