/*
 * Exercises BlueLandingActivity, the home screen, under Robolectric: onboarding, the cabinet menu
 * with its unit switch and navigation, and adding and removing an add-on from the home tiles and
 * from a details dialog that outlives recreation. Before each test the session records landing
 * seen and coaching complete, so start-up skips sign-in and pairing; every test except the
 * onboarding one also marks onboarding done. idleUntil advances the main looper in small steps,
 * and with a condition of false it runs all 300 steps as a fixed settling period.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.AddOnDetailsDialog;
import unnamed.BlueAddOnsFragment;
import unnamed.LandingFragment;
import unnamed.MeasurementUtil;
import unnamed.ProjectsFragment;
import unnamed.SettingsFragment;
import unnamed.ToolboxFragment;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Backed by the application's preferences, which are the values the activities under test read
     * and write.
     */
    private final UserSession session = new UserSession(RuntimeEnvironment.getApplication());

    @Before
    public void skippedSignInAndPairing() {
        session.markLandingSeen();
        session.setCoachingComplete();
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds of 10 ms looper time plus a 5 ms real sleep; it returns without
        // asserting, so callers check the result afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // a posted task lets the looper go idle again, which is when the stand-in tool advertises
            new Handler(Looper.getMainLooper()).post(() -> { });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // A final idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(BlueLandingActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.landing_fragment_container);
    }

    static BlueLandingActivity home() throws InterruptedException {
        BlueLandingActivity home = Robolectric.buildActivity(BlueLandingActivity.class).setup().get();
        // home() returns only once the add-ons list holds more than two items, and the add-on test
        // counts tiles from that point.
        idleUntil(() -> ((RecyclerView) home.findViewById(R.id.addons_list)).getAdapter().getItemCount() > 2);
        return home;
    }

    @Test
    public void onboardingPagesRecordDoneAndOpenHome() {
        // Only create() runs; with onboarding not marked complete in this test, the activity
        // starts BlueOnboardingActivity.
        BlueLandingActivity start = Robolectric.buildActivity(BlueLandingActivity.class).create().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BlueOnboardingActivity.class.getName(), next.getComponent().getClassName());

        BlueOnboardingActivity onboarding = Robolectric.buildActivity(BlueOnboardingActivity.class, next).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.coaching_pager);
        for (int id : new int[]{R.id.onboarding_home_positive_button, R.id.onboarding_cabinet_positive_button,
                R.id.onboarding_addons_positive_button, R.id.onboarding_tool_drawer_positive_button}) {
            onboarding.findViewById(id).performClick();
        }
        // Four positive buttons, one per page, move the pager from item 0 to item 4.
        assertEquals(4, pager.getCurrentItem());
        // Paging alone records nothing; only the get-started button marks onboarding complete.
        assertFalse(session.isOnboardingComplete());
        onboarding.findViewById(R.id.on_boarding_get_startned_button).performClick();

        assertTrue(session.isOnboardingComplete());
        Intent home = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(BlueLandingActivity.class.getName(), home.getComponent().getClassName());
        // Home is started again with EXTRA_SHOW_ADDONS_INTEGRATION set to true.
        assertTrue(home.getBooleanExtra("EXTRA_SHOW_ADDONS_INTEGRATION", false));
    }

    @Test
    public void cabinetSwitchesUnitsAndOpensToolboxProjectsAndSettings() throws InterruptedException {
        session.setOnboardingCompleted();
        BlueLandingActivity home = home();
        home.findViewById(R.id.cabinet_closed_hamburger).performClick();
        // With a false condition idleUntil runs all 300 rounds, giving the cabinet time to open
        // before its visibility is read.
        idleUntil(() -> false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.landing_cabinet_open_container).getVisibility());

        // The metric button must store Constants.measureUnit and mark itself activated; US
        // standard then stores Constants.localeCode.
        home.findViewById(R.id.cabinet_open_metric_btn).performClick();
        assertEquals(Constants.measureUnit, session.getMeasureSystem());
        assertTrue(home.findViewById(R.id.cabinet_open_metric_btn).isActivated());
        home.findViewById(R.id.cabinet_open_us_standard_btn).performClick();
        assertEquals(Constants.localeCode, session.getMeasureSystem());

        int[] entries = {R.id.cabinet_open_toolbox, R.id.cabinet_open_projects, R.id.cabinet_open_settings};
        Class<?>[] screens = {ToolboxFragment.class, ProjectsFragment.class, SettingsFragment.class};
        for (int i = 0; i < entries.length; i++) {
            // For the first entry the cabinet is still open from the unit checks; later entries
            // open it again first.
            if (i > 0) {
                home.findViewById(R.id.cabinet_closed_hamburger).performClick();
                idleUntil(() -> false);
            }
            home.findViewById(entries[i]).performClick();
            idleUntil(() -> false);
            assertTrue(screens[i].isInstance(shown(home)));
            // Back must return to LandingFragment each time before the next entry is tried.
            home.onBackPressed();
            idleUntil(() -> false);
            assertTrue(shown(home) instanceof LandingFragment);
        }
    }

    @Test
    public void addedAndRemovedAddOnShowsOnHome() throws InterruptedException {
        session.setOnboardingCompleted();
        BlueLandingActivity home = home();
        RecyclerView tiles = home.findViewById(R.id.addons_list);
        // before is the tile count after loading; the last tile is clicked to open the add-ons
        // screen.
        int before = tiles.getAdapter().getItemCount();

        tiles.findViewHolderForAdapterPosition(before - 1).itemView.performClick();
        idleUntil(() -> shown(home) instanceof BlueAddOnsFragment);
        RecyclerView explore = home.findViewById(R.id.addons_bot_recycler);
        idleUntil(() -> explore.getAdapter().getItemCount() > 0);
        // The first explore entry must be Light; its add button moves it into the user's list,
        // which then grows to four.
        View light = explore.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Light", ((TextView) light.findViewById(R.id.addons_bottom_item_title_txt)).getText().toString());
        light.findViewById(R.id.addons_bottom_item_add_txt).performClick();
        RecyclerView mine = home.findViewById(R.id.addons_top_recycler);
        idleUntil(() -> mine.getAdapter().getItemCount() == 4);
        assertEquals(4, mine.getAdapter().getItemCount());

        home.onBackPressed();
        // Back on home, the new add-on must appear as one more tile at index before.
        idleUntil(() -> tiles.getAdapter().getItemCount() == before + 1);
        assertEquals(before + 1, tiles.getAdapter().getItemCount());

        idleUntil(() -> tiles.findViewHolderForAdapterPosition(before) != null);
        tiles.findViewHolderForAdapterPosition(before).itemView.performClick();
        idleUntil(() -> shown(home) instanceof BlueAddOnsFragment);
        RecyclerView mineAgain = home.findViewById(R.id.addons_top_recycler);
        idleUntil(() -> mineAgain.getAdapter().getItemCount() == 4);
        // The fourth item is scrolled into view so its view holder exists before its image is
        // clicked to open the details dialog.
        mineAgain.scrollToPosition(3);
        idleUntil(() -> mineAgain.findViewHolderForAdapterPosition(3) != null);
        mineAgain.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.addons_top_item_img).performClick();
        idleUntil(() -> false);
        // The details dialog is found by its tag; its remove button must take the add-on out,
        // leaving three in the user's list and the original tile count on home.
        home.getSupportFragmentManager().findFragmentByTag("{DetailsDialogFrag}").getView()
                .findViewById(R.id.addon_details_remove_txt).performClick();
        idleUntil(() -> mineAgain.getAdapter().getItemCount() == 3);
        home.onBackPressed();
        idleUntil(() -> tiles.getAdapter().getItemCount() == before);
        assertEquals(before, tiles.getAdapter().getItemCount());
    }

    @Test
    public void addOnDetailsStillCloseAfterTheScreenTurns() throws InterruptedException {
        session.setOnboardingCompleted();
        ActivityController<BlueLandingActivity> controller = Robolectric.buildActivity(BlueLandingActivity.class).setup();
        // The dialog for the add-on keyed "1" is shown under the same tag the other test uses to
        // find it.
        AddOnDetailsDialog.newInstance(MeasurementUtil.loadAddOns().get("1"), null, false, new ArrayList<>())
                .show(controller.get().getSupportFragmentManager(), "{DetailsDialogFrag}");
        idleUntil(() -> false);
        // recreate destroys and rebuilds the activity as a screen turn does, so the dialog is
        // looked up again on the new fragment manager.
        controller.recreate();
        idleUntil(() -> false);
        controller.get().getSupportFragmentManager().findFragmentByTag("{DetailsDialogFrag}").getView()
                .findViewById(R.id.addon_details_remove_txt).performClick();
        idleUntil(() -> false);
        // After remove is clicked, no fragment with the tag remains, so the restored dialog has
        // dismissed itself.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("{DetailsDialogFrag}"));
    }
}
