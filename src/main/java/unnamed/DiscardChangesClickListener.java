/*
 * Handles the discard button of an unsaved-changes dialog. Depending on the activity's
 * finishAfterSave flag, it either closes the screen or drops pending edits and reloads.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener for discarding changes and closing the activity/refetching data.
 */
public final class DiscardChangesClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public DiscardChangesClickListener(MeasurementDetailActivity activity,
                                       BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // When the flag is false, the pending measures are cleared before fetchMeasure runs, so
        // the reload is not mixed with discarded edits.
        if (activity.finishAfterSave) {
            activity.finish();
        } else {
            activity.pendingMeasures.clear();
            activity.fetchMeasure();
        }
        // The dialog is dismissed in both branches. dismissAllowingStateLoss still works after the
        // activity has saved its state.
        dialog.dismissAllowingStateLoss();
    }
}
