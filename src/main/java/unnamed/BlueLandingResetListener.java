/*
 * Returns the landing screen to its default look on click by hiding the integration frame and
 * setting the status bar back to white.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.BlueLandingActivity;

//Methods that set screen to default state
public final class BlueLandingResetListener implements View.OnClickListener {
    public BlueLandingResetListener(BlueLandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.integrationFrame.setVisibility(View.GONE);
        activity.setStatusBarColor(activity.getResources().getColor(R.color.white));
    }

    private final BlueLandingActivity activity;
}
