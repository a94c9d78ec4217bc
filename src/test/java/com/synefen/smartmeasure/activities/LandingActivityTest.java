/*
 * Robolectric checks of first-run routing. A freshly built BlueLandingActivity must start
 * LandingActivity and finish. On LandingActivity, Measure now stays disabled until the terms box
 * is clicked, then starts BlueLandingActivity and finishes. A BlueLandingActivity built afterwards
 * in the same test goes on to BluePairingActivity instead, so the acceptance must be kept in state
 * that outlives the landing screen.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.synefen.smartmeasure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's routing, and landing, terms and "Measure now". */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * Pops the next intent from Robolectric's started-activity queue and returns its target class
     * name, or null when nothing was started.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theLauncherSendsANewUserToLanding() {
        BlueLandingActivity home = Robolectric.buildActivity(BlueLandingActivity.class).create().get();
        assertEquals(LandingActivity.class.getName(), nextStarted(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void measureNowAfterTheTermsReachesHomeWithoutComingBack() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertFalse(landing.findViewById(R.id.landing_measure_now).isEnabled());
        landing.findViewById(R.id.terms_check_box).performClick();
        landing.findViewById(R.id.landing_measure_now).performClick();
        assertEquals(BlueLandingActivity.class.getName(), nextStarted(landing));
        assertTrue(landing.isFinishing());

        // Built only after the terms click, so it sees the stored acceptance.
        BlueLandingActivity home = Robolectric.buildActivity(BlueLandingActivity.class).create().get();
        String next = nextStarted(home);
        assertFalse(LandingActivity.class.getName().equals(next));
        assertEquals(BluePairingActivity.class.getName(), next);
    }
}
