package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that passes the error dialog to the activity.
 */
public final class ProceedActionClickListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    public ProceedActionClickListener(BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // No activity is held here; the static dismissAccessDialog receives this dialog and
        // handles the click.
        MeasurementDetailActivity.dismissAccessDialog(dialog);
    }
}
