/*
 * Flips the landing terms checkbox when the attached view is clicked; a toggle that changes the
 * state also notifies the checkbox's change listener.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.LandingActivity;

public final class LandingToggleListener implements View.OnClickListener {

    public LandingToggleListener(LandingActivity landingActivity) {
        this.activity = landingActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.termsCheckBox.toggle();
    }

    private final LandingActivity activity;
}
