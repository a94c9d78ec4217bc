/*
 * Fills in the texts of the bottom dialog that confirms deleting a measurement. It writes straight
 * into the dialog's title, description and button views, so onReady must run only once the dialog
 * has built them.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the measurement deletion confirmation dialog.
 */
public final class DeleteConfirmTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public DeleteConfirmTextBinder(MeasurementDetailActivity activity,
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
