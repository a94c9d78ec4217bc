/*
 * Click handler for the dialog's confirm button. It runs the same checks as the keyboard Done path
 * in AddItemDialog. Empty text marks the underline red and leaves the dialog open. Otherwise save
 * is called, and the dialog closes unless save returns false.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import com.synefen.smartmeasure.R;

final class ConfirmClickListener implements View.OnClickListener {
    private final AddItemDialog aid;
    private final LinearLayout inputContainer;
    private final View v;

    @Override
    public final void onClick(View v) {
        // The stored inflated layout, not the clicked button, is what gets passed to save.
        View view = this.v;
        // Any exception, including one from save or dismiss, is logged and leaves the dialog as
        // it is.
        try {
            String newNameString = aid.nameInput.getText().toString();
            if (newNameString == null || newNameString.isEmpty()) {
                if (inputContainer != null) {
                    inputContainer.setBackground(
                            aid.getActivity().getApplicationContext().getDrawable(R.drawable.gb_shape_login_red_bottom));
                }
                return;
            }
            // When listener or activity is null, saving is skipped and the dialog still closes.
            if (aid.listener != null && aid.getActivity() != null) {
                boolean success = aid.listener.save(view, aid.getActivity(), aid.project);
                if (!success) {
                    return;
                }
            }
            aid.nameInput.setCursorVisible(false);
            // Uses dismiss, unlike the keyboard path's dismissAllowingStateLoss.
            aid.dismiss();
        } catch (Exception e) {
            AppLogger.logError("ConfirmClickListener", "Confirm failed", e);
        }
    }

    ConfirmClickListener(AddItemDialog aid, LinearLayout inputContainer, View v) {
        this.aid = aid;
        this.inputContainer = inputContainer;
        this.v = v;
    }
}
