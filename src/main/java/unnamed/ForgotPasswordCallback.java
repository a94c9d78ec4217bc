/*
 * Handles the Cognito forgot-password result for the sign-in dialog. Each handled outcome first
 * dismisses the activity's progress indicator. When forceReset is set, as after a login rejected
 * with PasswordResetRequiredException, it then shows a reset-required dialog; otherwise it shows a
 * toast saying whether the reset e-mail was sent.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.BaseActivity;

final class ForgotPasswordCallback implements ForgotPasswordHandler {

    final SignInDialogFragment fragment;
    final BaseActivity activity;
    /**
     * True when the reset was started by a failed login rather than by the user; getResetCode and
     * onFailure then show the same dialog whether the request worked or not.
     */
    final boolean forceReset;

    ForgotPasswordCallback(SignInDialogFragment fragment, BaseActivity activity, boolean forceReset) {
        this.fragment = fragment;
        this.activity = activity;
        this.forceReset = forceReset;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void getResetCode(ForgotPasswordContinuation continuation) {
        activity.dismissProgress();
        if (forceReset) {
            DualButtonDialogFragment d = DualButtonDialogFragment.withMessage(
                    fragment.getString(R.string.user_pool_force_reset_required));
            d.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.FORGOT_PASSWORD_EMAIL_SENT),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Exception exception) {
        activity.dismissProgress();
        if (forceReset) {
            DualButtonDialogFragment d = DualButtonDialogFragment.withMessage(
                    fragment.getString(R.string.user_pool_force_reset_required));
            d.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(R.string.FORGOT_PASSWORD_EMAIL_SEND_FAILED),
                    Toast.LENGTH_LONG).show();
        }
        // Logged in both modes, after the user has been shown the result.
        Log.e("{SignInDialogFragment}", "Failed to send reset email", exception);
    }
}
