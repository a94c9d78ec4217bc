/*
 * Retries the device scan from the failed-Bluetooth alert: it logs the retry together with the
 * current scan count, hides the alert, then scans again with false passed to scanDevices.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class BluetoothRetryListener implements View.OnClickListener {
    public BluetoothRetryListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        // The count is sent as a string; a scanCount of 2, for example, is logged as "2".
        bundle.putString("count_instance", String.valueOf(activity.scanCount));
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair_BluetoothFailed_TryAgain", bundle);
        activity.alertContainer.setVisibility(View.GONE);
        activity.scanDevices(false);
    }

    private final BluePairingActivity activity;
}
