/*
 * Fills the bottom dialog's title, description and both buttons with the delete-one-measurement
 * strings when the dialog reports it is ready, reading each string through the activity.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds the texts of the dialog that confirms deleting one measurement.
 */
public final class DeleteDialogLabelBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public DeleteDialogLabelBinder(MeasurementDetailActivity activity, BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.edit_delete_label));
        dialog.descView.setText(activity.getString(R.string.delete_confirmation_message));
        dialog.negativeButton.setText(activity.getString(R.string.cancel_dialog_button));
        // Only the positive label goes through MeasurementUtil.formatButtonText; the other three
        // texts are set as the resources give them.
        dialog.positiveButton.setText(MeasurementUtil.formatButtonText(activity.getString(R.string.edit_delete_dialog_button)));
    }
}
