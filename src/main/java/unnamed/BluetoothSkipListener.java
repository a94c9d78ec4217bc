/*
 * Records the skip choice from the failed-Bluetooth alert with an empty parameter bundle, then
 * ends the flow through finishPairing, the same call the exit button makes.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class BluetoothSkipListener implements View.OnClickListener {
    public BluetoothSkipListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair_BluetoothFailed_Skip", new Bundle());
        activity.finishPairing();
    }

    private final BluePairingActivity activity;
}
