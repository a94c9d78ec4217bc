/*
 * Shows the landing screen, where a user accepts the terms and then either goes straight to
 * measuring or opens sign-up or the sign-in overlay, and it runs sign-in and password reset from
 * that overlay. onCreate wires every view. The text watchers and the country spinner recompute the
 * emailValid, passwordValid and countryValid flags, and updateSubmitButton enables the submit
 * button only when all three are true. Each spinner selection writes a country code into the
 * shared UserSession. signIn and the reset link later read that code to choose the domestic or
 * international login call and to build the "email-country" user name. requestPasswordReset first
 * submits a language change request and then starts the user pool's forgot-password flow,
 * whichever way that request ends.
 */
package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.services.cognitoidentityprovider.model.PasswordResetRequiredException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.utils.Types;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AppLogger;
import unnamed.UserSession;
import unnamed.DualButtonDialogFragment;
import unnamed.FontCache;
import unnamed.MeasurementUtil;
import unnamed.LandingCheckedChangeListener;
import unnamed.LandingEditorActionListener;
import unnamed.LandingSignInListener;
import unnamed.LandingToggleListener;
import unnamed.SignInOverlayCloseListener;
import unnamed.ThemedSpinnerAdapter;

/**
 * Handles clicks itself only for the measure-now button and item events for the country spinner.
 * The other views get listener classes that are given this activity.
 */
