package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that passes the Bluetooth enable dialog to the activity.
 */
public final class PairingDialogClickListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    public PairingDialogClickListener(BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // No activity is held here; the static dismissLocationDialog receives this dialog and
        // handles the click.
        MeasurementDetailActivity.dismissLocationDialog(dialog);
    }
}
