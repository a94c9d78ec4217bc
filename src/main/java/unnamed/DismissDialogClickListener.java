/*
 * A click listener that closes the given bottom alert dialog by handing it to
 * BlueBaseFragment.dismissRetryDialog.
 */
package unnamed;

import android.view.View;

public final class DismissDialogClickListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    public DismissDialogClickListener(final BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        BlueBaseFragment.dismissRetryDialog(dialog);
    }
}
