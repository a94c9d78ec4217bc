/*
 * Fills in the texts of the dialog that asks the user to turn Bluetooth on. The dialog's title,
 * description and button views must already exist when onReady runs.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the Bluetooth enable request dialog.
 */
public final class EnableBluetoothTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public EnableBluetoothTextBinder(MeasurementDetailActivity activity,
                                     BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.pairing_enable_bt_title));
        dialog.descView.setText(activity.getString(R.string.pairing_enable_bt_desc));
        // The negative button reuses the skip label from the login screen, and the positive button
        // gets the device enable label.
        dialog.negativeButton.setText(activity.getString(R.string.login_skip_button));
        dialog.positiveButton.setText(activity.getString(R.string.landing_device_enable));
    }
}
