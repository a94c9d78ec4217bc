/*
 * Asks for coarse location permission from the pairing screen with request code 1729, and hides
 * the alert in every case.
 */
package unnamed;

import android.Manifest;
import android.os.Build;
import android.view.View;

import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class LocationPermissionListener implements View.OnClickListener {
    public LocationPermissionListener(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Runtime permission requests exist only from Android 6.0 (M) on, so on older versions the
        // click only hides the alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, 1729);
        }
        activity.alertContainer.setVisibility(View.GONE);
    }

    private final BluePairingActivity activity;
}
