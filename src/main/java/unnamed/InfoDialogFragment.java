/*
 * Shows an undimmed info dialog pinned near the top-left of the screen, with an optional title and
 * an HTML message. Touching outside or pressing back closes it. When timeoutSeconds is positive,
 * an AutoDismissTimer started in onCreate closes it after that many seconds. Both the timer and a
 * missing message go through dismissDialog, which stops the timer and dismisses allowing state
 * loss.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

/**
 * InfoDialogFragment is a widget for displaying a dismissable info dialog.
 */

public final class InfoDialogFragment extends DialogFragment {

    private String message = null;
    private String title = null;
    private int timeoutSeconds = 0;
    private int extraSeconds = 0;
    private boolean dismissed = false;
    private AutoDismissTimer timer;

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero dim keeps the screen behind fully visible; with TOP|LEFT gravity, y is a pixel
        // offset down from the top.
        params.dimAmount = 0f;
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        params.y = 120;
        window.setAttributes(params);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The timer counts from fragment creation, not from when the dialog appears; 5 seconds
        // gives a 5000 ms countdown.
        if (timeoutSeconds > 0) {
            timer = new AutoDismissTimer(timeoutSeconds  * 1000);
            timer.start();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(true);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info_layout, null);
        alertDialogBuilder.setView(view);

        final TextView textView = (TextView) view.findViewById(R.id.title);
        if (title != null && !title.isEmpty()) {
            textView.setText(title);
        }

        final TextView textMessage = (TextView) view.findViewById(R.id.message);
        // Only null closes the dialog; an empty string is shown as empty text.
        if (null == message) {
            dismissDialog();
        } else {
            textMessage.setText(Html.fromHtml(message));
        }

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    /**
     * Cancels the timer so onFinish cannot run later, then dismisses allowing state loss so the
     * call also works after state is saved; failures in either step are ignored.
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
            // do nothing
        }
    }

    /**
     * Ticks once a second without acting; the close happens in onFinish after the full time has
     * passed.
     */
    public final class AutoDismissTimer extends CountDownTimer {

        public AutoDismissTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long seconds) {

        }

        @Override
        public void onFinish() {
            dismissDialog();
        }
    }
}
