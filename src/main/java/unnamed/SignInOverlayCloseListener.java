/*
 * Closes the sign-in overlay on the landing screen. It first logs a "Sign_In_Exit" analytics event
 * and then sets the container to GONE, which also removes it from the layout.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.LandingActivity;

/**
 * Listener responsible for closing sign in overlay and logging dismiss action.
 */
public final class SignInOverlayCloseListener implements View.OnClickListener {

    private final LandingActivity activity;

    public SignInOverlayCloseListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Sign In Overlay");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_In_Exit", bundle);
        // View.GONE hides the overlay and frees its layout space, unlike INVISIBLE.
        activity.signInContainer.setVisibility(View.GONE);
    }
}
