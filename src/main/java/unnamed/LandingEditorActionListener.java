/*
 * Starts sign-in from the keyboard when the field reports Done, a null action, or an Enter key
 * event; any other action is passed back unhandled.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.synefen.smartmeasure.activities.LandingActivity;

public final class LandingEditorActionListener implements TextView.OnEditorActionListener {
    public LandingEditorActionListener(LandingActivity signInActivity) {
        this.activity = signInActivity;
    }

    @Override
    public final boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.signIn();
            // Returning true consumes the action, while false lets the system handle it.
            return true;
        } else {
            return false;
        }
    }

    private final LandingActivity activity;
}
