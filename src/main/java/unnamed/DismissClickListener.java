/*
 * Cancel handler for the single-project delete dialog: it logs the cancel event and dismisses
 * through the fragment's static helper.
 */
package unnamed;

import android.view.View;

final class DismissClickListener implements View.OnClickListener{

     private final BottomAlertDialogFragment dialog;

    DismissClickListener( BottomAlertDialogFragment dialog) {
         this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ProjectListFragment.logDeleteCancel(this.dialog);
    }
}