public class LandingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "LandingActivity";

    private EditText emailInput, passwordInput;
    private TextView countryLabel;
    private Spinner countrySpinner;
    /**
     * The three validity flags are written by the watchers, onItemSelected and signIn, and read by
     * updateSubmitButton. loginInProgress is set just before a login request and cleared only on
     * failure paths, so a sign-in tap after a success returns early.
     */
    private boolean emailValid = false, passwordValid = false, countryValid = false, loginInProgress = false;
    public Button measureNowButton;
    private Button loginSubmitButton;
    public AppCompatCheckBox termsCheckBox;
    /**
     * Created at field initialisation with a reference to this activity; attached only to the
     * password field.
     */
    private TextView.OnEditorActionListener editorActionListener = new LandingEditorActionListener(this);
    private TextView termsOfServiceView, termsDescriptionView, passwordResetView,termsTextSignIn;
    public TextView signOptions;
    public UserSession settings;
    private ImageButton signInDismissButton;
    public RelativeLayout signInContainer;
    /**
     * Country code from the latest spinner selection; null until onItemSelected first runs. The
     * terms link compares it with "br".
     */
    String selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        settings = new UserSession(getApplicationContext());
        // A true "LOGOUT" extra opens the sign-in overlay as soon as the screen appears. Otherwise
        // the overlay keeps the layout's visibility.
        boolean logoutPresent = getIntent().getBooleanExtra("LOGOUT", false);
        signInContainer = (RelativeLayout)findViewById(R.id.signin_container);
        signInDismissButton = (ImageButton)findViewById(R.id.signin_dismiss);
        if(logoutPresent == true)
        {
            signInContainer.setVisibility(View.VISIBLE);
        }

        loginSubmitButton = (Button) findViewById(R.id.landing_login_submit);
        loginSubmitButton.setOnClickListener(new LandingSignInListener(this));
        // Starts disabled; only updateSubmitButton turns it back on, once email, password and
        // country all validate.
        loginSubmitButton.setEnabled(false);
        loginSubmitButton.setTypeface(FontCache.getOpenSansLight());

        measureNowButton = (Button) findViewById(R.id.landing_measure_now);
        measureNowButton.setOnClickListener(this);
        measureNowButton.setTypeface(FontCache.getOpenSansBold());
        termsCheckBox = (AppCompatCheckBox) findViewById(R.id.terms_check_box);
        // The measure-now button is enabled here only when the session already records accepted
        // terms. Otherwise its enabled state is what the layout declares.
        if (settings.isTermsAccepted()) {
            termsCheckBox.setChecked(true);
            measureNowButton.setEnabled(true);
        }
        findViewById(R.id.terms_check_box_container).setOnClickListener(new LandingToggleListener(this));
        termsCheckBox.setOnCheckedChangeListener(new LandingCheckedChangeListener(this));

        emailInput = (EditText) findViewById(R.id.input_email);
        emailInput.addTextChangedListener(new EmailWatcher());
        emailInput.setTypeface(FontCache.getOpenSansLight());
        passwordInput = (EditText) findViewById(R.id.input_password);
        passwordInput.addTextChangedListener(new PasswordWatcher());
        passwordInput.setTypeface(FontCache.getOpenSansLight());
        passwordInput.setOnEditorActionListener(editorActionListener);


        countryLabel = (TextView) findViewById(R.id.input_country_label);
        String defText = countryLabel.getText().toString();
        // Cuts the label at its last '*'. For example "Country*" becomes "Country", and "Country *
        // (required)" becomes "Country " with its trailing space.
        if (defText.lastIndexOf('*') >= 0) {
            countryLabel.setText(defText.substring(0, defText.lastIndexOf('*')));
        }
        // Spinner positions index into this array. onItemSelected maps a position back to a
        // country code with MeasurementUtil.getCountryCode.
        final List<String> countries = Arrays.asList(getResources().getStringArray(R.array.app_countries));
        countrySpinner = (Spinner) findViewById(R.id.input_country);
        countrySpinner.setOnItemSelectedListener(this);
        ThemedSpinnerAdapter spinnerArrayAdapter = new ThemedSpinnerAdapter(this, countries);
        countrySpinner.setAdapter(spinnerArrayAdapter);
        // Preselects the country found for the device. The spinner reports this selection through
        // onItemSelected, which stores the code in the session before any sign-in.
        int newPosition = MeasurementUtil.findCountryIndex(MeasurementUtil.detectCountryCode());
        countrySpinner.setSelection(newPosition);


        termsOfServiceView = (TextView) findViewById(R.id.txt_terms_of_service);
        termsOfServiceView.setTypeface(FontCache.getOpenSansLightAlt());
        String termsOfService = getString(R.string.terms_of_use_label);
        String separator = getString(R.string.separator);
        String privacyPolicy = getString(R.string.privacy_policy_label);
        // The raw text is the terms label, a space, the separator, a space and the privacy label.
        // The span offsets below are searched in this raw string.
        String displayText = termsOfService + " " + separator + " " + privacyPolicy;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Html.fromHtml parses any markup in the labels. The spans take their offsets from
        // displayText, so they land on the labels as long as parsing keeps the same characters.
        ssb.append(Html.fromHtml(displayText));

        ClickableSpan termsOfServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LandingActivity.this, EulaActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Keeps the paint's current colour and only adds an underline, unlike the sign-in
                // screen spans further down, which also recolour and bold.
                ds.setFlags(ds.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = "https://www.corporate-vendor.example/privacy-policy";
                // ACTION_VIEW with an http URI hands the page to whichever browser app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setFlags(ds.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        };

        // indexOf finds the first occurrence of each label, so a label that also appears earlier
        // in the text would be marked at that earlier spot.
        ssb.setSpan(termsOfServiceSpan, displayText.indexOf(termsOfService), displayText.indexOf(termsOfService) + termsOfService.length(), 33);
        ssb.setSpan(privacyPolicySpan, displayText.indexOf(privacyPolicy), displayText.indexOf(privacyPolicy) + privacyPolicy.length(), 33);

        termsOfServiceView.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfServiceView.setText(ssb, TextView.BufferType.SPANNABLE);


        termsDescriptionView = (TextView) findViewById(R.id.txt_terms_of_service_description);
        termsDescriptionView.setTypeface(FontCache.getOpenSansRegular());

        signOptions = (TextView) findViewById(R.id.sign_options);
        signOptions.setTypeface(FontCache.getOpenSansRegular());

        SpannableStringBuilder signOptionsBuilder = new SpannableStringBuilder();
        final String signOptionsString = getString(R.string.sign_up_or_sing_in);
        signOptionsBuilder.append(signOptionsString);
        // Both methods compute their offsets on the Html-parsed resource text but apply them to
        // this builder, which holds the unparsed string. The two must have the same characters at
        // the same positions.
        this.applySignUpSpan(signOptionsBuilder);
        this.applySignInSpan(signOptionsBuilder);
        signOptions.setText(signOptionsBuilder);
        signOptions.setMovementMethod(LinkMovementMethod.getInstance());

        //Forgot Password

        passwordResetView = (TextView) findViewById(R.id.password_reset);
        passwordResetView.setTypeface(FontCache.getOpenSansLight());

        SpannableString passwordResetSpannable = new SpannableString(getString(R.string.sm_landing_signin_reset));
        ClickableSpan resetSpannable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String email = emailInput.getText().toString();
                // An empty field turns the email underline red and ends here: no analytics event
                // and no request.
                if (email == null || email.length() <= 0) {
                    emailInput.setBackground(getDrawable(R.drawable.gb_shape_login_red_bottom));
                    return;
                }
                Bundle params = new Bundle();
                params.putString("screen_name", "Launch");
                params.putString("country_id", settings.getCountry().toUpperCase());
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Password_reset", params);
                emailInput.setBackground(getDrawable(R.drawable.gb_shape_login_yellow_bottom));

                // Concatenating with "" turns a null country into the text "null", so the
                // comparison is false instead of throwing. US accounts are sent to an external web
                // page, and no reset request is made.
                if ("US".equals(("" + settings.getCountry()).toUpperCase())) {
                    dismissProgress();
                    Intent slPasswordResetIntent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tools-vendor.example/en-us/my-account/forgot-password"));
                    startActivity(slPasswordResetIntent);
                    return;
                }
                showProgress();
                requestPasswordReset(email.toLowerCase(Locale.ROOT) + "-" + settings.getCountry(), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        };

        // Both strings are lowercased so the link word is found regardless of case. The offsets
        // are then applied to the original, unlowered spannable.
        String startText = getString(R.string.sm_landing_signin_reset).toLowerCase();
        String highlightText = getString(R.string.sm_landing_signin_reset_word).toLowerCase();
        int start = startText.indexOf(highlightText);
        passwordResetSpannable.setSpan(resetSpannable, start, start + highlightText.length(), 33);
        passwordResetView.setText(passwordResetSpannable);
        passwordResetView.setMovementMethod(LinkMovementMethod.getInstance());

        SignInOverlayCloseListener dismissOnClickListener = new SignInOverlayCloseListener (this);
        signInDismissButton.setOnClickListener(dismissOnClickListener);

        // setText fires EmailWatcher, so a saved address is validated at once and the flags and
        // submit button update without any typing.
        if(settings.getSavedEmail() != null && !settings.getSavedEmail().isEmpty())
        {
            emailInput.setText(settings.getSavedEmail());
        }

        termsTextSignIn =(TextView) findViewById(R.id.terms_text_signin);
        termsDescriptionView.setText(getText(R.string.terms_of_use_description));

        String fullTermsConditionsText = getString(R.string.terms_description);

        SpannableString spannableString = new SpannableString(fullTermsConditionsText);

        final String termsAndConditions = getString(R.string.terms_and_conditions_label);


        ClickableSpan termsAndConditionsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LandingActivity.this, EulaActivity.class);
                // For "br", the device language decides the extra: "pt" or "ptb" send "br_pt", and
                // any other language sends "br_en". Other countries send no language extra.
                if("br".equals(selectedCountry))
                {
                    String local = MeasurementUtil.getLanguageCode();
                    if(local.equals("pt") || local.equals("ptb"))
                    {
                        intent.putExtra("EXTRA_LANGUAGE", "br_pt");
                    }else{
                        intent.putExtra("EXTRA_LANGUAGE", "br_en");
                    }

                }
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        };

        int startIndexOfTermsAndConditions = fullTermsConditionsText.indexOf(termsAndConditions);
        spannableString.setSpan(termsAndConditionsSpan, startIndexOfTermsAndConditions, startIndexOfTermsAndConditions + termsAndConditions.length(), 33);


        final String privacyText = getString(R.string.privacy_policy_word);

        ClickableSpan privacySpanText = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LandingActivity.this, WebViewActivity.class);
                // WebViewActivity receives the privacy policy label under the "param1" extra.
                intent.putExtra("param1", getString(R.string.privacy_policy_label));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        };

        int startIndexOfLink = fullTermsConditionsText.indexOf(privacyText);
        spannableString.setSpan(privacySpanText, startIndexOfLink, startIndexOfLink + privacyText.length(), 33);

        termsTextSignIn.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextSignIn.setText(spannableString);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the EULA, whose Agree stored the acceptance.
        if (settings.isTermsAccepted()) termsCheckBox.setChecked(true);
    }

    /**
     * Finds the sign-in word in the parsed resource text, case-insensitively, and marks that range
     * in the caller's builder. A click does nothing until the terms box is checked. Then it
     * records that the landing screen was seen, shows the overlay and logs the start of sign-in.
     * updateDrawState reads the checkbox each time the text is drawn, so the link is yellow and
     * underlined when checked and gray otherwise.
     */
    public void applySignInSpan(SpannableStringBuilder spanBuilder) {
        Spanned text = Html.fromHtml(getString(R.string.sign_up_or_sing_in));

        ClickableSpan signInSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (termsCheckBox.isChecked()) {
                    settings.markLandingSeen();
                    signInContainer.setVisibility(View.VISIBLE);
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "Launch");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("SignIn_begin", bundle);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (termsCheckBox.isChecked()) {
                    ds.setColor(getResources().getColor(R.color.sm_stanley_yellow));
                    ds.setUnderlineText(true);
                } else {
                    ds.setColor(getResources().getColor(R.color.sm_inactive_gray));
                }
                ds.setTypeface(FontCache.getOpenSansBold());
                ds.setFakeBoldText(true);
            }
        };

        // Searching with both sides lowercased lets the resource use any capitalisation. The span
        // length comes from the unlowered word, which has the same length in the cases this relies
        // on.
        int start = text.toString().toLowerCase().indexOf(getString(R.string.landing_sign_in).toLowerCase());
        spanBuilder.setSpan(signInSpan, start, start + getString(R.string.landing_sign_in).length(), 33);
    }

    /**
     * Same scheme as applySignInSpan, but the sign-up word is found with lastIndexOf, so the last
     * match is used if the word appears more than once. With the terms box checked, a click opens
     * the sign-up screen with a "screen" tracking extra and logs the start of registration. With
     * the box unchecked it does nothing.
     */
    public void applySignUpSpan(SpannableStringBuilder spanBuilder) {

        Spanned text = Html.fromHtml(getString(R.string.sign_up_or_sing_in));

        ClickableSpan signUpSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (termsCheckBox.isChecked()) {
                    Intent intent = new Intent(LandingActivity.this, NewSignUpActivity.class);
                    intent.putExtra("screen", "Launch"); //tracking parameter
                    startActivity(intent);
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "Launch");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Register_begin", bundle);

                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (termsCheckBox.isChecked()) {
                    ds.setColor(getResources().getColor(R.color.md_material_blue_800));
                    ds.setUnderlineText(true);
                } else {
                    ds.setColor(getResources().getColor(R.color.sm_inactive_gray));
                }
                ds.setFakeBoldText(true);
                ds.setTypeface(FontCache.getOpenSansBold());
            }
        };

        int start = text.toString().toLowerCase().lastIndexOf(getString(R.string.landing_sign_up).toLowerCase());
        spanBuilder.setSpan(signUpSpan, start, start + getString(R.string.landing_sign_up).length(), 33);
    }

    /**
     * The email argument is the composite "email-country" user name built by the callers. Whether
     * the language change request succeeds or fails, the same forgot-password call runs with
     * identical handlers. getResetCode means the code was issued: progress is hidden, and a forced
     * reset shows a dialog while a requested one shows a "sent" toast. The continuation is not
     * kept; this screen only reports the result.
     */
    private void requestPasswordReset(final String email, final boolean forceReset) {
        SMApp.getRequests().submitLanguageChangeRequestForForgotPass(email, new ServiceResponseListener() {
            @Override
            public void onSuccess(Object result) {
                SMApp.getRequests().getUserPool().getUser(email).forgotPasswordInBackground(new ForgotPasswordHandler() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void getResetCode(ForgotPasswordContinuation continuation) {
                        LandingActivity.this.dismissProgress();
                        if (forceReset) {
                            DialogFragment newFragment =
                                    DualButtonDialogFragment.withMessage(getString(R.string.user_pool_force_reset_required));
                            newFragment.show(getSupportFragmentManager(), "dialog");
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.FORGOT_PASSWORD_EMAIL_SENT),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        LandingActivity.this.dismissProgress();
                        // The forced path comes from a sign-in rejected with
                        // PasswordResetRequiredException, and it shows the same dialog whether the
                        // reset call succeeds or fails.
                        if (forceReset) {
                            DialogFragment newFragment =
                                    DualButtonDialogFragment.withMessage(getString(R.string.user_pool_force_reset_required));
                            newFragment.show(getSupportFragmentManager(), "dialog");
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.FORGOT_PASSWORD_EMAIL_SEND_FAILED),
                                    Toast.LENGTH_LONG).show();
                        }
                        Log.e(TAG, "Failed to send reset email", exception);
                    }
                });
            }

            @Override
            public void onFailure(ServiceError error) {
                // A failed language change request is not reported to the user; the reset still
                // proceeds exactly as on success.
                SMApp.getRequests().getUserPool().getUser(email).forgotPasswordInBackground(new ForgotPasswordHandler() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void getResetCode(ForgotPasswordContinuation continuation) {
                        LandingActivity.this.dismissProgress();
                        if (forceReset) {
                            DialogFragment newFragment =
                                    DualButtonDialogFragment.withMessage(getString(R.string.user_pool_force_reset_required));
                            newFragment.show(getSupportFragmentManager(), "dialog");
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.FORGOT_PASSWORD_EMAIL_SENT),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        LandingActivity.this.dismissProgress();
                        if (forceReset) {
                            DialogFragment newFragment =
                                    DualButtonDialogFragment.withMessage(getString(R.string.user_pool_force_reset_required));
                            newFragment.show(getSupportFragmentManager(), "dialog");
                        } else {
                            Toast.makeText(LandingActivity.this, getString(R.string.FORGOT_PASSWORD_EMAIL_SEND_FAILED),
                                    Toast.LENGTH_LONG).show();
                        }
                        Log.e(TAG, "Failed to send reset email", exception);
                    }
                });
            }
        });
    }

    /**
     * Back first closes the sign-in overlay; only when the overlay is not visible does it leave
     * the screen.
     */
    public void onBackPressed() {
        if(this.signInContainer.getVisibility() == View.VISIBLE)
        {
            this.signInContainer.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Called by the submit button's listener and the password field's editor action. The order
     * matters. The event is logged, the fields are validated (moving focus to the first bad one),
     * a repeat tap is ignored while a login is pending, and only then is the request sent. Country
     * is not checked here; it is read from the session.
     */
    public void signIn() {

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Sign In Overlay");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_In", bundle);

        final UserModel user = new UserModel();
        user.userName = emailInput.getText().toString();
        user.password = passwordInput.getText().toString();
        // The session country comes from the spinner through onItemSelected. It decides both the
        // login call and, on a forced reset, the user name suffix.
        user.country = settings.getCountry();

        emailValid = validateEmail(true);
        if (emailValid) {
            // The password is validated only when the email passes, so at most one field turns red
            // and takes focus per tap. If the email fails, passwordValid keeps its previous value,
            // but the check below still returns.
            passwordValid = validatePassword(true);
        }
        if (!emailValid || !passwordValid) {
            return;
        }
        // Placed after validation, so a tap during a pending login still recolours the fields but
        // sends nothing.
        if (loginInProgress) {
            return;
        }
        showProgress();
        ServiceResponseListener listener = new ServiceResponseListener() {
            @Override
            public void onSuccess(Object result) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Launch");
                // The typed email is logged only as an MD5 hex digest, never as plain text.
                bundle.putString("user_id", MeasurementUtil.md5Hex(user.userName));
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("SignIn_complete", bundle);
                dismissProgress();
                Intent startMain = new Intent(LandingActivity.this, BlueLandingActivity.class);
                startActivity(startMain);
                settings.saveSession();
            }

            @Override
            public void onFailure(ServiceError error) {
                if (error.getDiagnosticCause() != null) {
                    // A reset-required rejection starts a forced reset for the typed email (not
                    // lowercased here), a "-" and the country. Progress stays on screen until the
                    // reset handler dismisses it.
                    if (error.getDiagnosticCause() instanceof PasswordResetRequiredException) {
                        loginInProgress = false;
                        requestPasswordReset(user.userName + "-" + settings.getCountry(), true);
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Launch");
                bundle.putString("user_id", MeasurementUtil.md5Hex(user.userName));
                bundle.putString("fail_reason_cd", error.getDiagnosticMessage());
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("SignIn_failed", bundle);

                AppLogger.logDebug(TAG, "failure, AWS Cognito login");
                dismissProgress();
                loginInProgress = false;
                // When MeasurementUtil.isTrackingAllowed() returns true, the failure ends here,
                // with progress hidden and the flag cleared, and no dialog is shown.
                if (MeasurementUtil.isTrackingAllowed()) {
                    return;
                }
                // Authentication and session-expired errors show the incorrect-info dialog and
                // mark both fields red. Clearing both flags disables submit until the user edits a
                // field again. Any exception while doing this is only logged. Every other error
                // type goes to BaseActivity's failure handling.
                if (error.getErrorType() == Types.NetworkResponseType.AUTH_ERROR ||
                        error.getErrorType() == Types.NetworkResponseType.SESSION_EXPIRED) {
                    try {
                        DialogFragment newFragment =
                                DualButtonDialogFragment.withMessage(getString(R.string.login_incorrect_info));
                        newFragment.show(getSupportFragmentManager(), "dialog");
                        passwordInput.setBackground(getDrawable(R.drawable.gb_shape_login_red_bottom));
                        emailInput.setBackground(getDrawable(R.drawable.gb_shape_login_red_bottom));
                        passwordValid = false;
                        emailValid = false;
                        updateSubmitButton();
                    } catch (Exception e) {
                        AppLogger.logError(TAG, "on failure error");
                    }
                } else {
                    LandingActivity.super.onFailure(error);
                }
            }
        };

        // Set right before the request so a second tap while waiting returns at the guard above.
        // "US" is compared case-insensitively: "us" uses the domestic call, and every other value,
        // null included, uses the international one.
        loginInProgress = true;
        if ("US".equals(("" + settings.getCountry()).toUpperCase())) {
            SMApp.getRequests().loginSubmitDomestic(user, listener);
        } else {
            SMApp.getRequests().loginSubmitInternational(user, listener);
        }
    }

    private boolean validateEmail(boolean requestFocus) {
        String strInput = emailInput.getText().toString().trim();
        if (strInput.isEmpty() || TextUtils.isEmpty(strInput) || !Patterns.EMAIL_ADDRESS.matcher(strInput).matches()) {
            if (requestFocus) {
                emailInput.setBackground(getDrawable(R.drawable.gb_shape_login_red_bottom));
                requestFocusWithKeyboard(emailInput);
            }
            return false;
        }
        emailInput.setBackground(getDrawable(R.drawable.gb_shape_login_yellow_bottom));
        return true;
    }

    /**
     * Any input that is not blank after trimming passes, so "   " fails and " x " passes. The
     * colour and focus rules are the same as in validateEmail.
     */
    private boolean validatePassword(boolean requestFocus) {
        String strInput = passwordInput.getText().toString().trim();
        if (strInput.isEmpty()) {
            if (requestFocus) {
                passwordInput.setBackground(getDrawable(R.drawable.gb_shape_login_red_bottom));
                requestFocusWithKeyboard(passwordInput);
            }
            return false;
        }
        passwordInput.setBackground(getDrawable(R.drawable.gb_shape_login_yellow_bottom));
        return true;
    }

    private boolean validateCountry(boolean requestFocus) {
        // getSelectedItemPosition returns AdapterView.INVALID_POSITION (-1) when nothing is
        // selected, which is the only failing case.
        if (countrySpinner.getSelectedItemPosition() < 0) {
            if (requestFocus) {
                countrySpinner.setBackgroundResource(R.drawable.gb_shape_login_red_bottom);
                requestFocusWithKeyboard(countrySpinner);
            }
            return false;
        }
        countrySpinner.setBackgroundResource(R.drawable.gb_shape_login_yellow_bottom);
        return true;
    }

    /**
     * Only when the view accepts focus is the window set to pan, so the focused field stays
     * visible above the soft keyboard. This does not open the keyboard itself.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Requires all three flags. A stale false in any flag keeps the button disabled until the next
     * watcher or spinner event recomputes it.
     */
    private boolean updateSubmitButton() {
        boolean status = emailValid && passwordValid && countryValid;
        loginSubmitButton.setEnabled(status);
        return status;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String country = MeasurementUtil.getCountryCode(position);
        selectedCountry = country;
        settings.setCountry(country);
        emailValid = validateEmail(false);
        passwordValid = validatePassword(false);
        countryValid = validateCountry(true);
        AppLogger.logDebug(TAG, "onItemSelected" + country);
        updateSubmitButton();
        return;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only the measure-now button is handled. It skips sign-in, records that the landing screen
     * was seen, and finishes this activity so Back does not return here.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.landing_measure_now) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Launch");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Skip_Login_Registration", bundle);
            settings.markLandingSeen();
            Intent startMain = new Intent(LandingActivity.this, BlueLandingActivity.class);
            startActivity(startMain);
            finish();
            return;
        }

    }

    /**
     * After every edit, the email is validated with focus and colouring, so it shows red until the
     * address is complete. Password and country are re-checked silently before the submit button
     * is updated.
     */
    final class EmailWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            emailValid = validateEmail(true);
            passwordValid = validatePassword(false);
            countryValid = validateCountry(false);
            updateSubmitButton();
        }
    }

    /**
     * Mirrors EmailWatcher: the edited password field is validated with focus and colouring, and
     * the email and country are re-checked silently.
     */
    final class PasswordWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            passwordValid = validatePassword(true);
            emailValid = validateEmail(false);
            countryValid = validateCountry(false);
            updateSubmitButton();
        }
    }

}
