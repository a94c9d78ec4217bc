/*
 * Cancel button of the photo-delete confirm. A tap dismisses the dialog, allowing state loss.
 */
package unnamed;

import android.view.View;

/**
 * Closes the photo-delete confirm and nothing else.
 */
public final class DeletePhotoCancelListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    public DeletePhotoCancelListener(BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
    }
}
