/*
 * Shows a custom-layout alert dialog with a title, an HTML message, an optional checkbox, a
 * positive button and an optional negative button. The factory methods fill private fields, and
 * onCreateDialog reads those fields to build the view. Each button calls the matching
 * DialogButtonListener method, swallows its exceptions and closes through dismissDialog. A
 * ButtonCountdownTimer starts from onCreate only when both timeoutSeconds and messageRes are
 * positive; it rewrites the message each second and closes the dialog near the end. userDismissed
 * is shared by the buttons and the timer, so the timer does not dismiss a dialog the user already
 * closed.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

/**
 * DualButtonDialogFragment is a widget for displaying a dialog with cancel and positive buttons.
 */

public final class DualButtonDialogFragment extends DialogFragment {

    /**
     * Null unless newInstance sets it; with no listener, the buttons only close the dialog.
     */
    private DialogButtonListener listener = null;
    private String message = null;
    private String title = null;
    private String positiveText = null;
    private String negativeText= null;
    /**
     * The checkbox is shown only when this text is non-empty.
     */
    private String checkboxText;
    /**
     * Both this and messageRes must be positive for onCreate to start the countdown; messageRes is
     * a format string resource that is given the seconds left.
     */
    private int timeoutSeconds = 0;
    private int messageRes = 0;
    private ButtonCountdownTimer timer;
    /**
     * Set by either button and by the timer's last tick, so the timer dismisses at most once and
     * never after a tap.
     */
    private boolean userDismissed = false;

    /**
     * Sets only the message, so there is no listener and the fragment keeps DialogFragment's
     * default of being cancelable; the buttons just close it.
     */
    public static DualButtonDialogFragment withMessage(String message) {
        DualButtonDialogFragment dialogFragment = new DualButtonDialogFragment();
        dialogFragment.message = message;

        return dialogFragment;
    }

    public static DualButtonDialogFragment newInstance(String title, String message, DialogButtonListener listener, String positiveText) {

        DualButtonDialogFragment dialogFragment = new DualButtonDialogFragment();
        dialogFragment.listener = listener;
        dialogFragment.message = message;
        dialogFragment.title = title;
        dialogFragment.positiveText = positiveText;
        // This fragment flag is what DialogFragment applies to its dialog, so back-key and
        // outside-touch cancelling are blocked despite the builder's setCancelable(true) below.
        dialogFragment.setCancelable(false);

        return dialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The timer starts here, before any dialog exists; onTick handles that by returning while
        // getDialog() is null. Example: a timeoutSeconds of 5 gives a 5000 ms countdown that ticks
        // once a second.
        if (timeoutSeconds > 0 && messageRes > 0) {
            timer = new ButtonCountdownTimer(timeoutSeconds  * 1000);
            timer.start();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog hosts the view through setView.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_horizontal_dualbutton_layout, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(view);

        TextView textView = (TextView) view.findViewById(R.id.title);
            if (title != null && !title.isEmpty()) {
                textView.setText(title);
            }

        TextView textMessage = (TextView) view.findViewById(R.id.message);
        if (message != null && !message.isEmpty()) {
            textMessage.setText(Html.fromHtml(message));
        } else {
            // A null or empty message closes the fragment at once, but a dialog is still built and
            // returned below.
            dismissDialog();
        }

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if (null != checkboxText && !checkboxText.isEmpty()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkboxText);
        }

        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);

        // Falls back to the ok string when no text is given; the button turns red when its text
        // matches the delete label, ignoring case.
        positiveButton.setText(positiveText != null && !positiveText.isEmpty() ? positiveText: getString(R.string.ok_dialog_button));
        if (positiveButton.getText().toString().equalsIgnoreCase(getString(R.string.fp_delete_button_label))) {
            positiveButton.setTextColor(getResources().getColor(R.color.sm_error_red));
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Listener exceptions are swallowed so the dialog still closes; the activity check
                // skips the callback once the fragment is detached.
                try {
                    if (listener != null && getActivity() != null) {
                        listener.onPositive();
                    }
                } catch (Exception ex) {
                    // no nothing
                }
                // Set before dismissing so a pending timer tick does not try to dismiss again.
                userDismissed = true;
                dismissDialog();
            }
        });

        // The negative button is shown and wired only for non-blank text; whitespace-only text
        // leaves it untouched.
        if (negativeText != null && !negativeText.trim().isEmpty()) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(negativeText);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (listener != null && getActivity() != null) {
                            listener.onNegative();
                        }
                    } catch (Exception ex) {
                        // no nothing
                    }

                    userDismissed = true;
                    dismissDialog();

                }
            });
        }

        final AlertDialog alertDialog = alertDialogBuilder.create();

        return alertDialog;
    }

    /**
     * Cancels the timer first so no further tick touches a closing dialog. It then dismisses
     * allowing state loss, so this also works after the activity has saved its state. Failures in
     * either step are ignored.
     */
    public final void dismissDialog()
    {
        if (null != timer) {
            try {
                timer.cancel();
            } catch (Exception e) {
                // do nothing
            }
        }
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * Ticks every 1000 ms; onFinish does nothing, so the close happens on the tick where at most
     * one second remains.
     */
    public final class ButtonCountdownTimer extends CountDownTimer {

        public ButtonCountdownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }


        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long seconds) {

            if (getDialog() == null) {
                return;
            }

            TextView msgView = (TextView) getDialog().findViewById(R.id.message);
            // The parameter holds milliseconds left, and integer division floors it, so 1999 gives
            // 1 and takes the close branch.
            int secsInt = (int) (seconds / 1000L);
            if (secsInt <= 1) {

                try {
                    // Closes only when a listener exists and the user has not already tapped;
                    // neither listener method is called here.
                    if (listener != null && getActivity() != null && !userDismissed) {
                        if (timer != null) {
                            timer.cancel();
                        }

                        getDialog().dismiss();
                    }
                } catch (Exception ex) {
                    // no nothing
                }

                // Set even when nothing was dismissed, so later ticks skip the dismiss in this
                // branch.
                userDismissed = true;

            }

            if (null != msgView) {
                // Runs on every tick, including the closing one; messageRes must accept one
                // integer format argument.
                msgView.setText(getResources().getString(messageRes, secsInt));
            }
        }
    }
}
