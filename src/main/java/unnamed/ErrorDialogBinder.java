/*
 * Fills an error dialog when onReady is called: a fixed error title, the caller's message as the
 * description, and an OK label on the positive button. The negative button text is left unset.
 */
package unnamed;

import com.synefen.smartmeasure.R;

final class ErrorDialogBinder implements BottomAlertDialogFragment.OnDialogReadyListener{

    final ProjectListFragment fragment;
    final BottomAlertDialogFragment dialog;
    final String message;

    @Override
    public final void onReady(){
        dialog.titleView.setText(this.fragment.getString(R.string.error_alert_label));
        dialog.descView.setText(message);
        dialog.positiveButton.setText(this.fragment.getString(R.string.ok_dialog_button));
    }

    ErrorDialogBinder(ProjectListFragment fragment, BottomAlertDialogFragment dialog,String message) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.message = message;
    }
}
