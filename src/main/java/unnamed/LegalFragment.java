/*
 * Resolves a language code from the device locale, then acts on the page type passed in the
 * fragment arguments. For two types it sets the title and loads a localized HTML asset into the
 * web view; for the privacy type it opens an external page instead. Norwegian variants share one
 * code, and any language not listed in the app's language array falls back to English.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shows the terms of use or the FAQ page in a web view,
 * or opens the privacy policy in a browser.
 */
public class LegalFragment extends Fragment {
    // argument key for the legal page type
    private static final String ARG_PARAM1 = "param1";

    /**
     * Read from the arguments in onCreate and left null when there are none. A null or
     * unrecognized value matches no branch, so the title and web view stay empty.
     */
    private String legalType;

    private TextView titleView;
    private WebView messageView;

    public LegalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            legalType = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_legal, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        titleView = (TextView) getView().findViewById(R.id.legal_title_id);
        titleView.setTypeface(FontCache.getOpenSansLightAlt());
        messageView = (WebView) getView().findViewById(R.id.legal_message_id);
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.getSettings().setLoadWithOverviewMode(true);

        // Example: a default language of "nb" becomes "no". If "no" is in the array, the terms
        // page loads termsofuse_NO.html; otherwise "en" gives termsofuse_EN.html. The membership
        // test lowercases the code, while asset names use upper case.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.app_language_cd));
        // The full language code is kept.
        String lang = Locale.getDefault().getLanguage();
        if (lang == null || lang.isEmpty()) {
            lang = "en";
        }
        if ("nn".equalsIgnoreCase(lang) || "nb".equalsIgnoreCase(lang)) {
            lang = "no";
        }
        if (!list.contains(lang.toLowerCase())) {
            lang = "en";
        }
        AppLogger.logDebug("LegalFragment", "LANGVAL " + lang);

        // The page type is matched against localized label strings, so the caller must pass the
        // exact text of one of these resources.
        if (getString(R.string.terms_of_use_label).equals(legalType)) {
            titleView.setText(legalType);
            messageView.loadUrl("file:///android_asset/termsofuse_" + lang.toUpperCase() + ".html");
        } else if (getString(R.string.privacy_policy_label).equals(legalType)) {
            // This branch leaves the title and web view untouched and hands the page to an
            // external viewer.
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.toolcompany.example/privacy-policy"));
            startActivity(intent);
        } else if (getString(R.string.settings_faq_txt).equals(legalType)) {
            titleView.setText(legalType);
            messageView.loadUrl("file:///android_asset/faqs/faq_" + lang.toUpperCase() + ".html");
        }
    }

    @Override
    public void onResume() {
        SMApp.setSessionToken(LegalFragment.class.getName());
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
