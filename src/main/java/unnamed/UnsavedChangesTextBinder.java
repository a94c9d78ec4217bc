/*
 * Fills in the texts of the dialog that warns about unsaved changes. It offers discard as the
 * negative button and save, formatted by MeasurementUtil.formatButtonText, as the positive button.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the unsaved changes dialog variant.
 */
public final class UnsavedChangesTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public UnsavedChangesTextBinder(MeasurementDetailActivity activity,
                                    BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        // The title is set from the resource id directly, and TextView resolves the string itself.
        dialog.titleView.setText(R.string.dialog_sure_header);
        dialog.descView.setText(activity.getString(R.string.unsaved_changes));
        dialog.negativeButton.setText(activity.getString(R.string.btn_discard_label));
        dialog.positiveButton.setText(MeasurementUtil.formatButtonText(activity.getString(R.string.edit_save)));
    }
}
