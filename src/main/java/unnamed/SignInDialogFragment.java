/*
 * Shows a full-screen sign-in dialog with e-mail, password and country inputs, and in reset mode
 * turns it into a password-reset form. Text watchers and the country spinner revalidate the fields
 * into shared flags (emailValid, passwordValid, countryValid) that enable the submit button.
 * signIn sends the credentials through SMApp's requests with a LoginResponseListener, which reads
 * and changes those flags and the submitting guard. Password resets open a website for US or go to
 * requestPasswordReset, which chains a language-change request into a Cognito forgot-password
 * call. onCreateView must run before the watchers and onItemSelected, since they use the views it
 * binds.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BaseActivity;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Dialog used to prompt for user e-mail and password
 */
public final class SignInDialogFragment extends DialogFragment
        implements AdapterView.OnItemSelectedListener {

    /**
     * Read from the EXTRA_PW_RESET_MODE argument; switches the dialog between signing in and
     * requesting a password reset.
     */
    private boolean resetMode = false;
    private Button submitButton;
    private ImageButton dismissButton;
    private TextView emailLabel;
    private TextView passwordLabel;
    private TextView countryLabel;
    private Spinner countrySpinner;
    private TextView termsText;
    /**
     * Created in onCreateView, so it is null until the view exists; holds the stored country and
     * saved e-mail and is also read by LoginResponseListener.
     */
    UserSession userPrefs;
    /**
     * Set by newInstance and invoked by LoginSuccessRunnable with the e-mail after a successful
     * login.
     */
    LoginCallback callback;
    EditText emailInput;
    EditText passwordInput;
    /**
     * Validation flags shared with the watchers, onItemSelected and LoginResponseListener;
     * updateSubmitState enables submit only when all three are true.
     */
    boolean emailValid = false;
    boolean passwordValid = false;
    private boolean countryValid = false;
    /**
     * Keeps signIn from sending a second login while one is pending; set in signIn and cleared by
     * LoginResponseListener on failure.
     */
    boolean submitting = false;
    /**
     * Country code from the last spinner selection, read by EulaSpan.
     */
    String selectedCountry;

    /**
     * Callback for successful login
     */
    public interface LoginCallback {
        /**
         * Invoked for successfully loggin user in
         *
         * @param email e-mail of user signing in
         */
        void onLoginSucceeded(String email);
    }

    /**
     * Creates a new instance of {@link SignInDialogFragment}
     *
     * @param callback Callback to execute when login succeeds
     * @return A new instance of {@link SignInDialogFragment}
     */
    public static SignInDialogFragment newInstance(LoginCallback callback) {
        SignInDialogFragment result = new SignInDialogFragment();
        result.callback = callback;
        return result;
    }

    /**
     * Creates a new instance of {@link SignInDialogFragment}
     *
     * @param callback Callback to execute when login succeeds
     * @param args     Arguments to give to fragment
     * @return A new instance of {@link SignInDialogFragment}
     */
    public static SignInDialogFragment newInstanceWithArgs(LoginCallback callback, Bundle args) {
        // The arguments may carry EXTRA_PW_RESET_MODE to open the dialog in reset mode.
        SignInDialogFragment result = newInstance(callback);
        result.setArguments(args);
        return result;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with a fullscreen transparent theme, stretched to fill the window over a
        // translucent grey background; its content comes from onCreateView.
        final Dialog d = new Dialog(getContext(), R.style.AppTheme_FullscreenTransparentDialog);
        d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        d.getWindow().setBackgroundDrawableResource(R.color.sm_extra_light_gray_80);
        return d;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_sign_in, container, false);
        userPrefs = new UserSession(getActivity().getApplicationContext());

        Bundle args = getArguments();
        if (args != null) {
            resetMode = args.getBoolean("EXTRA_PW_RESET_MODE", false);
        }

        emailLabel = (TextView) view.findViewById(R.id.input_email_label);
        emailInput = (EditText) view.findViewById(R.id.input_email);
        emailInput.addTextChangedListener(new EmailWatcher());
        emailInput.setTypeface(FontCache.getOpenSansLight());

        passwordInput = (EditText) view.findViewById(R.id.input_password);
        passwordLabel = (TextView) view.findViewById(R.id.input_password_label);
        passwordInput.addTextChangedListener(new PasswordWatcher());
        passwordInput.setTypeface(FontCache.getOpenSansLight());
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Sign-in starts on the keyboard's Done action, on an IME_NULL action or on an
                // Enter key event, for example from a hardware keyboard.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL ||
                        (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    signIn();
                    return true;
                }
                return false;
            }
        });

        countryLabel = (TextView) view.findViewById(R.id.input_country_label);
        String labelText = countryLabel.getText().toString();
        // Removes the last '*' and anything after it, e.g. "Country *" becomes "Country ".
        if (labelText.lastIndexOf('*') >= 0) {
            countryLabel.setText(labelText.substring(0, labelText.lastIndexOf('*')));
        }
        List<String> countries = Arrays.asList(
                getResources().getStringArray(R.array.app_countries));
        countrySpinner = (Spinner) view.findViewById(R.id.input_country);
        countrySpinner.setOnItemSelectedListener(this);
        countrySpinner.setAdapter(new ThemedSpinnerAdapter(getActivity(), countries));

        // The initial selection is the detected country code mapped to its spinner index.
        int countryIndex = MeasurementUtil.findCountryIndex(
                MeasurementUtil.detectCountryCode());
        // (pos, false): reported at layout, when the views below exist (as setSelection(pos) on a device)
        countrySpinner.setSelection(countryIndex, false);
        submitButton = (Button) view.findViewById(R.id.landing_login_submit);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        // Disabled until the watchers or onItemSelected find the needed fields valid.
        submitButton.setEnabled(false);
        submitButton.setTypeface(FontCache.getOpenSansLight());
        dismissButton = (ImageButton) view.findViewById(R.id.signin_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("screen_name", "Sign In Overlay");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                firebaseAnalytics.logEvent("Sign_In_Exit", params);
                dismiss();
            }
        });

        // Prefill the saved e-mail
        String savedEmail = userPrefs.getSavedEmail();
        if (savedEmail != null && !savedEmail.isEmpty()) {
            // Setting the text fires EmailWatcher, which validates the saved e-mail at once.
            emailInput.setText(savedEmail);
        }

        // In reset mode password and e-mail are hidden and submit calls resetPassword instead of
        // signIn; onItemSelected shows the e-mail field again for non-domestic countries.
        if (resetMode) {
            // Hide e-mail and password fields
            passwordLabel.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            emailLabel.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            submitButton.setText(R.string.submit_label);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetPassword();
                }
            });

            // The e-mail field is the last input in reset mode, so its Done or Enter key starts
            // the reset.
            emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    if (resetMode) {
                        if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL ||
                                (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            resetPassword();
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }

        termsText = (TextView) view.findViewById(R.id.terms_text);
        termsText.setTypeface(FontCache.getOpenSansRegular());
        String termsString = getString(R.string.terms_description);
        SpannableString termsSpannable = new SpannableString(termsString);
        ClickableSpan eula = new EulaSpan(this);
        String targetString = getString(R.string.terms_and_conditions_label);
        // Each span covers the first occurrence of its label inside the terms text;
        // LinkMovementMethod below makes the spans respond to taps.
        int nTargetStart = termsString.indexOf(targetString);
        termsSpannable.setSpan(eula, nTargetStart, nTargetStart + targetString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacy = new PrivacyPolicySpan(this);
        targetString = getString(R.string.privacy_policy_word);
        nTargetStart = termsString.indexOf(targetString);
        termsSpannable.setSpan(privacy, nTargetStart, nTargetStart + targetString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(termsSpannable);
        return view;
    }

    /**
     * Update submit button state
     *
     * @return {@code True} if all fields are correct
     */
    final boolean updateSubmitState() {
        // Returns whether all three flags are true; in reset mode callers enable submit on their
        // own terms.
        boolean readyToSubmit = emailValid && passwordValid && countryValid;
        submitButton.setEnabled(readyToSubmit);
        return readyToSubmit;
    }

    /**
     * Validates input and submits the sign-in request
     */
    public final void signIn() {
        Bundle params = new Bundle();
        params.putString("screen_name", "Sign In Overlay");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
        firebaseAnalytics.logEvent("Sign_In", params);

        final BaseActivity activity = (BaseActivity) getActivity();
        UserModel user = new UserModel();
        user.userName = emailInput.getText().toString();
        user.password = passwordInput.getText().toString();
        user.country = userPrefs.getCountry();

        // Checks stop at the first invalid field, so only that field turns red and takes focus; an
        // invalid e-mail leaves passwordValid as it was, but the return below still stops on
        // emailValid.
        emailValid = validateEmail(true);
        if (emailValid)
            passwordValid = validatePassword(true);
        if (emailValid && passwordValid)
            countryValid = validateCountry(true);
        if (!emailValid || !passwordValid || !countryValid)
            return;
        // Checked after validation, so the fields are still marked while a request is pending.
        if (submitting)
            return;

        activity.showProgress();
        LoginResponseListener listener = new LoginResponseListener(this, user, activity);
        // Set only after progress is shown and the listener is built; LoginResponseListener clears
        // it on failure, and a successful login dismisses the dialog.
        submitting = true;
        // US uses the domestic login, all other countries the international one
        String rString = "" + userPrefs.getCountry();
        if ("US".equals(rString.toUpperCase())) {
            SMApp.getRequests().loginSubmitDomestic(user, listener);
        } else {
            SMApp.getRequests().loginSubmitInternational(user, listener);
        }
    }

    /**
     * Request password reset for account associated with e-mail
     *
     * @param email     E-mail made up of original e-mail + '-' + country code
     * @param forceMode Put dialog in force-mode meaning the reset is required.
     */
    void requestPasswordReset(final String email, final boolean forceMode) {
        // The forgot-password call runs whatever the language-change request returns, since both
        // branches start it the same way.
        SMApp.getRequests().submitLanguageChangeRequestForForgotPass(email, new ServiceResponseListener() {
            @Override
            public void onSuccess(Object response) {
                BaseActivity activity = (BaseActivity) getActivity();
                // email is the composed user name (entered address, "-" and country code), and
                // that is the name looked up in the user pool.
                CognitoUser user = SMApp.getRequests().getUserPool().getUser(email);
                user.forgotPasswordInBackground(new ForgotPasswordCallback(SignInDialogFragment.this, activity, forceMode));
            }

            @Override
            public void onFailure(ServiceError error) {
                BaseActivity activity = (BaseActivity) getActivity();
                CognitoUser user = SMApp.getRequests().getUserPool().getUser(email);
                user.forgotPasswordInBackground(new ForgotPasswordCallback(SignInDialogFragment.this, activity, forceMode));
            }
        });
    }

    /**
     * Validate e-mail input
     *
     * @param updateUI True if UI should be updated with appropriate error information
     * @return true if e-mail is valid
     */
    private boolean validateEmail(boolean updateUI) {
        // Trimmed before checking, so surrounding spaces do not make an address invalid; the
        // trimmed value is used only for the check.
        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            if (updateUI) {
                emailInput.setBackground(getActivity().getDrawable(
                        R.drawable.gb_shape_login_red_bottom));
                focusView(emailInput);
            }
            return false;
        } else {
            // A valid address always gets the yellow underline, even when updateUI is false; only
            // the red styling and focus depend on updateUI.
            emailInput.setBackground(getActivity().getDrawable(
                    R.drawable.gb_shape_login_yellow_bottom));
        }
        return true;
    }

    /**
     * Checks if provided E-mail is valid
     *
     * @param email E-mail to check
     * @return {@code true} if valid
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Validates password input
     *
     * @param updateUI {@code true} if UI should be updated
     * @return {@code true} if password is valid
     */
    private boolean validatePassword(boolean updateUI) {
        // Only emptiness after trimming is checked, so any non-blank password passes.
        if (passwordInput.getText().toString().trim().isEmpty()) {
            if (updateUI) {
                passwordInput.setBackground(getActivity().getDrawable(
                        R.drawable.gb_shape_login_red_bottom));
                focusView(passwordInput);
            }
            return false;
        }
        passwordInput.setBackground(getActivity().getDrawable(
                R.drawable.gb_shape_login_yellow_bottom));
        return true;
    }

    /**
     * Validates country selection
     *
     * @param updateUI If visual indicators should be changed
     * @return {@code true} if country is valid
     */
    private boolean validateCountry(boolean updateUI) {
        // A negative position means nothing is selected (AdapterView.INVALID_POSITION).
        if (countrySpinner.getSelectedItemPosition() < 0) {
            if (updateUI) {
                countrySpinner.setBackgroundResource(
                        R.drawable.gb_shape_login_red_bottom);
                focusView(countrySpinner);
            }
            return false;
        }
        countrySpinner.setBackgroundResource(
                R.drawable.gb_shape_login_yellow_bottom);
        return true;
    }

    /**
     * Focuses provided view and pans the window to keep it visible
     *
     * @param view View to focus
     */
    private void focusView(View view) {
        // Panning is set only if the view actually took focus, keeping the focused field visible
        // above the keyboard.
        if (view.requestFocus()) {
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    class EmailWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Validates e-mail and enables or disables submit button appropriately
         *
         * @param editable Unused
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Only the e-mail field shows red styling here; the other fields are rechecked
            // silently so all flags stay current.
            emailValid = validateEmail(true);
            passwordValid = validatePassword(false);
            countryValid = validateCountry(false);

            // The password is hidden in reset mode, so the button depends on the e-mail alone.
            if (resetMode) {
                submitButton.setEnabled(emailValid);
            } else {
                updateSubmitState();
            }
        }
    }

    /**
     * Validates password and enables or disables submit button appropriately
     */
    class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Mirrors EmailWatcher, but only the password field shows red styling.
            emailValid = validateEmail(false);
            passwordValid = validatePassword(true);
            countryValid = validateCountry(false);
            updateSubmitState();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i becomes a country code, stored in userPrefs (read later by signIn and
        // resetPassword) and kept in selectedCountry for EulaSpan.
        String country = MeasurementUtil.getCountryCode(i);
        userPrefs.setCountry(country);
        selectedCountry = country;

        // Runs on every selection, including the initial one set in onCreateView.
        termsText.setVisibility(View.VISIBLE);
        if (resetMode) {
            submitButton.setText(R.string.submit_label);
        } else {
            submitButton.setText(R.string.sm_landing_signin_text);
        }
        // For a country userPrefs reports as domestic, reset mode hides the e-mail field and
        // enables submit; for other countries it shows the field and lets emailValid decide.
        if (resetMode && userPrefs.isDomesticCountry()) {
            emailLabel.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            submitButton.setEnabled(true);
        } else if (resetMode) {
            emailLabel.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.VISIBLE);
            submitButton.setEnabled(emailValid);
        }
        emailValid = validateEmail(false);
        passwordValid = validatePassword(false);
        // Only the spinner gets visible red styling on a selection change.
        countryValid = validateCountry(true);
        updateSubmitState();
        // updateSubmitState needs passwordValid, which the hidden password field cannot meet in
        // reset mode, so submit is enabled again here for any position above 0 or a valid e-mail;
        // at position 0 with an invalid e-mail it stays disabled.
        if (resetMode && (i > 0 || emailValid)) {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private void resetPassword() {
        final BaseActivity activity = (BaseActivity) getActivity();
        final String email = emailInput.getText().toString();

        Bundle params = new Bundle();
        params.putString("screen_name", "Settings Screen");
        // Tags the analytics event with the upper-cased stored country.
        params.putString("country_id", userPrefs.getCountry().toUpperCase());
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
        firebaseAnalytics.logEvent("Password_reset", params);

        // US accounts reset their password on the website
        String rString = "" + userPrefs.getCountry();
        // The US check uses the same null-tolerant concatenation as signIn.
        if ("US".equals(rString.toUpperCase())) {
            ((BaseActivity) getActivity()).dismissProgress();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.toolmaker.example/en-us/my-account/forgot-password"));
            startActivity(intent);
        } else if (email.length() > 0) {
            // Progress stays shown until ForgotPasswordCallback dismisses it.
            activity.showProgress();
            emailInput.setBackground(activity.getDrawable(
                    R.drawable.gb_shape_login_yellow_bottom));

            // add country to the back
            String finaleMail = email.toLowerCase(Locale.ROOT) + "-" + userPrefs.getCountry();

            requestPasswordReset(finaleMail, false);
        } else {
            // An empty field only turns red; no request is sent.
            emailInput.setBackground(activity.getDrawable(
                    R.drawable.gb_shape_login_red_bottom));
        }
    }

}
