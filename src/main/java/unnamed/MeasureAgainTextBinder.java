/*
 * Fills in the texts of the dialog that offers to add another measurement. The dialog's title,
 * description and button views must exist when onReady runs.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the continue measuring dialog.
 */
public final class MeasureAgainTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public MeasureAgainTextBinder(MeasurementDetailActivity activity,
                                  BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.dialog_title_measure_again));
        dialog.descView.setText(activity.getString(R.string.dialog_txt_add_measurement));
        dialog.negativeButton.setText(activity.getString(R.string.btn_txt_im_done));
        // The add label is lowercased, then passed through MeasurementUtil.formatButtonText for
        // the positive button.
        dialog.positiveButton.setText(MeasurementUtil.formatButtonText(activity.getString(R.string.new_plan_add_label).toLowerCase()));
    }
}
