package unnamed;

import android.view.View;

/**
 * Closes the dialog through dismissRetryDialog, allowing state loss. It does nothing else.
 */
final class DismissDialogClickListener2 implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    DismissDialogClickListener2(final BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        BlueBaseFragment.dismissRetryDialog(dialog);
    }
}
