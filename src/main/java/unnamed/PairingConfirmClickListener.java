/*
 * Positive button of the pairing dialog; it hands its tool and dialog to
 * BlueBaseFragment.pairTool, which only dismisses the dialog when the tool is null.
 */
package unnamed;

import android.view.View;

final class PairingConfirmClickListener implements View.OnClickListener {

    private final BleDeviceRecord tool;
    private final BottomAlertDialogFragment dialog;

    PairingConfirmClickListener(final BleDeviceRecord tool,
                                final BottomAlertDialogFragment dialog) {
        this.tool = tool;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        BlueBaseFragment.pairTool(tool, dialog);
    }
}
