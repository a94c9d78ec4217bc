/*
 * Opens the activity's name-entry dialog and then dismisses the current dialog with
 * dismissAllowingStateLoss. The name dialog is requested first, before this one closes.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that asks for a measurement name and dismisses the dialog.
 */
public final class ResetActionDismissListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public ResetActionDismissListener(MeasurementDetailActivity activity,
                                      BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.showAddNameDialog();
        dialog.dismissAllowingStateLoss();
    }
}
