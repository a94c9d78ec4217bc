/*
 * Offers email support from the failed-Bluetooth alert: it logs the choice, opens a chooser for a
 * send intent prefilled with the support address, and then hides the alert.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class PairingEmailSupportListener implements View.OnClickListener {
    public PairingEmailSupportListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair_BluetoothFailed_Message", null);
        // Any exception thrown while building or starting the chooser is logged and swallowed, so
        // the alert is still hidden afterward.
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.contact_us_title)));
        } catch (Exception ex) {
            AppLogger.logError("BlueBlePairing", "email intent error");
        }
        activity.alertContainer.setVisibility(View.GONE);
    }

    private final BluePairingActivity activity;
}
