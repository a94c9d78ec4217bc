/*
 * Fills in the texts of a delete confirmation dialog with the same four strings
 * DeleteConfirmTextBinder uses. The dialog's title, description and button views must exist before
 * onReady runs.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the delete confirmation dialog variant.
 */
public final class DeleteDialogTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public DeleteDialogTextBinder(MeasurementDetailActivity activity,
                                  BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.edit_delete_label));
        dialog.descView.setText(activity.getString(R.string.delete_confirmation));
        dialog.negativeButton.setText(activity.getString(R.string.cancel_dialog_button));
        // The positive button reuses the delete title string, passed through
        // MeasurementUtil.formatButtonText, while the negative button keeps the plain cancel
        // label.
        dialog.positiveButton.setText(MeasurementUtil.formatButtonText(activity.getString(R.string.edit_delete_label)));
    }
}
