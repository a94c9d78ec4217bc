package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.EulaActivity;

public final class EulaAcceptListener implements View.OnClickListener {
    public EulaAcceptListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Acceptance is stored, then the screen that opened the EULA (landing, sign-in or sign-up)
        // shows again.
        new UserSession(activity).setTermsAccepted(true);
        activity.finish();
    }

    private final EulaActivity activity;
}
