/*
 * On click, persists the landing settings before starting sign-in, so sign-in runs with the
 * current choices already saved.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.LandingActivity;

public final class LandingSignInListener implements View.OnClickListener {

    public LandingSignInListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.settings.persist();
        activity.signIn();
    }

    private final LandingActivity activity;
}
