/*
 * Writes the pairing dialog's texts for showPairingDialog: a title, a description built from the
 * tool's alias, and the cancel string on the positive button. They are applied through
 * BlueBaseFragment.setDialogTexts, which leaves the negative button's text unchanged.
 */
package unnamed;

import com.synefen.smartmeasure.R;

final class PairingDialogTexts implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final BlueBaseFragment fragment;
    private final BottomAlertDialogFragment dialog;
    private final BleDeviceRecord tool;

    PairingDialogTexts(final BlueBaseFragment fragment,
                       final BottomAlertDialogFragment dialog,
                       final BleDeviceRecord tool) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.tool = tool;
    }


    @Override
    public final void onReady() {
        final String title = fragment.getString(R.string.pairing_dialog_title);
        // The alias from getDeviceAliasName(userLabel) is passed as a format argument to the
        // description string resource.
        final String desc = fragment.getString(R.string.pairing_dialog_text, MeasurementUtil.getDeviceAliasName(tool.userLabel));
        final String posBtnText = fragment.getString(R.string.cancel);
        BlueBaseFragment.setDialogTexts(dialog, title, desc, posBtnText);
    }
}
