package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;
import com.synefen.smartmeasure.domain.MeasurementDetail;

/**
 * Click listener that deletes the given measurement and dismisses the dialog.
 */
public final class SaveMeasurementDismissListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final MeasurementDetail detail;
    private final BottomAlertDialogFragment dialog;

    public SaveMeasurementDismissListener(MeasurementDetailActivity activity,
                                          MeasurementDetail detail,
                                          BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.detail = detail;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Without both an API client and a project model, nothing happens and the dialog stays
        // open.
        if (activity.requestHelper != null && activity.fileModel != null) {
            // With both present, the dialog is always dismissed, but the delete runs only when the
            // project has an itemId and a detail was given.
            if (activity.fileModel.itemId != null && detail != null) {
                activity.removeSingleMeasure(detail);
            }
            dialog.dismissAllowingStateLoss();
            return;
        }
    }
}
