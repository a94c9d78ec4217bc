package unnamed;

import android.content.Intent;
import android.view.View;

import com.synefen.smartmeasure.activities.BlueLandingActivity;
import com.synefen.smartmeasure.activities.EulaActivity;

public final class EulaAcceptListener implements View.OnClickListener {
    public EulaAcceptListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Acceptance is stored before landing starts. finish() keeps Back from returning to the
        // EULA.
        new UserSession(activity).setTermsAccepted(true);
        activity.startActivity(new Intent(activity, BlueLandingActivity.class));
        activity.finish();
    }

    private final EulaActivity activity;
}
