/*
 * Fills in the texts of the dialog that asks the user to enable location permissions. The dialog's
 * title, description and button views must already exist when onReady runs.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the location-services enablement dialog.
 */
public final class EnableLocationTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public EnableLocationTextBinder(MeasurementDetailActivity activity,
                                    BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.pairing_enable_loc_permissions_title));
        dialog.descView.setText(activity.getString(R.string.pairing_enable_loc_permissions_desc));
        // The negative button shows the exit label and the positive button shows the device enable
        // label, which is the same positive text the Bluetooth dialog uses.
        dialog.negativeButton.setText(activity.getString(R.string.exit_lower_case_label));
        dialog.positiveButton.setText(activity.getString(R.string.landing_device_enable));
    }
}
