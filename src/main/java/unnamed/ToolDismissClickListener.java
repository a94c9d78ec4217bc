/*
 * Handles the pairing alert's button: sets BlueBaseFragment.pairingSuccess to true, disconnects
 * the record's device when a record is given, then dismisses the alert with state loss allowed. A
 * null record skips the disconnect.
 */
package unnamed;

import android.view.View;

final class ToolDismissClickListener implements View.OnClickListener {
    final BaseDialogFragment dialog;
    final BleDeviceRecord item;
    final BottomAlertDialogFragment alertDialog;

    ToolDismissClickListener(BaseDialogFragment dialog, BleDeviceRecord item, BottomAlertDialogFragment alertDialog)
    {
        this.dialog = dialog;
        this.item = item;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        BlueBaseFragment.pairingSuccess = true;
        if (item == null) {
            alertDialog.dismissAllowingStateLoss();
        } else {
            BleDevice blueToolDevice = item.getDevice();
            blueToolDevice.disconnect();
            alertDialog.dismissAllowingStateLoss();
        }
    }
}
