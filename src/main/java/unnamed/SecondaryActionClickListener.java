package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that passes the capture cancellation dialog to the activity.
 */
public final class SecondaryActionClickListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    public SecondaryActionClickListener(BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // No activity is held here; the static dismissCancelDialog receives this dialog and
        // handles the click.
        MeasurementDetailActivity.dismissCancelDialog(dialog);
    }
}
