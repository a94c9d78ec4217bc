/*
 * Records the exit choice from the failed-Bluetooth alert as an analytics event with no
 * parameters, then ends the flow through the pairing screen's finishPairing.
 */
package unnamed;

import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class BluetoothExitListener implements View.OnClickListener {
    public BluetoothExitListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair_BluetoothFailed_Exit", null);
        activity.finishPairing();
    }

    private final BluePairingActivity activity;
}
