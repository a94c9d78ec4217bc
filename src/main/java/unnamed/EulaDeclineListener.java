/*
 * Declining only closes the terms screen; unlike the accept path, nothing is written to the user
 * session here.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.EulaActivity;

public final class EulaDeclineListener implements View.OnClickListener {
    public EulaDeclineListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Finishes without recording acceptance of the terms.
        activity.finish();
    }

    private final EulaActivity activity;
}
