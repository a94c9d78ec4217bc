/*
 * Fills the confirm-delete dialog's title, description and both button labels from the fragment's
 * string resources when onReady is called.
 */
package unnamed;

import com.synefen.smartmeasure.R;

final class DeleteDialogBinder implements BottomAlertDialogFragment.OnDialogReadyListener {
      private final ProjectListFragment fragment;
      private final BottomAlertDialogFragment dialog;

      DeleteDialogBinder(final ProjectListFragment fragment, BottomAlertDialogFragment dialog) {
         this.fragment = fragment;
         this.dialog = dialog;
      }

      @Override
      public final void onReady() {
         // The strings come from the fragment, so it must still be attached when onReady runs.
         this.dialog.titleView.setText(fragment.getString(R.string.delete_option_label));
         this.dialog.descView.setText(fragment.getString(R.string.delete_confirmation_message));
         this.dialog.negativeButton.setText(fragment.getString(R.string.cancel_dialog_button));
         this.dialog.positiveButton.setText(fragment.getString(R.string.edit_delete_label));
      }
   }
