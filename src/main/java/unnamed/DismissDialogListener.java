/*
 * Closes its dialog with state loss allowed. It logs no analytics event, requests no refresh and
 * never reads the stored fragment.
 */
package unnamed;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener{
    final ProjectListFragment fragment;
    final BottomAlertDialogFragment dialog;

    DismissDialogListener(ProjectListFragment fragment, BottomAlertDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
