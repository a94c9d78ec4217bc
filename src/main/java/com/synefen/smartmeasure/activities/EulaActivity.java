/*
 * Shows the terms of use from a bundled HTML asset in an EulaWebView, under a custom title bar and
 * with an agree button below. The header's back button goes to EulaDeclineListener and the agree
 * button to EulaAcceptListener, each given this activity. session is public and left null here.
 */
package com.synefen.smartmeasure.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.utils.customviews.EulaWebView;

import unnamed.EulaAcceptListener;
import unnamed.EulaDeclineListener;
import unnamed.FontCache;
import unnamed.MeasurementUtil;
import unnamed.UserSession;

/**
 * The Class EulaActivity.
 */
public class EulaActivity extends BaseActivity {

    // CUSTOM OBJECTS
    /** The web view. */
    EulaWebView webView = null;

    /** The agree button. */
    Button agreeButton = null;

    /** The session. */
    public UserSession session = null;


    /*
         * (non-Javadoc)
         *
         * @see
         * android.support.v7.app.AppCompatActivity#onCreate(android.os.Bundle)
         */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent; setCustomView below gives it full-size layout params.
        View customView = inflater.inflate(R.layout.title_bar_eula, null);

        TextView tv = (TextView)customView.findViewById(R.id.eula_header_tv);
        tv.setTypeface(FontCache.getOpenSansBold());

        actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setElevation(0);

        ImageButton upButton = (ImageButton)customView.findViewById(R.id.eula_back_btn);
        upButton.setOnClickListener(new EulaDeclineListener(this));

        // The content view is set after the action bar is configured. The web view and button can
        // only be looked up once it is in place.
        setContentView(R.layout.activity_eula);

        this.webView = (EulaWebView) findViewById(R.id.eula_webview);
        this.webView.setBackgroundColor(Color.TRANSPARENT);

        // An EXTRA_LANGUAGE extra takes priority; otherwise the app's language code is used.
        String languageToLoad = (getIntent().getStringExtra("EXTRA_LANGUAGE") != null) ? getIntent().getStringExtra("EXTRA_LANGUAGE") : MeasurementUtil.getLanguageCode();

        this.webView.loadUrl("file:///android_asset/termsofuse_" + languageToLoad.toUpperCase() + ".html");

        this.agreeButton = (Button) findViewById(R.id.button);
        this.agreeButton.setTypeface(FontCache.getOpenSansBold());
        // The agree button's colours are fixed in code rather than taken from the theme.
        this.agreeButton.setBackgroundColor(Color.parseColor("#FFD20A"));
        this.agreeButton.setTextColor(Color.parseColor("#000000"));
        this.agreeButton.setText(R.string.toc_agree_label);
        this.agreeButton.setOnClickListener(new EulaAcceptListener(this));

    }
}
