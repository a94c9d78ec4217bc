/*
 * Robolectric tests for the EULA screen, the legal-document viewer, sign-out and password change
 * in settings, and the forced-upgrade check. setUp installs a BackendServer stub; tearDown stops
 * it and resets its static minimum version so later tests start clean. settings() sets the session
 * flags before the home screen is built and then opens the settings cabinet. signIn submits a
 * login through the app's request layer to the stub and blocks until a callback answers.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.UserModel;
import com.synefen.smartmeasure.itsbalcknotblack.model.UserLoginPostResponseModel;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;
import unnamed.UserSession;

/** EULA, documents, settings, change password and forced upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Session over the test application, used both to prepare state before screens open and to
     * read what they recorded.
     */
    private final UserSession session = new UserSession(RuntimeEnvironment.getApplication());
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.install();
    }

    @After
    public void tearDown() {
        backend.stop();
        // minimumVersion is static on the stub, so a value set by one test would otherwise leak
        // into the next.
        BackendServer.minimumVersion = "0";
    }

    @Test
    public void eulaAgreeRecordsAcceptanceAndReturnsToTheFlow() {
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        assertEquals("file:///android_asset/termsofuse_EN.html", shadowOf((WebView) eula.findViewById(R.id.eula_webview)).getLastLoadedUrl());
        // Agreeing must record acceptance and finish the screen without starting any other
        // activity.
        eula.findViewById(R.id.button).performClick();
        assertTrue(session.isTermsAccepted());
        assertTrue(eula.isFinishing());
        assertNull(shadowOf(eula).getNextStartedActivity());
    }

    @Test
    public void viewerLoadsTheTermsPage() throws Exception {
        String terms = RuntimeEnvironment.getApplication().getString(R.string.terms_of_use_label);
        // The viewer picks the page from the title label passed as "param1"; the terms label maps
        // to the English terms page.
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("param1", terms)).setup().get();
        WebView page = viewer.findViewById(R.id.legal_message_id);
        assertEquals("file:///android_asset/termsofuse_EN.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getWebViewClient());
        // Opening the assets throws IOException if either file is missing from the build.
        viewer.getAssets().open("termsofuse_EN.html").close();
        viewer.getAssets().open("faqs/faq_EN.html").close();
    }

    private BlueLandingActivity settings() throws InterruptedException {
        // These three flags are set before the home screen is built, and settings() then waits for
        // the signed-in part of settings to exist.
        session.markLandingSeen();
        session.setCoachingComplete();
        session.setOnboardingCompleted();
        BlueLandingActivity home = HomeTest.home();
        home.findViewById(R.id.cabinet_open_settings).performClick();
        HomeTest.idleUntil(() -> home.findViewById(R.id.settings_logged_in_container) != null);
        return home;
    }

    /** Opens the signed-in menu and picks its row (1 change password, 2 sign out). */
    private static void signedInMenu(BlueLandingActivity home, int row) {
        home.findViewById(R.id.settings_logged_in_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SIGNED_IN_DIALOG");
        ((ListView) menu.getDialog().findViewById(R.id.list_view)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signOutReturnsToSignedOutSettings() throws Exception {
        session.setUserName("ann@example.com");
        BlueLandingActivity home = settings();
        assertEquals("ann@example.com", ((TextView) home.findViewById(R.id.settings_user_email_txt)).getText().toString());
        signedInMenu(home, 2);
        // Sign-out hides the signed-in container, shows the signed-out one and clears the stored
        // email.
        assertEquals(View.GONE, home.findViewById(R.id.settings_logged_in_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_logged_out_container).getVisibility());
        assertNull(session.getUserEmail());
    }

    private static void type(BlueLandingActivity home, int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordThenSignInWithTheNewOneAndWrongOldPasswordShowsTheError() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("username", "ann@example.com");
        user.addProperty("password", "Secret123!");
        // The stub stores the user as a JsonObject, so the password check below can read the value
        // the stub actually kept.
        backend.users.put("ann@example.com", user);
        session.setCountry("us");
        UserModel login = new UserModel();
        login.userName = "ann@example.com";
        login.password = "Secret123!";
        login.country = "us";
        // Signing in first with the old password confirms the account works before it is changed.
        assertNull(signIn(login));
        BlueLandingActivity home = settings();
        signedInMenu(home, 1);
        type(home, R.id.old_password_account_edit_id, "Wrong123!");
        type(home, R.id.new_password_account_Id, "Newpass123!");
        type(home, R.id.confirm_Password_account_Id, "Newpass123!");
        home.findViewById(R.id.save_edit_account_btn_Id).performClick();
        ViewGroup newPassword = home.findViewById(R.id.new_password_account_edit_Lyt);
        String error = home.getString(R.string.err_msg_password);
        // The error text is shown as the last child of the new-password layout, which holds the
        // field.
        HomeTest.idleUntil(() -> error.equals(((TextView) newPassword.getChildAt(newPassword.getChildCount() - 1)).getText().toString()));
        assertEquals(error, ((TextView) newPassword.getChildAt(newPassword.getChildCount() - 1)).getText().toString());

        type(home, R.id.old_password_account_edit_id, "Secret123!");
        home.findViewById(R.id.save_edit_account_btn_Id).performClick();
        // The change request completes asynchronously, so the test polls the stub's stored
        // password.
        HomeTest.idleUntil(() -> user.get("password").getAsString().equals("Newpass123!"));
        login.password = "Newpass123!";
        // Signing in with the new password must now succeed, that is, return no error.
        assertNull(signIn(login));
    }

    /** Signs in through the backend; returns the error, or null once signed in. */
    private static ServiceError signIn(UserModel user) throws InterruptedException {
        // Holds either the response model or the ServiceError, whichever callback runs; the test
        // then idles until one of them is set.
        AtomicReference<Object> answer = new AtomicReference<>();
        SMApp.getRequests().loginSubmitDomestic(user, new ServiceResponseListener<UserLoginPostResponseModel>() {
            public void onSuccess(UserLoginPostResponseModel result) {
                answer.set(result);
            }

            public void onFailure(ServiceError error) {
                answer.set(error);
            }
        });
        HomeTest.idleUntil(() -> answer.get() != null);
        return answer.get() instanceof ServiceError ? (ServiceError) answer.get() : null;
    }

    @Test
    public void upgradeScreenShowsForAHigherMinimumVersionOnly() throws Exception {
        BackendServer.minimumVersion = null;
        SMApp.checkForcedUpgrade();
        // A fixed wait, because the absence of an activity cannot be polled for; it gives the
        // background check time to finish before the looper is idled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A minimum version of "1.0.1" must start ForcedUpgradeActivity, while a null minimum
        // starts nothing.
        BackendServer.minimumVersion = "1.0.1";
        SMApp.checkForcedUpgrade();
        HomeTest.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ForcedUpgradeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
