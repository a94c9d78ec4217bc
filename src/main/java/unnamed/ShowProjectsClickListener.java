/*
 * Each click passes the dialog held since construction to the measurement detail screen's static
 * dismissPermissionDialog; the listener keeps no other state.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Closes the location-permission dialog.
 */
public final class ShowProjectsClickListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    public ShowProjectsClickListener(BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MeasurementDetailActivity.dismissPermissionDialog(dialog);
    }
}
