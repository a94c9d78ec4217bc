/*
 * Closes the activity without checking any flag, then dismisses the dialog with
 * dismissAllowingStateLoss. This keeps the dismissal from failing once the activity has saved its
 * state.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that finishes the activity and dismisses the dialog.
 */
public final class FinishAndDismissClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public FinishAndDismissClickListener(MeasurementDetailActivity activity,
                                         BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        dialog.dismissAllowingStateLoss();
    }
}
