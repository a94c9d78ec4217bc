/*
 * Click listener that closes its alert dialog through BlueBaseFragment.dismissAlertDialog;
 * showRetryDialog uses it as the contact prompt's negative button.
 */
package unnamed;

import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    CloseDialogClickListener(final BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        BlueBaseFragment.dismissAlertDialog(dialog);
    }
}
