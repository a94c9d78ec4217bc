/*
 * Shows a legal or help document, chosen by matching the "param1" extra against the terms-of-use,
 * privacy-policy and FAQ string resources, and reports analytics about how it was viewed. Terms
 * and FAQ load a bundled HTML asset whose name carries the upper-cased language code, while
 * privacy opens an external browser and leaves the web view empty. Links in a loaded page that are
 * not file URLs are passed to other apps. onResume stores a start time and the scroll listener
 * sets a flag; onBackPressed, also reached through the toolbar up arrow, sends both in a
 * "Back_Button_Documents" event.
 */
package com.synefen.smartmeasure.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.utils.customviews.ScrollableWebView;

import unnamed.FontCache;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;

public class WebViewActivity extends BaseActivity {

    private ScrollableWebView legalWebView;
    private TextView titleView;
    /**
     * Becomes true the first time the web view reports a scroll and is never reset; it is sent as
     * the text "true" or "false" on back.
     */
    private boolean scrolledToEnd = false;
    private String documentTitle;
    /**
     * Set on each resume, so time_on_screen measures from the most recent resume, not from
     * creation.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        documentTitle = getIntent().getStringExtra("param1");
        titleView = findViewById(R.id.toolbar_title);
        titleView.setTypeface(FontCache.getOpenSansLightAlt());
        legalWebView = findViewById(R.id.legal_message_id);
        legalWebView.setBackgroundColor(Color.TRANSPARENT);
        legalWebView.getSettings().setLoadWithOverviewMode(true);
        String lang;
        // An explicit "extra_language" extra takes precedence; otherwise the device language from
        // MeasurementUtil is used.
        if (getIntent().getStringExtra("extra_language") != null) {
            lang = getIntent().getStringExtra("extra_language");
        } else {
            lang = MeasurementUtil.getLanguageCode();
        }

        legalWebView.setOnScrollListener(new ScrollableWebView.OnScrollListener() {
            @Override
            public final void onScroll() {
                scrolledToEnd = true;
            }
        });
        AppLogger.logDebug("LegalFragment", "LANGVAL " + lang);

        if (getString(R.string.terms_of_use_label).equals(documentTitle)) {
            titleView.setText(documentTitle);



            // The language code is upper-cased into the asset name, so language "de" loads
            // termsofuse_DE.html from the assets folder.
            legalWebView.loadUrl("file:///android_asset/termsofuse_" + lang.toUpperCase() + ".html");
            Bundle termsBundle = new Bundle();
            termsBundle.putString("screen_name", "Settings_Legal");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_TCs", termsBundle);

        } else if (getString(R.string.privacy_policy_label).equals(documentTitle)) {
            try {

                // The privacy policy is not shown in this activity and its title stays unset. If
                // no app can open the link, the exception is caught and only logged, and the
                // analytics event below is skipped.
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("https://www.toolmaker.example/privacy-policy")));
                Bundle privacyBundle = new Bundle();
                privacyBundle.putString("screen_name", "Settings_Legal");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Privacy", privacyBundle);

            } catch (Exception e) {
                AppLogger.logDebug("LegalAdapter", "Exception");
            }
        } else if (getString(R.string.settings_faq_txt).equals(documentTitle)) {
            titleView.setText(documentTitle);
            legalWebView.loadUrl("file:///android_asset/faqs/faq_" + lang.toUpperCase() + ".html");
        }
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public final void onLoadResource(WebView view, String url) {
                // Only the support mail link is counted; every other resource passes through
                // without logging.
                if (url.startsWith("mailto:support@toolcare.example")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "FAQ");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("supprt_link", bundle);
                }
            }

            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself follow links to bundled files; every
                // other URL is handled below.
                if (url.startsWith("file:")) {
                    return false;
                }
                // onLoadResource is called by hand so that a tapped support mail link is logged
                // before it is handed to another app.
                onLoadResource(view, url);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    AppLogger.logDebug("WebViewActivity", "Exception");
                }
                // Returning true tells the WebView not to load the URL itself, even when no app
                // could open it.
                return true;
            }
        };
        legalWebView.setWebViewClient(webViewClient);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        SMApp.setSessionToken(this.getClass().getName());
        startTime = System.currentTimeMillis();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity first; the event below is still built and
        // sent afterwards, using the same title tests as onCreate.
        super.onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putLong("time_on_screen", System.currentTimeMillis() - startTime);
        bundle.putString("scroll_on_screen", String.valueOf(this.scrolledToEnd));
        if (getString(R.string.terms_of_use_label).equals(documentTitle)) {
            bundle.putString("screen_name", "Terms of Use");
        } else if (getString(R.string.privacy_policy_label).equals(documentTitle)) {
            bundle.putString("screen_name", "Privacy Policy");
        } else if (getString(R.string.settings_faq_txt).equals(documentTitle)) {
            bundle.putString("screen_name", "FAQ");
        }
        // When the title matches none of the three labels, the event is sent without a
        // screen_name.
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Back_Button_Documents", bundle);
    }
}
