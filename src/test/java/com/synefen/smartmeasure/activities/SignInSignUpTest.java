/*
 * Robolectric tests that drive the landing screen's sign-in overlay and NewSignUpActivity's paged
 * form against a BackendServer installed before each test and stopped after it. The helpers await
 * and started pump the main looper until an asynchronous answer arrives, and signUp walks every
 * sign-up page in order. Each test then checks which activity opens next, what UserSession
 * recorded, or which dialog or toast appeared. Tests seed or inspect backend.users directly, so
 * the server's user map is the state they share with the app.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.google.gson.JsonObject;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.UserModel;
import stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.AnalyticsInitializer;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SignInSignUpTest {
    /**
     * Position in the country spinner, not a code; the tests that pick it expect the session
     * country "de" and a sign-up without the zip page.
     */
    private static final int GERMANY = 5;
    /**
     * Per-test server: tests put users into its map before acting and read the map afterwards to
     * see what the app registered.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.install();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, even a failing one, so no test leaves its server
        // running.
        backend.stop();
    }

    /** Lets the main looper run until the backend's and the pool's answers have arrived. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; the condition is checked before each
        // round, so one that already holds costs nothing.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Runs the tasks posted to the main looper, where answers from background threads are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Turns a timeout into a test failure instead of letting the test go on with a missing
        // answer.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string
     * exactly, case included.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        // The loop condition repeats the instanceof check, so a leaf view skips the loop and falls
        // through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Waits for the screen the activity opens next, and takes it. */
    private static Intent started(BaseActivity activity) throws InterruptedException {
        // Peeking does not consume the intent; the following get removes it, so a later call sees
        // the next activity started.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private LandingActivity signInOverlay(int country) {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked right away.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, new Intent().putExtra("LOGOUT", true)).setup().get();
        ((Spinner) landing.findViewById(R.id.input_country)).setSelection(country);
        // Lets the spinner's selection callback run before the caller types into the fields.
        shadowOf(Looper.getMainLooper()).idle();
        return landing;
    }

    @Test
    public void usSignInOpensHomeAndWrongPasswordShowsError() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("username", "ann@example.com");
        user.addProperty("password", "Secret123");
        // The stored key and username are lower case, while the address typed below starts with a
        // capital letter.
        backend.users.put("ann@example.com", user);
        LandingActivity landing = signInOverlay(0);
        type(landing.getWindow().getDecorView(), R.id.input_email, "Ann@example.com");
        // A wrong password first, so the same screen is then checked for the error and for the
        // later success.
        type(landing.getWindow().getDecorView(), R.id.input_password, "wrong");
        landing.findViewById(R.id.landing_login_submit).performClick();
        final String incorrect = landing.getString(R.string.login_incorrect_info);
        // Waits for the newest dialog to contain a view with exactly the incorrect-login text.
        await(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), incorrect));

        // The failed attempt leaves the overlay usable; only the password field is retyped.
        type(landing.getWindow().getDecorView(), R.id.input_password, "Secret123");
        landing.findViewById(R.id.landing_login_submit).performClick();
        assertEquals(BlueLandingActivity.class.getName(), started(landing).getComponent().getClassName());
        // The session holds the lower-case address, so the capitalised input was matched and
        // stored case-insensitively.
        assertEquals("ann@example.com", new UserSession(landing).getUserEmail());
    }

    @Test
    public void nonUsPasswordResetReportsCodeSent() throws Exception {
        UserModel user = new UserModel();
        user.userName = "bob@example.com";
        user.password = "Secret123";
        user.country = "de";
        // Registers the user through the app's own request path; the handler ignores the outcome,
        // so any effect shows only through the reset below.
        SMApp.getRequests().cognitoRegistration(user, new SignUpHandler() {
            public void onSuccess(CognitoUser u, boolean confirmed, CognitoUserCodeDeliveryDetails details) {
            }

            public void onFailure(Exception exception) {
            }
        });
        LandingActivity landing = signInOverlay(GERMANY);
        type(landing.getWindow().getDecorView(), R.id.input_email, "Bob@example.com");
        TextView reset = landing.findViewById(R.id.password_reset);
        ((Spanned) reset.getText()).getSpans(0, reset.length(), ClickableSpan.class)[0].onClick(reset);
        final String sent = landing.getString(R.string.FORGOT_PASSWORD_EMAIL_SENT);
        // The confirmation arrives as a toast, so the test polls the latest toast text instead of
        // a dialog.
        await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent signUp(int country, String email, String zip) throws Exception {
        // Same walk with the app kept in the foreground.
        return signUp(country, email, zip, false);
    }

    /**
     * Walks the sign-up pages (zip only for the US) and submits, with the app in the background
     * if asked; returns the screen opened next.
     */
    private static Intent signUp(int country, String email, String zip, boolean inBackground) throws Exception {
        // The controller is kept so the activity can be paused before submitting.
        ActivityController<NewSignUpActivity> controller = Robolectric.buildActivity(NewSignUpActivity.class).setup();
        NewSignUpActivity signUp = controller.get();
        View root = signUp.getWindow().getDecorView();
        ((Spinner) root.findViewById(R.id.signup_country_input)).setSelection(country);
        // After each selection or click the looper runs once, so the pager has moved on before the
        // next page's fields are typed.
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.signup_country_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(root, R.id.signup_first_name_input, "Carl");
        type(root, R.id.signup_last_name_input, "Meyer");
        root.findViewById(R.id.signup_name_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(root, R.id.signup_email_input, email);
        root.findViewById(R.id.signup_email_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(root, R.id.signup_pass_input, "Secret123!");
        type(root, R.id.signup_pass_ver_input, "Secret123!");
        root.findViewById(R.id.signup_pass_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null zip skips the zip page; the tests pass one only for spinner position 0 and null
        // for GERMANY.
        if (zip != null) {
            type(root, R.id.signup_zip_input, zip);
            root.findViewById(R.id.signup_zip_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (inBackground) {
            // Pauses the activity and also tells AnalyticsInitializer directly, then advances the
            // looper clock by one second so tasks timed for that period run before submit.
            controller.pause();
            AnalyticsInitializer.getInstance().onActivityPaused(signUp);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The finally block resumes AnalyticsInitializer even when started() fails, so its state
        // does not carry into later tests; the activity itself stays paused.
        try {
            root.findViewById(R.id.signup_submit_btn).performClick();
            return started(signUp);
        } finally {
            AnalyticsInitializer.getInstance().onActivityResumed(signUp);
        }
    }

    @Test
    public void signUpSignsInUsAndOtherUsers() throws Exception {
        assertEquals(BlueLandingActivity.class.getName(), signUp(GERMANY, "carl@example.com", null).getComponent().getClassName());
        // One session object is read after both sign-ups; the second check sees the second
        // address, so it reads the stored values at call time.
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        assertEquals("carl@example.com", session.getUserEmail());
        assertEquals("de", session.getCountry());

        assertEquals(BlueLandingActivity.class.getName(), signUp(0, "dan@example.com", "12345").getComponent().getClassName());
        // Only the US sign-up is checked against the server's user map.
        assertTrue(backend.users.containsKey("dan@example.com"));
        assertEquals("dan@example.com", session.getUserEmail());
    }

    @Test
    public void signUpAnsweredInTheBackgroundStillSignsIn() throws Exception {
        // The answer is handled while the activity is paused, yet the next screen still opens and
        // the session is still written.
        assertEquals(BlueLandingActivity.class.getName(), signUp(GERMANY, "eve@example.com", null, true).getComponent().getClassName());
        assertEquals("eve@example.com", new UserSession(RuntimeEnvironment.getApplication()).getUserEmail());
    }

    @Test
    public void signUpPagesStillMoveOnAfterTheScreenTurns() {
        ActivityController<NewSignUpActivity> controller = Robolectric.buildActivity(NewSignUpActivity.class).setup();
        // Recreates the activity as a rotation would, then checks that the new instance's country
        // button still moves the pager to page 1.
        controller.recreate();
        NewSignUpActivity signUp = controller.get();
        signUp.findViewById(R.id.signup_country_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) signUp.findViewById(R.id.signup_pager)).getCurrentItem());
    }
}
