/*
 * Checks how UserSession's flags and values relate, with a plain Application. detach() on a second
 * instance is seen by the first, which then reports paired, coaching complete and attached, so the
 * state is not held per instance. Several unit getters all read what setMeasureSystem stored.
 * markLandingSeen alone makes isLoggedIn true, but isSignedIn also needs a user name and is
 * cleared by signOut, which leaves isLoggedIn true.
 */
package unnamed;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionTest {
    private final UserSession session = new UserSession(RuntimeEnvironment.getApplication());

    @Test
    public void pairingAndCoachingShareOneFlag() {
        assertFalse(session.isDevicePaired());
        new UserSession(RuntimeEnvironment.getApplication()).detach();
        assertTrue(session.isDevicePaired());
        assertTrue(session.isCoachingComplete());
        assertTrue(session.isAttached());
    }

    @Test
    public void everyUnitNameReadsTheOnePreference() {
        session.setMeasureSystem("m");
        assertEquals("m", session.getMeasureUnit());
        assertEquals("m", session.getMeasurementUnit());
        assertEquals("m", session.getUnitSystem());
        assertEquals("m", session.getUnit());
        assertEquals("m", session.getLocaleCode());
    }

    @Test
    public void skippingLandingPassesItWithoutSigningIn() {
        assertFalse(session.isLoggedIn());
        session.markLandingSeen();
        assertTrue(session.isLoggedIn());
        assertFalse(session.isSignedIn());
        session.setUserName("a@b.example");
        assertTrue(session.isSignedIn());
        session.signOut();
        assertFalse(session.isSignedIn());
        assertTrue(session.isLoggedIn());
    }
}
