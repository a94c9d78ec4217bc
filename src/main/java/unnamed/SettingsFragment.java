/*
 * Builds and drives the settings screen. onCreateView inflates the layout, shows either the
 * signed-in row with the stored email or the sign-up and sign-in links, and prepares two in-memory
 * menus with their adapters: one for the account and one for legal pages. Row taps go through
 * onClick to analytics events, a support dialog, web pages, menu dialogs or the sign-in dialog.
 * Both sign-in paths, the dialog callback and the sign-up activity result, end in
 * onLoginSucceeded, and sign-out from the account menu undoes that same state. The menu listeners
 * index into lists built in onCreateView, so the view must exist before any of them fire.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.NewSignUpActivity;
import com.synefen.smartmeasure.activities.WebViewActivity;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.util.ArrayList;
import java.util.Locale;

public final class SettingsFragment extends BlueBaseFragment implements View.OnClickListener, SignInDialogFragment.LoginCallback {
    /**
     * Account menu rows in display order: a disabled header holding the user email, then change
     * password, then sign out. Positions reported by the menu dialog index straight into this
     * list.
     */
    private ArrayList<ListDialogFragmentModel> signedInItems;
    /**
     * Legal menu rows in display order: a disabled bold title, then privacy policy, then terms of
     * use. Positions reported by the menu dialog index straight into this list.
     */
    private ArrayList<ListDialogFragmentModel> legalItems;
    private ViewGroup loggedInContainer;
    private ViewGroup loggedOutContainer;
    private TextView userEmailText;
    private TextView signUpSignInText;
    private TextView appVersionText;
    /**
     * Session used for later writes: storing or clearing the email and signing out. It is created
     * in onCreateView from the application context.
     */
    private UserSession session;
    /**
     * Header row of the account menu. Sign-in and sign-out keep its title in step with the
     * signed-in email.
     */
    private ListDialogFragmentModel userItem;
    private ListPopupAdapter signedInAdapter;
    private ListPopupAdapter legalAdapter;
    /**
     * Acts on the picked row's listId rather than its raw position, so the action follows the row
     * even if rows move.
     */
    private ListDialogListener signedInMenuListener = new ListDialogListener() {
        @Override
        public final void onItemSelected(int position, AllProjectModel project) {
            String tag = SettingsFragment.this.signedInItems.get(position).listId;
            // 65535 is the no-match marker. It is left when the tag equals neither known id, so
            // the second switch falls to default. The user details header takes this path and does
            // nothing.
            char c = 65535;
            // Matches on the hash first, then confirms with equals, because different strings can
            // share a hash.
            switch (tag.hashCode()) {
                case -419558061:
                    if (tag.equals("TAG_ITEM_SIGN_OUT")) {
                        c = 1;
                        break;
                    }
                    break;
                case 336030265:
                    if (tag.equals("TAG_ITEM_CHANGE_PASS")) {
                        c = 0;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    // Adds the account edit screen into the settings container and puts it on the
                    // back stack, so Back returns to this screen.
                    SettingsFragment.this.getFragmentManager().beginTransaction().add(R.id.container_fragment_tbd_settings, new AccountEditFragment()).addToBackStack("TAG_ITEM_CHANGE_PASS").commit();
                    return;
                case 1:
                    // Sign-out swaps the containers back and clears the menu header. It then ends
                    // the session and clears the stored email before refreshing app-wide login
                    // state, undoing what onLoginSucceeded set.
                    SettingsFragment.this.loggedInContainer.setVisibility(View.GONE);
                    SettingsFragment.this.loggedOutContainer.setVisibility(View.VISIBLE);
                    SettingsFragment.this.userItem.title = null;
                    SettingsFragment.this.session.signOut();
                    SettingsFragment.this.session.setUserEmail(null);
                    SMApp.refreshLoginState();
                    return;
                default:
                    return;
            }
        }

        // Closing the account menu needs no action.
        @Override
        public final void onCancel() {
        }
    };
    /**
     * Dispatches legal menu picks by listId in the same way. The disabled title row matches
     * neither case and does nothing.
     */
    private ListDialogListener legalMenuListener = new ListDialogListener() {
        @Override
        public final void onItemSelected(int position, AllProjectModel project) {
            String tag = SettingsFragment.this.legalItems.get(position).listId;
            char c = 65535;
            switch (tag.hashCode()) {
                case -138204930:
                    if (tag.equals("TAG_ITEM_TERMS_OF_USE")) {
                        c = 1;
                        break;
                    }
                    break;
                case 1514775632:
                    if (tag.equals("TAG_ITEM_PRIVACY_POLICY")) {
                        c = 0;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    try {
                        // Opens the privacy policy in whatever app handles VIEW for the URL. If
                        // none can, startActivity throws, the catch logs it, and the analytics
                        // event after it is skipped.
                        Intent openLink = new Intent("android.intent.action.VIEW").setData(Uri.parse("https://www.legal.example/privacy-policy"));
                        SettingsFragment.this.startActivity(openLink);
                        Bundle bundle = new Bundle();
                        bundle.putString("screen_name", "Settings_Legal");
                        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Privacy", bundle);
                        return;
                    } catch (Exception e) {
                        AppLogger.logDebug("LegalAdapter", "Exception");
                        return;
                    }
                case 1:
                    // Terms of use open in the in-app web view, with param1 naming the page by its
                    // localized label.
                    Intent toWebView = new Intent(SettingsFragment.this.getActivity(), WebViewActivity.class);
                    // A country the user selected wins over the detected one; the detected code
                    // decides only when none is selected. Example: selected country us on a device
                    // detected as br adds no language extra.
                    String countryCode = MeasurementUtil.detectCountryCode();
                    // Brazilian users get the terms in Portuguese or English depending on the device language
                    if ((!SettingsFragment.this.session.hasSelectedCountry() && countryCode.equals("br")) || (SettingsFragment.this.session.hasSelectedCountry() && SettingsFragment.this.session.getSelectedCountry().equals("br"))) {
                        String languageCode = MeasurementUtil.getLanguageCode();
                        // Example: language en gives br_en, while pt or ptb gives br_pt. Outside
                        // Brazil no extra_language is added and the web view receives only param1.
                        if (!languageCode.equals("pt") && !languageCode.equals("ptb")) {
                            toWebView.putExtra("extra_language", "br_en");
                        } else {
                            toWebView.putExtra("extra_language", "br_pt");
                        }
                    }
                    toWebView.putExtra("param1", SettingsFragment.this.getString(R.string.terms_of_use_label));
                    SettingsFragment.this.startActivity(toWebView);
                    return;
                default:
                    return;
            }
        }

        // Closing the legal menu is logged as its own event.
        @Override
        public final void onCancel() {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Settings Screen");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_Legal_Close", bundle);
        }
    };

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment's container attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_tbd_settings, container, false);
        // The field session handles later writes. A separate local session below reads the stored
        // email to choose the initial state.
        this.session = new UserSession(SMApp.getAppContext());
        this.signUpSignInText = (TextView) view.findViewById(R.id.settings_sign_up_sign_in_txt);
        this.signUpSignInText.setTypeface(FontCache.getOpenSansRegular());
        // Labels are lowercased and then title-cased, so the links read in title case whatever
        // casing the resources use.
        String uPSignUp = MeasurementUtil.toTitleCase(getString(R.string.login_sign_up).toLowerCase());
        final String uPSignIn = MeasurementUtil.toTitleCase(getString(R.string.login_sign_in).toLowerCase());
        ClickableSpan signUpClicker = new ClickableSpan() {
            @Override
            public final void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Settings Screen");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_Sign_Up", bundle);
                Intent signUpActivity = new Intent(SettingsFragment.this.getActivity(), NewSignUpActivity.class);
                signUpActivity.putExtra("EXTRA_REQUEST_SIGN_UP", true);
                signUpActivity.putExtra("screen", "Settings Screen");
                // Request code 1730 is matched in onActivityResult, which takes the email from the
                // result on success.
                SettingsFragment.this.startActivityForResult(signUpActivity, 1730);
            }
        };
        ClickableSpan signInClicker = new ClickableSpan() {
            @Override
            public final void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Settings Screen");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_Sign_In", bundle);
                // The fragment passes itself as the LoginCallback, so a successful sign-in arrives
                // in onLoginSucceeded.
                SignInDialogFragment.newInstance(SettingsFragment.this).show(SettingsFragment.this.getFragmentManager(), "{SignInDialogFragment}");
            }
        };
        // Cleared first because the text is built by appending three parts in order: sign-up link,
        // separator, sign-in link.
        this.signUpSignInText.setText(null);
        SpannableString focusableSignUp = new SpannableString(uPSignUp);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge would not join the
        // span. Each label is underlined and clickable over its whole length.
        focusableSignUp.setSpan(new UnderlineSpan(), 0, focusableSignUp.length(), 33);
        focusableSignUp.setSpan(signUpClicker, 0, focusableSignUp.length(), 33);
        SpannableString divider = new SpannableString(getString(R.string.settings_sign_up_sign_in_txt_separator));
        SpannableString focusableSignIn = new SpannableString(uPSignIn);
        focusableSignIn.setSpan(new UnderlineSpan(), 0, focusableSignIn.length(), 33);
        focusableSignIn.setSpan(signInClicker, 0, focusableSignIn.length(), 33);
        this.signUpSignInText.append(focusableSignUp);
        this.signUpSignInText.append(divider);
        this.signUpSignInText.append(focusableSignIn);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        this.signUpSignInText.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.settings_password_reset_container).setOnClickListener(this);
        this.appVersionText = (TextView) view.findViewById(R.id.settings_app_version_val_txt);
        this.appVersionText.setTypeface(FontCache.getOpenSansRegular());
        try {
            // Shows the installed versionName. If the package lookup fails, the error is logged
            // and the layout's own text stays.
            this.appVersionText.setText(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 128).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("{BlueSettingsFragment}", "Error getting app version");
        }
        view.findViewById(R.id.settings_app_support_container).setOnClickListener(this);
        view.findViewById(R.id.settings_faq_container).setOnClickListener(this);
        view.findViewById(R.id.settings_legal_container).setOnClickListener(this);
        this.loggedInContainer = (ViewGroup) view.findViewById(R.id.settings_logged_in_container);
        this.loggedOutContainer = (ViewGroup) view.findViewById(R.id.settings_logged_out_container);
        // Both containers route to onClick, but only the signed-in one has a case there; a tap on
        // the logged-out container falls to default and does nothing.
        this.loggedInContainer.setOnClickListener(this);
        this.loggedOutContainer.setOnClickListener(this);
        this.userEmailText = (TextView) view.findViewById(R.id.settings_user_email_txt);
        this.userEmailText.setTypeface(FontCache.getOpenSansLightAlt());
        ((TextView) view.findViewById(R.id.settings_reset_your_password_txt)).setTypeface(FontCache.getOpenSansRegular());
        ((TextView) view.findViewById(R.id.settings_app_version_txt)).setTypeface(FontCache.getOpenSansRegular());
        ((TextView) view.findViewById(R.id.settings_app_support_txt)).setTypeface(FontCache.getOpenSansRegular());
        ((TextView) view.findViewById(R.id.settings_faq_txt)).setTypeface(FontCache.getOpenSansRegular());
        ((TextView) view.findViewById(R.id.settings_legal_txt)).setTypeface(FontCache.getOpenSansRegular());
        UserSession session = new UserSession(getActivity().getApplicationContext());
        // A null or empty stored email counts as signed out.
        if (session.getUserEmail() == null || session.getUserEmail().isEmpty()) {
            this.loggedInContainer.setVisibility(View.GONE);
            this.loggedOutContainer.setVisibility(View.VISIBLE);
        } else {
            this.userEmailText.setText(session.getUserEmail());
            this.loggedInContainer.setVisibility(View.VISIBLE);
            this.loggedOutContainer.setVisibility(View.GONE);
        }
        this.signedInItems = new ArrayList();
        ListDialogFragmentModel userEmail = new ListDialogFragmentModel();
        this.userItem = userEmail;
        // The header row is disabled and has no arrow. Its title stays null until an email is
        // stored.
        userEmail.isEnabled = false;
        this.userItem.listId = "TAG_ITEM_USER_DETAILS";
        this.signedInItems.add(userEmail);
        if (session.getUserEmail() != null) {
            userEmail.title = session.getUserEmail();
        }
        ListDialogFragmentModel changePassword = new ListDialogFragmentModel();
        changePassword.listId = "TAG_ITEM_CHANGE_PASS";
        changePassword.title = getString(R.string.change_password_label);
        changePassword.rightImgId = R.drawable.arrow_right;
        changePassword.isRightImgVisible = true;
        this.signedInItems.add(changePassword);
        ListDialogFragmentModel signOut = new ListDialogFragmentModel();
        signOut.listId = "TAG_ITEM_SIGN_OUT";
        signOut.title = getString(R.string.edit_profile_signout);
        this.signedInItems.add(signOut);
        // The adapters are kept in fields and reused each time onClick opens a menu dialog.
        this.signedInAdapter = new ListPopupAdapter(this.signedInItems);
        this.legalItems = new ArrayList();
        ListDialogFragmentModel legal = new ListDialogFragmentModel();
        legal.isEnabled = false;
        legal.listId = "TAG_ITEM_LEGAL_TITLE";
        // The title is uppercased in the device's default locale and drawn bold, setting it apart
        // from the selectable rows.
        legal.title = getString(R.string.settings_legal_txt).toUpperCase(Locale.getDefault());
        legal.titleTypeface = FontCache.getOpenSansBold();
        this.legalItems.add(legal);
        ListDialogFragmentModel privacy = new ListDialogFragmentModel();
        privacy.listId = "TAG_ITEM_PRIVACY_POLICY";
        privacy.title = getString(R.string.privacy_policy_label);
        privacy.rightImgId = R.drawable.arrow_right;
        privacy.isRightImgVisible = true;
        this.legalItems.add(privacy);
        ListDialogFragmentModel terms = new ListDialogFragmentModel();
        terms.listId = "TAG_ITEM_TERMS_OF_USE";
        terms.title = getString(R.string.terms_of_use_label);
        terms.rightImgId = R.drawable.arrow_right;
        terms.isRightImgVisible = true;
        this.legalItems.add(terms);
        this.legalAdapter = new ListPopupAdapter(this.legalItems);
        return view;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, or another request code, is ignored.
        if (requestCode == 1730 && resultCode == Activity.RESULT_OK) {
            // On RESULT_OK from the sign-up activity, the returned EXTRA_USER_EMAIL is applied
            // through the same path as a dialog sign-in.
            onLoginSucceeded(data.getStringExtra("EXTRA_USER_EMAIL"));
        }
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle;
        // Dispatches on the tapped view's id. Any other id, such as the logged-out container's,
        // falls to default.
        switch (view.getId()) {
            case R.id.settings_app_support_container:
                bundle = new Bundle();
                bundle.putString("screen_name", "Settings Screen");
                bundle.putString("app_version", MeasurementUtil.getAppVersionName(SMApp.getAppContext()));
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_App_Support", bundle);
                // The support dialog gets three collaborators, each holding this fragment and the
                // dialog: a binder that fills its texts when ready, and click listeners for send
                // message and exit.
                BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newCenteredInstance();
                dialog.setupListener = new SupportDialogBinder(this, dialog);
                dialog.positiveClickListener = new EmailSupportClickListener(this, dialog);
                dialog.negativeClickListener = new SupportDismissClickListener(this, dialog);
                dialog.show(getFragmentManager(), "{BlueSettingsFragment}");
                return;
            case R.id.settings_faq_container:
                bundle = new Bundle();
                bundle.putString("screen_name", "Settings Screen");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_FAQ", bundle);
                Intent toWebView = new Intent(getActivity(), WebViewActivity.class);
                toWebView.putExtra("param1", getString(R.string.settings_faq_txt));
                startActivity(toWebView);
                return;
            case R.id.settings_legal_container:
                bundle = new Bundle();
                bundle.putString("screen_name", "Settings Screen");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_Legal", bundle);
                // Opens the legal menu with the prepared adapter, legalMenuListener and the
                // localized close label. Picks and cancels come back through that listener.
                ListDialogFragment.newInstanceForProject(null, this.legalAdapter, this.legalMenuListener, null, getString(R.string.close)).show(getFragmentManager(), "LEGAL_LIST_DIALOG");
                return;
            case R.id.settings_logged_in_container:
                // Tapping the signed-in row opens the account menu, labelled with the localized
                // exit text.
                ListDialogFragment.newInstanceForProject(null, this.signedInAdapter, this.signedInMenuListener, null, getString(R.string.exit_lower_case_label)).show(getFragmentManager(), "SIGNED_IN_DIALOG");
                return;
            case R.id.settings_password_reset_container:
                bundle = new Bundle();
                bundle.putString("screen_name", "Settings Screen");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_Reset_Password", bundle);
                Bundle resetArgs = new Bundle();
                // The sign-in dialog is opened with EXTRA_PW_RESET_MODE set to true in its
                // arguments, under the same tag as a normal sign-in.
                resetArgs.putBoolean("EXTRA_PW_RESET_MODE", true);
                SignInDialogFragment.newInstanceWithArgs(this, resetArgs).show(getFragmentManager(), "{SignInDialogFragment}");
                return;
            default:
                return;
        }
    }

    /**
     * Applies a successful sign-in. It shows the email row, hides the links, updates the account
     * menu header and stores the email, then refreshes app-wide login state. It is reached both
     * from the sign-in dialog and from the sign-up result.
     */
    @Override
    public final void onLoginSucceeded(String username) {
        this.userEmailText.setText(username);
        this.loggedInContainer.setVisibility(View.VISIBLE);
        this.loggedOutContainer.setVisibility(View.GONE);
        this.userItem.title = username;
        this.session.setUserEmail(username);
        SMApp.refreshLoginState();
    }
}
