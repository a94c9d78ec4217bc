/*
 * Finishes the activity only when finishAfterSave is true, and always dismisses the dialog. The
 * dismissal uses dismissAllowingStateLoss, so it does not fail after the activity's state has been
 * saved.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that finishes the activity based on a flag and dismisses the dialog.
 */
public final class FinishOnDismissListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public FinishOnDismissListener(MeasurementDetailActivity activity,
                                   BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (activity.finishAfterSave) {
            activity.finish();
        }
        dialog.dismissAllowingStateLoss();
    }
}
