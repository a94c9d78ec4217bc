/*
 * Starts a pairing scan when the pair button is tapped, after logging the tap and showing
 * progress. When the screen was opened from coaching, the scan starts at once. Otherwise the
 * activity's device list is first refilled from the BLE toolbox's known devices and progress is
 * dismissed before the scan starts.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BluePairingActivity;
import com.synefen.smartmeasure.ble.BlueBLEConstants;

import java.util.ArrayList;

public final class PairButtonListener implements View.OnClickListener {
    public PairButtonListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair_PairButton", new Bundle());
        activity.showProgress();
        if (activity.fromCoaching) {
            activity.scanDevices(true);
        } else {
            activity.devices = new ArrayList<>(BlueBLEConstants.getBleToolbox().getDevices().values());
            activity.dismissProgress();
            activity.scanDevices(true);
        }
    }

    private final BluePairingActivity activity;
}
