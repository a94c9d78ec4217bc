/*
 * Receives the result of a sign-in request sent by SignInDialogFragment.signIn for the submitted
 * UserModel. A PasswordResetRequiredException cause diverts to a forced password reset. Other
 * failures log an analytics event, dismiss progress, clear the fragment's submitting flag and then
 * either mark both fields invalid or pass the error to the activity. Success logs an analytics
 * event and hands off to LoginSuccessRunnable on the UI thread.
 */
package unnamed;

import android.os.Bundle;

import com.amazonaws.services.cognitoidentityprovider.model.PasswordResetRequiredException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BaseActivity;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.utils.Types;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

final class LoginResponseListener implements ServiceResponseListener {

    final SignInDialogFragment fragment;
    final UserModel model;
    final BaseActivity activity;

    LoginResponseListener(SignInDialogFragment fragment, UserModel model, BaseActivity activity) {
        this.fragment = fragment;
        this.model = model;
        this.activity = activity;
    }

    @Override
    public void onFailure(ServiceError error) {
        // Checked first, before analytics and before progress is dismissed; progress stays shown
        // because both handlers of ForgotPasswordCallback dismiss it later.
        if (error.getDiagnosticCause() != null &&
                error.getDiagnosticCause() instanceof PasswordResetRequiredException) {
            fragment.submitting = false;
            // The reset user name is the login user name plus "-" and the stored country code,
            // e.g. "u" with "CA" gives "u-CA".
            String email = model.userName + "-" + fragment.userPrefs.getCountry();
            fragment.requestPasswordReset(email, true);
            return;
        }
        Bundle params = new Bundle();
        params.putString("screen_name", "Settings Screen");
        // The user name goes to analytics only as its md5Hex hash, not as entered.
        params.putString("user_id", MeasurementUtil.md5Hex(model.userName));
        params.putString("fail_reason_cd", error.getDiagnosticMessage());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
        firebaseAnalytics.logEvent("SignIn_failed", params);
        AppLogger.logDebug("{SignInDialogFragment}", "failure, AWS Cognito login");
        activity.dismissProgress();
        fragment.submitting = false;
        if (MeasurementUtil.isTrackingAllowed()) {
            return;
        } else if (error.getErrorType() == Types.NetworkResponseType.AUTH_ERROR
                || error.getErrorType() == Types.NetworkResponseType.SESSION_EXPIRED) {
            try {
                // This local shadows the activity field with the fragment's current activity.
                BaseActivity activity = (BaseActivity) fragment.getActivity();
                DualButtonDialogFragment incorrectLoginDialog =
                        DualButtonDialogFragment.withMessage(
                                fragment.getString(R.string.login_incorrect_info));
                incorrectLoginDialog.show(activity.getSupportFragmentManager(), "dialog");

                fragment.passwordInput.setBackground(
                        activity.getDrawable(
                                R.drawable.gb_shape_login_red_bottom));
                fragment.emailInput.setBackground(
                        activity.getDrawable(
                                R.drawable.gb_shape_login_red_bottom));
                fragment.passwordValid = false;
                fragment.emailValid = false;
                fragment.updateSubmitState();
            } catch (Exception e) {
                AppLogger.logError("{SignInDialogFragment}", "on failure error");
            }
        } else {
            // Any other error type is left to the activity's own failure handling.
            activity.onFailure(error);
        }
    }

    @Override
    public void onSuccess(Object response) {
        Bundle params = new Bundle();
        params.putString("screen_name", "Settings Screen");
        params.putString("user_id", MeasurementUtil.md5Hex(model.userName));
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
        firebaseAnalytics.logEvent("SignIn_complete", params);
        // View changes and the dialog dismissal are posted to the UI thread through runOnUiThread.
        fragment.getActivity().runOnUiThread(new LoginSuccessRunnable(this));
    }

}
