/*
 * Runs a five-page onboarding pager whose pages are fixed layout views, and replays an entry
 * animation each time a page is selected. Page 1 plays a looping demo built from three
 * ValueAnimators. Each animator has an update listener and a lifecycle listener in this package,
 * and these read and write this activity's package-private views, animators and animating flag.
 * Skip, exit and get-started each mark onboarding completed in UserSession, save it, then replace
 * this screen with the landing activity. The next button advances one page at a time and opens the
 * landing activity from the last page.
 */
package com.synefen.smartmeasure.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.utils.customviews.CustomViewPager;

import unnamed.FontCache;
import unnamed.AppLogger;
import unnamed.UserSession;

/**
 * Registers itself as the pager's page-change listener; only onPageSelected does any work.
 */
public class BlueOnboardingActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private CustomViewPager pager;

    private OnboardingPagerAdapter adapter;

    private View homeLayout;

    private View cabinetLayout;

    private View addOnsLayout;

    private View toolDrawerLayout;

    private View pairToolLayout;

    /**
     * Session object whose onboarding-completed mark is set and saved in onOnboardingExit.
     */
    private UserSession toolConnection;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        this.toolConnection = new UserSession(this.getApplicationContext());

        this.pager = (CustomViewPager) this.findViewById(R.id.coaching_pager);

        this.adapter = new OnboardingPagerAdapter();

        this.pager.setAdapter(this.adapter);

        // An offscreen limit equal to the page count (5) keeps every page instantiated, so the
        // pager never asks the adapter to destroy one and the fixed page views stay in place.
        this.pager.setOffscreenPageLimit(this.pager.getAdapter().getCount());

        this.pager.addOnPageChangeListener(this);

        // These page roots are what the adapter returns by position.
        this.homeLayout = this.findViewById(R.id.layout_onboarding_home);

        this.cabinetLayout = this.findViewById(R.id.layout_onboarding_cabinet);

        this.addOnsLayout = this.findViewById(R.id.layout_onboarding_add_ons);

        this.toolDrawerLayout = this.findViewById(R.id.layout_onboarding_tool_drawer);

        this.pairToolLayout = this.findViewById(R.id.layout_onboarding_pair_tool);

        // cabinetTop, cabinetBottom and fingerSlide are the views that the page-1 listeners move,
        // fade and restyle.
        this.cabinetTop = this.cabinetLayout.findViewById(R.id.coaching_cabinet_top);

        this.cabinetBottom = this.cabinetLayout.findViewById(R.id.coaching_cabinet_bottom);

        this.fingerSlide = this.cabinetLayout.findViewById(R.id.coaching_cabinet_finger_slide);

        this.usStandardButton = (Button) this.cabinetLayout.findViewById(R.id.cabinet_open_us_standard_btn);

        this.metricButton = (Button) this.cabinetLayout.findViewById(R.id.cabinet_open_metric_btn);

        ((TextView) this.findViewById(R.id.onboarding_home_title)).setTypeface(FontCache.getOpenSansBold());

        ((TextView) this.findViewById(R.id.onboarding_home_description)).setTypeface(FontCache.getOpenSansLightAlt());

        ((Button) this.findViewById(R.id.onboarding_home_cancel_button)).setTypeface(FontCache.getOpenSansRegular());

        ((Button) this.findViewById(R.id.onboarding_home_positive_button)).setTypeface(FontCache.getOpenSansRegular());

        ((TextView) this.findViewById(R.id.onboarding_cabinet_title)).setTypeface(FontCache.getOpenSansBold());

        ((TextView) this.findViewById(R.id.onboarding_cabinet_description)).setTypeface(FontCache.getOpenSansLightAlt());

        ((Button) this.findViewById(R.id.onboarding_cabinet_cancel_button)).setTypeface(FontCache.getOpenSansRegular());

        ((Button) this.findViewById(R.id.onboarding_cabinet_positive_button)).setTypeface(FontCache.getOpenSansRegular());

        ((TextView) this.findViewById(R.id.onboarding_addons_title)).setTypeface(FontCache.getOpenSansBold());

        ((TextView) this.findViewById(R.id.onboarding_addons_description)).setTypeface(FontCache.getOpenSansLightAlt());

        ((Button) this.findViewById(R.id.onboarding_addons_cancel_button)).setTypeface(FontCache.getOpenSansRegular());

        ((Button) this.findViewById(R.id.onboarding_addons_positive_button)).setTypeface(FontCache.getOpenSansRegular());

        ((TextView) this.findViewById(R.id.onboarding_tool_drawer_title)).setTypeface(FontCache.getOpenSansBold());

        ((TextView) this.findViewById(R.id.onboarding_tool_drawer_description)).setTypeface(FontCache.getOpenSansLightAlt());

        ((Button) this.findViewById(R.id.onboarding_tool_drawer_cancel_button)).setTypeface(FontCache.getOpenSansRegular());

        ((Button) this.findViewById(R.id.onboarding_tool_drawer_positive_button)).setTypeface(FontCache.getOpenSansRegular());

        ((TextView) this.findViewById(R.id.onboarding_pair_tool_title)).setTypeface(FontCache.getOpenSansBold());

        ((TextView) this.findViewById(R.id.onboarding_pair_tool_description)).setTypeface(FontCache.getOpenSansLightAlt());

        ((Button) this.findViewById(R.id.on_boarding_get_startned_button)).setTypeface(FontCache.getOpenSansRegular());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        AppLogger.logDebug("ONBOARDING", "onPageSelected " + position);
        // Each selected page replays its entry animation: pages 0 and 2 slide their message_dialog
        // up, pages 3 and 4 fade the whole page in, and page 1 runs the cabinet demo.
        switch (position) {
            case 0:
                slideInView(this.homeLayout.findViewById(R.id.message_dialog));
                break;
            case 1:
                // The demo starts only when none of these flags is set. animating is raised here
                // and lowered by CabinetTopAnimatorListener when the cabinet animator ends or is
                // cancelled, so reselecting page 1 mid-demo does nothing.
                boolean vibrancy = pendingAnimation || animating || pendingLoop;
                if (!vibrancy) {
                    this.animating = true;

                    // Fresh animators are built on every run, each going from 0 to 1. The
                    // listeners reach them through these fields to pause and resume them.
                    cabinetBottomAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    fingerSlideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    fingerFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);

                    // There is one main-looper Handler per animator. Its update listener posts
                    // resume runnables to it, and its lifecycle listener clears them on cancel.
                    Handler cabinetHandler = new Handler(Looper.getMainLooper());
                    Handler fingerSlideHandler = new Handler(Looper.getMainLooper());
                    Handler fadeHandler = new Handler(Looper.getMainLooper());

                    // Clears what a previous run left behind and hides both moving views. The
                    // start callbacks of CabinetTopAnimatorListener and
                    // FingerSlideAnimatorListener make them visible again.
                    this.cabinetBottom.setTranslationY(0.0f);
                    this.fingerSlide.setTranslationY(0.0f);
                    this.fingerSlide.setAlpha(1.0f);

                    this.cabinetBottom.setVisibility(View.INVISIBLE);
                    this.fingerSlide.setVisibility(View.INVISIBLE);

                    ///////////////////////////////////////////////////////////////////////////
                    // cabinets
                    ///////////////////////////////////////////////////////////////////////////

                    this.cabinetBottomAnimator.addUpdateListener(new CabinetTopUpdateListener(this, cabinetHandler));

                    // A null interpolator gives linear timing, so the animated fraction follows
                    // elapsed time and the listeners move the views at constant speed.
                    this.cabinetBottomAnimator.setInterpolator(null);

                    // A repeat count of 2 means three runs. Each run plus the update listener's
                    // hold between runs adds up to 1300 ms here (600 + 700), the same as the
                    // finger (800 + 500) and the fade (900 + 400).
                    this.cabinetBottomAnimator.setRepeatCount(2);

                    this.cabinetBottomAnimator.setDuration(600);

                    // Start delays of 300, 100 and 400 ms stagger the first run of the cabinet,
                    // finger and fade animators.
                    this.cabinetBottomAnimator.setStartDelay(300);

                    this.cabinetBottomAnimator.addListener(new CabinetTopAnimatorListener(this, cabinetHandler));

                    ///////////////////////////////////////////////////////////////////////////
                    // finger
                    ///////////////////////////////////////////////////////////////////////////

                    this.fingerSlideAnimator.setInterpolator(null);

                    this.fingerSlideAnimator.setRepeatCount(2);

                    this.fingerSlideAnimator.setStartDelay(100);

                    this.fingerSlideAnimator.setDuration(800);

                    this.fingerSlideAnimator.addUpdateListener(new FingerSlideUpdateListener(this, fingerSlideHandler));

                    this.fingerSlideAnimator.addListener(new FingerSlideAnimatorListener(this, fingerSlideHandler));

                    ///////////////////////////////////////////////////////////////////////////
                    // fade
                    ///////////////////////////////////////////////////////////////////////////

                    this.fingerFadeAnimator.setInterpolator(null);

                    this.fingerFadeAnimator.setRepeatCount(2);

                    this.fingerFadeAnimator.setStartDelay(400);

                    this.fingerFadeAnimator.setDuration(900);

                    this.fingerFadeAnimator.addUpdateListener(new FadeUpdateListener(this, fadeHandler));

                    this.fingerFadeAnimator.addListener(new FadeAnimatorListener(this, fadeHandler));

                    // All three are started together, and their own start delays set the order on
                    // screen.
                    this.fingerFadeAnimator.start();

                    this.fingerSlideAnimator.start();

                    this.cabinetBottomAnimator.start();
                }
                break;
            case 2:
                slideInView(this.addOnsLayout.findViewById(R.id.message_dialog));
                break;
            case 3:
                fadeInView(this.toolDrawerLayout);
                break;
            case 4:
                fadeInView(this.pairToolLayout);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Takes a View, as a layout onClick attribute requires, and ends the same way as
     * onOnboardingExit.
     */
    public void onSkipIntro(View v) {
        this.onOnboardingExit(v);
    }

    /**
     * The completion mark is saved before leaving, and openLandingActivity then finishes this
     * activity.
     */
    public void onOnboardingExit(View v) {
        this.toolConnection.setOnboardingCompleted();
        this.toolConnection.save();
        this.openLandingActivity();
    }

    public void onOnboardingNext(View v) {
        // Index 4 is the last of the adapter's five pages. From there the landing screen opens
        // without the completion save that onOnboardingExit performs.
        if (this.pager.getCurrentItem() < 4) {
            this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
        } else {
            this.openLandingActivity();
        }
    }

    /**
     * Same signature and effect as onSkipIntro.
     */
    public void onGetStarted(View v) {
        this.onOnboardingExit(v);
    }

    private void openLandingActivity() {
        final Intent i = new Intent(this, BlueLandingActivity.class);

        i.putExtra("EXTRA_SHOW_ADDONS_INTEGRATION", true);
        this.startActivity(i);
        // finish() removes the onboarding screen from the back stack, so Back from the landing
        // screen does not return here.
        this.finish();
    }


    private boolean pendingAnimation;

    /**
     * Package-private so CabinetTopAnimatorListener can clear it. It is true while the cabinet
     * demo runs.
     */
    boolean animating;

    private boolean pendingLoop;

    /**
     * These package-private views and animators are shared with the listener and runnable classes
     * of this package.
     */
    View cabinetTop;

    View cabinetBottom;

    private Button usStandardButton;

    private Button metricButton;

    View fingerSlide;

    /**
     * Null until page 1 is first selected. The resume runnables only use them after the demo has
     * started.
     */
    ValueAnimator cabinetBottomAnimator = null;

    ValueAnimator fingerSlideAnimator = null;

    ValueAnimator fingerFadeAnimator = null;

    /**
     * Attaches a 1000 ms decelerating fade from transparent to opaque. The AnimationSet is built
     * with false, so the fade keeps its own interpolator.
     */
    private static void fadeInView(View v) {
        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

        animation.setInterpolator(new DecelerateInterpolator());

        animation.setDuration(1000);

        final AnimationSet set = new AnimationSet(false);

        set.addAnimation(animation);

        v.setAnimation(set);
    }

    /**
     * Starts the view one height below its resting place and invisible, then moves it up by that
     * height to full opacity over 700 ms. For example, a height of 200 gives translationY 200,
     * which animates to 0. A view with height 0 only fades.
     */
    private static void slideInView(View v) {
        v.setAlpha(0.0f);

        v.setTranslationY(v.getHeight());

        v.animate()
                .translationYBy(-1 * v.getHeight())
                .alpha(1.0f)
                .setDuration(700);
    }

    /**
     * Serves the five pre-built page roots by position instead of inflating new views. getCount
     * must stay in step with the cases here and with the 4 in onOnboardingNext.
     */
    final class OnboardingPagerAdapter extends PagerAdapter {

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = null;
            switch (position) {
                case 0:
                    item = homeLayout;
                    break;
                case 1:
                    item = cabinetLayout;
                    break;
                case 2:
                    item = addOnsLayout;
                    break;
                case 3:
                    item = toolDrawerLayout;
                    break;
                case 4:
                    item = pairToolLayout;
                    break;
            }

            // A position outside 0 to 4 would return null, and getCount keeps the pager within
            // that range.
            return item;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // The instantiated object is the page view itself, so plain equality identifies the
            // page.
            return view.equals(object);
        }

        @Override
        public final int getCount() {
            return 5;
        }

    }

}
