/*
 * Launches the system prompt to turn Bluetooth on and then dismisses the dialog. The user's answer
 * reaches the activity's onActivityResult under request code 10.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that prompts for Bluetooth enablement.
 */
public final class RequestBluetoothEnableClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public RequestBluetoothEnableClickListener(MeasurementDetailActivity activity,
                                               BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 10);
        // The dialog is dismissed right after the prompt is launched, without waiting for the
        // user's answer.
        dialog.dismissAllowingStateLoss();
    }
}
