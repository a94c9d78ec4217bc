/*
 * Closes out the pairing flow through finishPairing when the dismiss view is clicked, and logs no
 * analytics event.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class PairingDismissListener implements View.OnClickListener {
    public PairingDismissListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishPairing();
    }

    private final BluePairingActivity activity;
}
