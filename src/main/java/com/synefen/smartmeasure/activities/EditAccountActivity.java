/*
 * Shows the account screen: a custom title bar, a sign-in status panel and a button that reads as
 * sign out or sign in depending on whether UserSession reports a signed-in user. The activity
 * itself is the click listener for its views. onClick either calls NavigationHelper.logout or
 * pushes an AccountEditFragment into the edit container. onResume records this class's name as the
 * session token before the base resume runs.
 */
package com.synefen.smartmeasure.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;

import unnamed.AccountEditFragment;
import unnamed.FontCache;
import unnamed.NavigationHelper;
import unnamed.UserSession;

public class EditAccountActivity extends BaseActivity implements View.OnClickListener{

    private Button logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_account_activity);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setElevation(0);
        // Inflated with no parent; full-size layout params are supplied when it is set as the
        // custom view.
        View customView = getLayoutInflater().inflate(R.layout.title_bar, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        ImageView userAccountImage = (ImageView)findViewById(R.id.edit_profile_icon_id);
        userAccountImage.setOnClickListener(this);

        // Once set as the custom view, the title bar's parent is cast to a Toolbar. Its insets and
        // padding are zeroed so the bar spans the full width.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.setPadding(0, 0, 0, 0);

        // The same card is looked up again below for its visibility. The click listener is
        // attached only here.
        CardView passWordAccEdit = (CardView)findViewById(R.id.password_account_edit_id);
        passWordAccEdit.setOnClickListener(this);

        logoutButton = ((Button)findViewById(R.id.settings_logout_id));
        logoutButton.setTypeface(FontCache.getOpenSansBold());
        logoutButton.setOnClickListener(this);

        TextView profileLable = (TextView)findViewById(R.id.account_profile_label_id);
        profileLable.setTypeface(FontCache.getOpenSansLightAlt());

        TextView userName = (TextView)findViewById(R.id.user_name_label_id);
        userName.setTypeface(FontCache.getOpenSansLightAlt());

        TextView passwordLabel = (TextView)findViewById(R.id.change_password_label_id);
        passwordLabel.setTypeface(FontCache.getOpenSansLightAlt());

        TextView metric = (TextView)findViewById(R.id.measureListItemId);
        metric.setTypeface(FontCache.getOpenSansLightAlt());


        RelativeLayout userPassContainer = (RelativeLayout)findViewById(R.id.user_password_container);
        userPassContainer.setOnClickListener(this);

        CardView passwordAccountEdit = (CardView)findViewById(R.id.password_account_edit_id);
        View separator = findViewById(R.id.changepassworddeviderId);
        // The session decides which controls show. The password card, label and separator appear
        // only for a signed-in user, whose name replaces the status text.
        UserSession session = new UserSession(SMApp.getAppContext());
        if ( session.isSignedIn()) {
            passwordAccountEdit.setVisibility(View.VISIBLE);
            passwordLabel.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            String username = session.getUserName();
            userName.setText(username);
            logoutButton.setText(getString(R.string.edit_profile_signout));

        } else {
            passwordAccountEdit.setVisibility(View.GONE);
            passwordLabel.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            userName.setText(getString(R.string.edit_profile_signin_status));
            logoutButton.setText(getString(R.string.edit_profile_signin));
        }
    }

    @Override
    public void onResume() {
        // The token is set before super.onResume, so code in the base resume already sees this
        // activity's name.
        SMApp.setSessionToken(EditAccountActivity.class.getName());
        super.onResume();
    }

    /**
     * Handles clicks on the sign-in/out button and the account edit views.
     * @param v The view clicked.
     */

    @Override
    public void onClick(View v) {
        // The click ends in NavigationHelper.logout whatever label the button shows.
        if (v.getId() == R.id.settings_logout_id) {
            if (logoutButton.getText().equals(getString(R.string.edit_profile_signin))) {

            }
            NavigationHelper.logout(EditAccountActivity.this);
        }
        else if ( v.getId() == R.id.edit_profile_icon_id || v.getId() == R.id.user_password_container) {
            // Opened from the profile icon or the user row with an empty arguments bundle.
            // addToBackStack lets Back remove the fragment and show the account screen again.
            AccountEditFragment accountEditFragment = new AccountEditFragment();
            Bundle args = new Bundle();
            accountEditFragment.setArguments(args);

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.account_edit_container_id, accountEditFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if ( v.getId() == R.id.password_account_edit_id) {

        }

    }
}
