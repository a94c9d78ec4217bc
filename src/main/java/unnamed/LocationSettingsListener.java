/*
 * Opens the system location settings screen with startActivityForResult under request code 1729,
 * so the return is delivered to the pairing screen's activity result.
 */
package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class LocationSettingsListener implements View.OnClickListener {
    public LocationSettingsListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1729);
    }

    private final BluePairingActivity activity;
}
