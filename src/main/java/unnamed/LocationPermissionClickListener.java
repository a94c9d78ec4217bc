/*
 * Handles the enable button of the location prompt. The choice between two paths is fixed when the
 * listener is built, by the locationState value.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener for the location permission prompt that either opens settings or requests permissions.
 */
public final class LocationPermissionClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final int locationState;
    private final BottomAlertDialogFragment dialog;

    public LocationPermissionClickListener(MeasurementDetailActivity activity,
                                           int locationState,
                                           BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.locationState = locationState;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // When locationState is 0, the system location settings screen is opened. The activity's
        // openedLocationSettings flag is set so it can tell it launched that screen.
        if (locationState == 0) {
            activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            activity.openedLocationSettings = true;
        } else {
            // Any other value requests coarse and fine location together. The answer comes back to
            // the activity's onRequestPermissionsResult with request code 123.
            ActivityCompat.requestPermissions(activity,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"},
                    123);
        }
        // The dialog is dismissed after either path.
        dialog.dismissAllowingStateLoss();
    }
}
