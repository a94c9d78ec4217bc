/*
 * Fills a bottom alert's texts once its views exist: the pairing title, a pairing message
 * formatted with the alias from the device's user label, and cancel on the positive button. It
 * relies on being called from the alert's onCreateDialog, after the views are bound.
 */
package unnamed;

import com.synefen.smartmeasure.R;

final class PairingDialogReadyListener implements BottomAlertDialogFragment.OnDialogReadyListener {
    final BaseDialogFragment dialog;
    final BottomAlertDialogFragment alertDialog;
    final BleDeviceRecord item;
    PairingDialogReadyListener(BaseDialogFragment dialog, BottomAlertDialogFragment alertDialog, BleDeviceRecord item)
    {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
        this.item = item;
    }

    @Override
    public void onReady() {
        alertDialog.titleView.setText(dialog.getString(R.string.pairing_dialog_title));
        alertDialog.descView.setText(dialog.getString(R.string.pairing_dialog_text, MeasurementUtil.getDeviceAliasName(item.userLabel)));
        alertDialog.positiveButton.setText(dialog.getString(R.string.cancel));
    }
}
