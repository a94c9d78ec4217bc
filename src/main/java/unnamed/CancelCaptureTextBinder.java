/*
 * Fills in the texts of the bottom dialog that asks whether to cancel a BLE capture. The activity
 * supplies the strings and the dialog supplies its views, so onReady must run only after the
 * dialog has built titleView, descView and both buttons.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the BLE capture cancellation dialog.
 */
public final class CancelCaptureTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public CancelCaptureTextBinder(MeasurementDetailActivity activity,
                                   BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.dialog_sure_header));
        dialog.descView.setText(activity.getString(R.string.ble_cancel_capture_msg));
        // The capture label is lowercased before MeasurementUtil.formatButtonText is applied, so
        // the positive button gets the formatted lowercase form.
        dialog.positiveButton.setText(MeasurementUtil.formatButtonText(activity.getString(R.string.btn_ble_capture_label).toLowerCase()));
        dialog.negativeButton.setText(activity.getString(R.string.btn_discard_label));
    }
}
