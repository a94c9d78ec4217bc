/*
 * Runs a six-page sign-up wizard in a ViewPager and submits the collected account to a backend.
 * Each page's fragment reports input through the SignupListener callbacks, which store the value
 * in a field and pass the page's invalid flag to the adapter, while navigateToStep moves the
 * adapter state and the pager forward. The country choice decides the flow: onNameChanged sets
 * isDomestic and isBrazil and reshapes the pages and indicator, and onAccept then either registers
 * with the backend and logs in domestically, or registers through Cognito and logs in
 * internationally. Steps, back moves, closing and submit results are logged to Firebase Analytics.
 */
package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.utils.Types;
import com.synefen.smartmeasure.utils.customviews.ViewPagerIndicator;
import com.synefen.smartmeasure.utils.network.SMRequests;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.AppLogger;
import unnamed.UserSession;
import unnamed.CalculationPagerAdapter;
import unnamed.CountryFragment;
import unnamed.EmailFragment;
import unnamed.FontCache;
import unnamed.MeasurementUtil;
import unnamed.NameFragment;
import unnamed.NavigateToLandingRunnable;
import unnamed.SignupListener;
import unnamed.SignupPasswordFragment;
import unnamed.SignupSubmitFragment;
import unnamed.SignupZipFragment;
import unnamed.TermsFragment;

/**
 * Serves as page-change listener, as click listener for the close button and its exit alert, and
 * as the callback target for the wizard fragments.
 */
public class NewSignUpActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, SignupListener {
    private ViewPager viewPager;
    private CalculationPagerAdapter pagerAdapter;
    /**
     * False until onNameChanged first runs; it chooses the registration path in onAccept and the
     * number of indicator dots.
     */
    public boolean isDomestic;
    private ViewPagerIndicator pagerIndicator;
    public String country;
    public FrameLayout progressLayer;
    private FrameLayout exitAlertBackground;
    private ImageButton dismissButton;
    private Button exitButton, continueButton;

    public Fragment currentFragment;
    /**
     * -1 means no page has been selected yet, so the first onPageSelected call can never count as
     * a backward move.
     */
    private int currentPosition = -1;

    /**
     * Form values filled in by the change callbacks and read when onAccept builds the UserModel.
     */
    private String userName;
    private String password;
    private String firstName;
    private String lastName;
    private String zip;
    /**
     * When true, a successful sign-up returns the email to the caller as the activity result
     * instead of opening the landing screen.
     */
    private boolean requestSignUp;
    private String screen;

    UserSession session = null;
    /**
     * First code from the app_country_codes entry of the chosen country; onOpenTerms compares it
     * with "br".
     */
    private String countryCode;
    private boolean isBrazil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        requestSignUp = intent.getBooleanExtra("EXTRA_REQUEST_SIGN_UP", false);
        screen = intent.getStringExtra("screen");

        session = new UserSession(getApplicationContext());
        setContentView(R.layout.activity_new_signup);
        viewPager = (ViewPager) findViewById(R.id.signup_pager);
        dismissButton = (ImageButton) findViewById(R.id.signup_dismiss);
        pagerIndicator = (ViewPagerIndicator) findViewById(R.id.signup_pager_indicator_circle);
        progressLayer = (FrameLayout) findViewById(R.id.signup_progress_layer);
        exitAlertBackground = (FrameLayout) findViewById(R.id.signup_exit_alert_background);
        exitButton = (Button) findViewById(R.id.signup_alert_exit_btn);
        continueButton = (Button) findViewById(R.id.signup_alert_continue_btn);

        TextView alertMessage = (TextView) findViewById(R.id.signup_alert_exit_title);
        alertMessage.setTypeface(FontCache.getOpenSansBold());
        // This local TextView is the same view as the exitButton field, so the click listener
        // below lands on that button.
        TextView exitButton = (TextView) findViewById(R.id.signup_alert_exit_btn);
        exitButton.setTypeface(FontCache.getOpenSansBold());

        dismissButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        pagerAdapter = new CalculationPagerAdapter(getSupportFragmentManager(), this, viewPager);
        // A limit of six keeps every one of the six pages alive, so no page is torn down while
        // paging back and forth.
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // currentFragment follows the adapter item of the selected page; onClick checks its type
        // to name the screen in the close event.
        currentFragment = pagerAdapter.getItem(0);
        pagerIndicator.setIndicatorCount(6);
        pagerIndicator.setCurrentIndex(0, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pagerIndicator.setCurrentIndex(position, false);

        currentFragment = pagerAdapter.getItem(position);

        // A lower position means the user went back, and the event names the page being left;
        // moving from 3 to 2 logs "Screen 4 - Password(country)". Leaving page 4 or 5 both report
        // the Submit screen.
        if (position < currentPosition) {
            Bundle bundle = new Bundle();
            switch (currentPosition) {
                case 1:
                    bundle.putString("screen_name", "Screen 2 - Name(" + country + ")");
                    break;
                case 2:
                    bundle.putString("screen_name", "Screen 3 - Email(" + country + ")");
                    break;
                case 3:
                    bundle.putString("screen_name", "Screen 4 - Password(" + country + ")");
                    break;
                case 4:
                case 5:
                    bundle.putString("screen_name", "Screen 5 - Submit(" + country + ")");
            }
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Previous", bundle);
        }

        // Updated on every selection so the next call can tell direction.
        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        SMApp.setSessionToken(NewSignUpActivity.class.getName());
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Exit and continue events keep this default name; only the dismiss branch replaces it
        // with the current screen.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Sign Up Flow");



        switch (v.getId()) {
            case R.id.signup_dismiss:
                if (currentFragment instanceof CountryFragment) {
                    bundle.putString("screen_name", "Screen 1 - Country(" + country + ")");
                } else if (currentFragment instanceof NameFragment) {
                    bundle.putString("screen_name", "Screen 2 - Name(" + country + ")");
                } else if (currentFragment instanceof EmailFragment) {
                    bundle.putString("screen_name", "Screen 3 - Email(" + country + ")");
                } else if (currentFragment instanceof SignupPasswordFragment) {
                    bundle.putString("screen_name", "Screen 4 - Password(" + country + ")");
                } else if (currentFragment instanceof SignupZipFragment) {
                    bundle.putString("screen_name", "Screen 5 - Zip Code(" + country + ")");
                } else if (currentFragment instanceof SignupSubmitFragment || currentFragment instanceof TermsFragment) {
                    bundle.putString("screen_name", "Screen 5 - Submit(" + country + ")");
                }
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Close", bundle);
                // The close button only shows the confirmation overlay; the activity finishes only
                // when exit is pressed inside it, and continue hides the overlay again.
                exitAlertBackground.setVisibility(View.VISIBLE);
                break;
            case R.id.signup_alert_exit_btn:
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Exit", bundle);
                finish();
                break;
            case R.id.signup_alert_continue_btn:
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Continue", bundle);
                exitAlertBackground.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Moves forward from step fragmentPos: the adapter state becomes fragmentPos + 2 and the pager
     * shows page fragmentPos + 1, so step 1 sets state 3 and shows page 2, with !isDomestic and
     * isBrazil passed each time. The event names the step being left. Values outside 0 to 4 change
     * nothing but still log "Sign_Up_Flow_Next" with an empty bundle.
     */
    @Override
    public final void navigateToStep(int fragmentPos) {

        AppLogger.logDebug(TAG, "fragmentPos " + fragmentPos);

        Bundle bundle = new Bundle();

        switch (fragmentPos) {
            case 0:
                bundle.putString("screen_name", "Screen 1 - Country(" + country + ")");
                pagerAdapter.setState(2, !isDomestic, isBrazil);
                viewPager.setCurrentItem(1);
                break;
            case 1:
                bundle.putString("screen_name", "Screen 2 - Name(" + country + ")");
                pagerAdapter.setState(3, !isDomestic, isBrazil);
                viewPager.setCurrentItem(2);
                break;
            case 2:
                bundle.putString("screen_name", "Screen 3 - Email(" + country + ")");
                pagerAdapter.setState(4, !isDomestic, isBrazil);
                viewPager.setCurrentItem(3);
                break;
            case 3:
                bundle.putString("screen_name", "Screen 4 - Password(" + country + ")");
                pagerAdapter.setState(5, !isDomestic, isBrazil);
                viewPager.setCurrentItem(4);
                break;
            case 4:
                bundle.putString("screen_name", "Screen 5 - Zip Code(" + country + ")");
                pagerAdapter.setState(6, !isDomestic, isBrazil);
                viewPager.setCurrentItem(5);
                break;
        }

        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Next", bundle);
    }


    /**
     * Handles the country choice from the first page and reshapes the wizard for that region.
     */
    @Override
    public final void onNameChanged(String country, boolean back) {
        this.country = country;

        String[] countryNames = getResources().getStringArray(R.array.app_countries);
        List<String> countryNamesList = Arrays.asList(countryNames);
        // The country name is found in app_countries and the same index picks the entry in
        // app_country_codes; a null country searches for "us". A name not in the list gives index
        // -1 and falls back to "us,usa".
        int index = countryNamesList.indexOf(country != null ? country : "us");

        String[] countryCodes = getResources().getStringArray(R.array.app_country_codes);
        List<String> countryCodesList = Arrays.asList(countryCodes);
        String countryCodeString = index >= 0 ? countryCodesList.get(index) : "us,usa";

        // Only the first comma-separated part is kept, so "us,usa" yields the code "us".
        String countryCodeArr[] = countryCodeString.split(",");
        // Caps the page count at 5: an adapter reporting 6 or more gives 5, one reporting 4 keeps
        // 4.
        int pageLimit = pagerAdapter.getCount() >= 6 ? 5 : pagerAdapter.getCount();

        countryCode = countryCodeArr[0];
        boolean isDomestic = false;

        // A null country counts as domestic; otherwise only the code "us" does, compared without
        // case.
        if (country != null) {
            isDomestic = countryCodeArr[0].equalsIgnoreCase("us");
        } else {
            isDomestic = true;
        }

        boolean isBrazil = countryCode.equalsIgnoreCase("br");

        // Pages are reshaped only when the domestic or Brazil flag flips; the zip is cleared then,
        // so a zip typed under the previous region is not submitted.
        if (isDomestic != this.isDomestic || isBrazil != this.isBrazil) {
            zip = null;
            // Rebuild the pages when the country switches between domestic, international and Brazil
            boolean isInternational = !isDomestic;
            boolean countChanged = pagerAdapter.pageCount != pageLimit;
            boolean regionChanged = pagerAdapter.isInternational != isInternational || pagerAdapter.isBrazil != isBrazil;
            pagerAdapter.pageCount = pageLimit;
            pagerAdapter.isInternational = isInternational;
            pagerAdapter.isBrazil = isBrazil;
            // The adapter redraws only if its stored count or region flags actually changed.
            if (countChanged || regionChanged) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        // Both flags are stored only after the comparison above, which needs the previous values.
        this.isBrazil = isBrazil;

        this.isDomestic = isDomestic;


        // The international flow shows five dots, the domestic flow six; the index is reset to the
        // first dot either way.
        if (!this.isDomestic) {
            pagerIndicator.setIndicatorCount(5);
        } else {
            pagerIndicator.setIndicatorCount(6);
        }

        pagerIndicator.setCurrentIndex(0, false);
        // Page 0 gets the flag true unless this change came from a back move.
        pagerAdapter.setPageVisible(0, !back);
    }

    @Override
    public final void onAccountChanged(String firstName, String lastName,
                                       boolean isValid, boolean isSpecialCharactersValid) {
        this.firstName = firstName;
        this.lastName = lastName;
        // Page 1 is flagged when either the name check or the special-character check fails.
        pagerAdapter.setPageVisible(1, !isValid || !isSpecialCharactersValid);

    }

    @Override
    public final void onEmailChanged(String email, boolean isValid) {
        this.userName = email;
        pagerAdapter.setPageVisible(2, !isValid);
    }


    @Override
    public final void onPasswordChanged(String password, boolean isValid) {
        this.password = password;
        pagerAdapter.setPageVisible(3, !isValid);
    }


    @Override
    public final void onZipChanged(String zip, boolean isValid) {
        this.zip = zip;
        pagerAdapter.setPageVisible(4, !isValid);
    }


    /**
     * Builds the user from the stored form fields and starts a two-stage request: registration
     * first, then login through the shared listener once it succeeds. The progress overlay is
     * shown last, after the request is dispatched, and each failure path hides it again.
     */
    @Override
    public final void onAccept() {

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Screen 5 - Submit(" + country + ")");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Submit", bundle);

        final UserModel model = new UserModel();
        model.userName = userName;
        model.password = password;
        model.firstName = firstName;
        model.lastName = lastName;
        model.zip = zip;
        // Country is read from saved preferences, where CountryFragment stores the choice.
        model.country = session.getCountry();
        model.language = Locale.getDefault().getLanguage();

        // Shared by both login calls. On failure it hides the overlay and hands the error to the
        // base class's onFailure on the UI thread, then logs "Register_submitfailed"; the event is
        // logged even when progressLayer is null.
        final ServiceResponseListener listener = new ServiceResponseListener() {
            @Override
            public void onFailure(final ServiceError e) {
                AppLogger.logDebug(TAG, "failure ");
                if (progressLayer != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressLayer.setVisibility(View.GONE);
                            NewSignUpActivity.super.onFailure(e);
                        }
                    });
                    if (e.getErrorType() == Types.NetworkResponseType.SERVICE_ERROR) {
                    } else {
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screen);
                bundle.putString("country_id", model.country);
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Register_submitfailed", bundle);
            }

            @Override
            public void onSuccess(Object result) {

                dismissProgress();

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", screen);
                bundle.putString("country_id", model.country);
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Register_submitsuccess", bundle);

                // The login just stored the new session (token, id); the user name is saved and
                // login state is refreshed.
                session.saveUserName(model.userName);
                SMApp.refreshLoginState();
                // If the caller asked for sign-up, the email goes back with RESULT_OK and the
                // activity closes; otherwise the landing screen is opened on the main thread.
                if(requestSignUp) {
                    Intent signUpIntent = new Intent();
                    signUpIntent.putExtra("EXTRA_USER_EMAIL", model.userName);
                    setResult(RESULT_OK, signUpIntent);
                    finish();
                } else {
                    MeasurementUtil.runOnMainThread(new NavigateToLandingRunnable(NewSignUpActivity.this));
                }
            }
        };

        AppLogger.logDebug(TAG, "onSubmit " + isDomestic);
        if (isDomestic) {
            ServiceResponseListener domesticListener = new ServiceResponseListener() {
                @Override
                public void onFailure(final ServiceError e) {

                    // An API client error with status 400 has its message replaced by the
                    // invalid-entry text; other errors keep theirs. Both branches then hide the
                    // overlay and report the error in the same way.
                    if (e.getDiagnosticCause() != null
                            && e.getDiagnosticCause() instanceof ApiClientException) {

                        int statusCode = ((ApiClientException) e.getDiagnosticCause()).getStatusCode();
                        if (statusCode == 400) {
                            e.setMessage(getString(R.string.sma_invalid_entry));
                        }

                        AppLogger.logDebug(TAG, "failure ");
                        if (progressLayer != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progressLayer.setVisibility(View.GONE);
                                    NewSignUpActivity.super.onFailure(e);
                                }
                            });
                            if (e.getErrorType() == Types.NetworkResponseType.SERVICE_ERROR) {
                            } else {
                            }
                        }

                        return;
                    }
                    AppLogger.logDebug(TAG, "failure ");
                    if (progressLayer != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressLayer.setVisibility(View.GONE);
                                NewSignUpActivity.super.onFailure(e);
                            }
                        });
                        if (e.getErrorType() == Types.NetworkResponseType.SERVICE_ERROR) {
                        } else {
                        }
                    }

                }

                @Override
                public void onSuccess(Object result) {
                    // The user name is saved before the domestic login starts, using the same
                    // value the model carries.
                    session.saveUserName(userName);
                    SMApp.getRequests().loginSubmitDomestic(model, listener);
                }
            };
            SMApp.getRequests().submitRegistrationRequest(model, domesticListener);
        } else {
            SMApp.getRequests().cognitoRegistration(model, new SignUpHandler() {
                @Override
                public void onSuccess(final CognitoUser user, final boolean signUpConfirmed, final CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {

                    Log.d(TAG, "success");
                    // The international login follows at once, as the domestic one does.
                    SMApp.getRequests().loginSubmitInternational(model, listener);
                }

                @Override
                public void onFailure(final Exception exception) {

                    final ServiceError serviceError;
                    // Cognito service errors are translated by interpretCommonCognitoErrors; any
                    // other exception becomes a FAILURE-type error with the message "Failed to
                    // register".
                    if (exception instanceof AmazonServiceException) {
                        serviceError = SMRequests.interpretCommonCognitoErrors((AmazonServiceException) exception);
                    } else {
                        serviceError = new ServiceError(
                                null, Types.NetworkResponseType.FAILURE, "Failed to register", exception);

                    }

                    AppLogger.logDebug(TAG, "failure ");
                    if (progressLayer != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressLayer.setVisibility(View.GONE);
                                NewSignUpActivity.super.onFailure(serviceError);
                            }
                        });
                        if (serviceError.getErrorType() == Types.NetworkResponseType.SERVICE_ERROR) {
                        } else {
                        }
                    }

                }
            });
        }
        // Shown after dispatch, so a callback arriving before this line would be followed by the
        // overlay reappearing.
        progressLayer.setVisibility(View.VISIBLE);
    }

    /**
     * onBack shows the progress overlay and onComplete hides it, letting a fragment cover the
     * wizard while it works.
     */
    @Override
    public final void onBack() {
        progressLayer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onComplete() {
        progressLayer.setVisibility(View.GONE);
    }


    @Override
    public final void onOpenTerms() {

        Intent termsIntent = new Intent(this, EulaActivity.class);
        // A language extra is added only for the code "br": "br_pt" when the language code is "pt"
        // or "ptb", otherwise "br_en". Other countries open the terms with no extra.
        if ("br".equals(countryCode)) {
            String languageCode = MeasurementUtil.getLanguageCode();
            if (languageCode.equals("pt") || languageCode.equals("ptb")) {
                termsIntent.putExtra("EXTRA_LANGUAGE", "br_pt");
            } else {
                termsIntent.putExtra("EXTRA_LANGUAGE", "br_en");
            }
        }

        startActivity(termsIntent);

    }


    @Override
    public final void onOpenPrivacy() {
        // Hands the privacy address to whichever app handles a VIEW intent for it.
        startActivity((new Intent("android.intent.action.VIEW"))
                .setData(Uri.parse("https://www.vendor.example/privacy-policy")));
    }


    private static final String TAG = "NewSignUpActivity";
}
