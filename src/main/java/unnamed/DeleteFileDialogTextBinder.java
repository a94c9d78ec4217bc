/*
 * Fills the bottom dialog's title, description and both buttons with the delete-whole-file strings
 * once the dialog reports it is ready, reading each string through the activity.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds the texts of the dialog that confirms deleting the whole measurement file.
 */
public final class DeleteFileDialogTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public DeleteFileDialogTextBinder(MeasurementDetailActivity activity, BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.dialog_sure_header));
        dialog.descView.setText(activity.getString(R.string.delete_confirmation));
        dialog.negativeButton.setText(activity.getString(R.string.cancel_dialog_button));
        // The button reuses edit_delete_label, the string the one-measurement dialog shows as its
        // title, and only this label passes through formatButtonText.
        dialog.positiveButton.setText(MeasurementUtil.formatButtonText(activity.getString(R.string.edit_delete_label)));
    }
}
