/*
 * DialogFragment whose dialog is a translucent, untitled window holding nothing but a ProgressBar.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ProgressBar;

/**
 * Full-screen spinner that the user cannot cancel; the screen that shows it dismisses it.
 */
public class FullScreenProgressDialog extends DialogFragment {

    public static FullScreenProgressDialog newInstance() {
        FullScreenProgressDialog dialog = new FullScreenProgressDialog();
        // setCancelable on the fragment applies to the dialog it creates, so neither the back key
        // nor an outside tap closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }
}
