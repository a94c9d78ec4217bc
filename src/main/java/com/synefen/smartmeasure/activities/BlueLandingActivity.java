/*
 * Hosts the main landing screen, with a pull-down "cabinet" menu over a fragment container.
 * onCreate first sends users who are not logged in, have no paired device or have not finished
 * onboarding to another activity, then wires the views. A shared touch listener, onClick and
 * onBackPressed all move the open panel through animateCabinet, which sets its translation, the
 * gray fade behind it and the status bar colour. Menu items swap fragments on a back stack.
 * onBackStackChanged keeps the back button and the visible fragment in step. An optional add-ons
 * overlay is shown when the launching intent asks for it.
 */
package com.synefen.smartmeasure.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AddOnInfo;
import com.synefen.smartmeasure.utils.Constants;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import unnamed.AddOnOneClickListener;
import unnamed.AddOnTwoClickListener;
import unnamed.AddOnThreeClickListener;
import unnamed.BlueLandingResetListener;
import unnamed.BlueAddOnsFragment;
import unnamed.LandingFragment;
import unnamed.ProjectsFragment;
import unnamed.SettingsFragment;
import unnamed.ToolboxFragment;
import unnamed.FontCache;
import unnamed.AppLogger;
import unnamed.UserSession;
import unnamed.MeasurementUtil;
import unnamed.AddOnDetailsDialog;
import unnamed.BottomAlertDialogFragment;
import unnamed.VoiceAssistantDialog;

/**
 * The open panel's translationY is the cabinet's state: min is fully hidden and max is fully
 * shown. Visibility of the open panel and fade layer tells onClick and onBackPressed whether the
 * menu is currently out.
 */
public class BlueLandingActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {
    private ViewGroup landingContainer;
    private ViewGroup openCabinetContainer;
    private ViewGroup closedCabinetContainer;
    private ViewGroup fadeLayer;
    private ImageView backButton;
    /**
     * Last settled open/closed state, changed only at the end of an animation so that Cabinet_Open
     * and Cabinet_Close analytics fire once per real change.
     */
    private boolean cabinetOpen = false;
    private UserSession preferences;
    private Button usStandardButton;
    private Button metricButton;
    private View openVoiceView;
    private View openVoiceDividerView;
    private String lastTriggerSource;
    private ImageView logoImage;
    /**
     * Full-screen add-ons overlay, made visible in onCreate when the intent extra is set and
     * hidden again by showAddOnDetails.
     */
    public View integrationFrame;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = new UserSession(getApplicationContext());

        // The checks run in priority order, so a logged-out user goes to LandingActivity even if
        // pairing and onboarding are also incomplete.
        boolean onLanding = !preferences.isLoggedIn();
        boolean pairCoach = !preferences.isDevicePaired();
        boolean inOnboarding = !preferences.isOnboardingComplete();
        Intent intent = null;
        if(onLanding) {
            intent = new Intent(BlueLandingActivity.this, LandingActivity.class);
        } else if(pairCoach) {
            intent = new Intent(BlueLandingActivity.this, BluePairingActivity.class);
            intent.putExtra("EXTRA_FROM_COACHING", true);
        } else if(inOnboarding) {
            intent = new Intent(BlueLandingActivity.this, BlueOnboardingActivity.class);
        }
        // Returning before setContentView means no view fields are set, so no other code here may
        // run for a redirected launch.
        if(intent != null) {
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_tbd_landing);
        // White has full luminance, so setStatusBarColor also switches the status bar icons to
        // their dark form.
        setStatusBarColor(getResources().getColor(R.color.white));

        SMApp.checkForcedUpgrade();

        landingContainer = (ViewGroup) findViewById(R.id.real_big_birds_container);
        openVoiceView = landingContainer.findViewById(R.id.cabinet_open_voice);
        openVoiceDividerView = landingContainer.findViewById(R.id.cabinet_open_voice_right_divider);
        fadeLayer = (ViewGroup) landingContainer.findViewById(R.id.fade_layer);
        closedCabinetContainer = (ViewGroup) landingContainer.findViewById(R.id.landing_cabinet_closed_container);
        openCabinetContainer = (ViewGroup) landingContainer.findViewById(R.id.landing_cabinet_open_container);
        logoImage = (ImageView) closedCabinetContainer.findViewById(R.id.logo_image);
        logoImage.setOnClickListener(this);
        fadeLayer.setOnClickListener(this);

        // One listener instance serves three views, so startY, progress and pendingClick carry
        // across them during a single gesture. It drags the open panel so that its bottom edge
        // follows the finger.
        final View.OnTouchListener touchlistener = new View.OnTouchListener() {
            private final int grayColor = getResources().getColor(R.color.sm_extra_light_gray);
            private float progress;
            private float startY;
            private boolean pendingClick = false;

            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                // Example: open panel 800 px tall and closed bar 200 px gives min = -600 and max =
                // 200. A finger at raw Y 500 gives y = -300 and progress (-300 + 600) / 800 =
                // 0.375.
                final float min = -openCabinetContainer.getHeight() + closedCabinetContainer.getHeight();
                float y = -openCabinetContainer.getHeight() + event.getRawY();
                final float max = closedCabinetContainer.getHeight();
                AppLogger.logDebug("{BlueLandingActivity}", "Action touch" + event.getAction());
                // Only the upper bound is clamped here, so the panel can never be dragged below
                // fully open. The lower end is limited through progress instead.
                if (y > max) {
                    y = max;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        // A progress of -1 marks a touch with no move yet, so a plain tap reaches
                        // ACTION_UP without animating either way.
                        progress = -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        progress = (y - min) / (max - min);
                        if(progress < 0) {
                            progress = 0;
                        } else if(progress > 1) {
                            progress = 1;
                        }

                        // Fade alpha peaks at 0.8 of opaque, round(1 × 255 × 0.8) = 204. At
                        // progress 0.375 it is round(76.5) = 77.
                        int fadeColor = ColorUtils.setAlphaComponent(grayColor, Math.round(progress * 255 * 0.8f));
                        fadeLayer.setBackgroundColor(fadeColor);
                        setStatusBarColor(fadeColor);

                        // The panel is moved and shown only while the raw finger position lies
                        // below min.
                        if(event.getRawY() > min) {
                            openCabinetContainer.setTranslationY(y);
                            openCabinetContainer.setVisibility(View.VISIBLE);
                            fadeLayer.setVisibility(View.VISIBLE);
                        }

                        // A drag that started below the open panel and moved back up is marked, so
                        // the release on the fade layer is not also taken as a tap that toggles
                        // the cabinet.
                        if(startY > max && y < max) {
                            //Consume the event if touched a modal view and it slides up to return
                            pendingClick = true;
                        }

                        AppLogger.logDebug("{BlueLandingActivity}", "Action move");
                        break;
                    case MotionEvent.ACTION_UP:
                        lastTriggerSource = "swipe";
                        // After a drag, release snaps to whichever end is nearer: past the halfway
                        // point it opens, otherwise it closes.
                        if (progress > 0.5f) {
                            animateCabinet(true, min, y, max);
                        } else if (progress >= 0) {
                            animateCabinet(false, min, y, max);
                        }

                        // Returning true on release keeps the fade layer's own click handling from
                        // running, so onClick does not toggle the cabinet a second time after the
                        // snap.
                        if(view == fadeLayer && pendingClick) {
                            pendingClick = false;
                            return true;
                        }

                        AppLogger.logDebug("{BlueLandingActivity}", "Action up");
                        break;
                }
                // Returning false lets each view's normal click handling run, which is how taps on
                // the logo and fade layer still reach onClick.
                return false;
            }
        };
        // The same instance goes on all three views, so a drag may start on the closed bar and end
        // over the fade layer.
        closedCabinetContainer.setOnTouchListener(touchlistener);
        openCabinetContainer.setOnTouchListener(touchlistener);
        fadeLayer.setOnTouchListener(touchlistener);

        backButton = (ImageView) landingContainer.findViewById(R.id.cabinet_closed_back);
        backButton.setOnClickListener(this);

        landingContainer.findViewById(R.id.cabinet_closed_hamburger).setOnClickListener(this);
        usStandardButton = (Button) landingContainer.findViewById(R.id.cabinet_open_us_standard_btn);
        metricButton = (Button) landingContainer.findViewById(R.id.cabinet_open_metric_btn);

        openCabinetContainer.setOnClickListener(this);
        usStandardButton.setOnClickListener(this);
        metricButton.setOnClickListener(this);
        landingContainer.findViewById(R.id.cabinet_open_toolbox).setOnClickListener(this);
        landingContainer.findViewById(R.id.cabinet_open_projects).setOnClickListener(this);
        landingContainer.findViewById(R.id.cabinet_open_voice).setOnClickListener(this);
        landingContainer.findViewById(R.id.cabinet_open_settings).setOnClickListener(this);

        // On a fresh start the landing fragment becomes the first back stack entry. After
        // recreation the fragment manager restores the stack, and adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.landing_fragment_container, LandingFragment.newInstance(), "BlueLandingFragment")
                    .addToBackStack("BlueLandingFragment")
                    .commit();
        }
        // commit only schedules the transaction, so this listener, registered afterwards, still
        // sees the initial landing entry and hides the back button for it.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        AppLogger.logDebug("{BlueLandingActivity}", "LANGUAGE " + Locale.getDefault().getDisplayLanguage().toString());

        // The Language event carries only the screen name. The display language is written just to
        // the debug log above.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Launch");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
        firebaseAnalytics.logEvent("Language", bundle);


        //ADD ONS
        integrationFrame = findViewById(R.id.integration_frame);
        Intent getIntent = getIntent();
        boolean showAddOnsIntegration = getIntent.getBooleanExtra("EXTRA_SHOW_ADDONS_INTEGRATION", false);
        // The overlay's texts come from the add-on map by string key: "1" for measure, "3" for
        // room plan and "2" for photo markup. Each arrow gets its own click listener holding the
        // same map.
        if (showAddOnsIntegration){
            integrationFrame.setVisibility(View.VISIBLE);
            setStatusBarColor(getResources().getColor(R.color.sm_black_60));
            // Each key read below must exist in this map, because getDescription is called
            // directly on the result of get.
            Map<String, AddOnInfo> addOnsMap = MeasurementUtil.loadAddOns();

            ImageView measureImage = (ImageView) findViewById(R.id.integration_measure_icon);
            TextView measureDesc = (TextView) findViewById(R.id.integration_measure_desc);
            TextView measureTitle = (TextView) findViewById(R.id.integration_measure_title);
            View measureArrow = findViewById(R.id.integration_measure_arrow);
            measureDesc.setTypeface(FontCache.getOpenSansRegular());
            measureImage.setImageDrawable(getDrawable(R.drawable.measure_icon));
            measureTitle.setText(getString(R.string.landing_measure_subtitle));
            measureDesc.setText(addOnsMap.get("1").getDescription());
            measureArrow.setOnClickListener(new AddOnOneClickListener(this, addOnsMap));

            TextView roomPlanDesc = (TextView) findViewById(R.id.integration_room_plan_desc);
            roomPlanDesc.setTypeface(FontCache.getOpenSansRegular());
            roomPlanDesc.setText(addOnsMap.get("3").getDescription());
            findViewById(R.id.integration_photo_markup_arrow).setOnClickListener(new AddOnTwoClickListener(this, addOnsMap));

            TextView photoMarkupDesc = (TextView) findViewById(R.id.integration_photo_markup_desc);
            photoMarkupDesc.setTypeface(FontCache.getOpenSansRegular());
            photoMarkupDesc.setText(addOnsMap.get("2").getDescription());
            findViewById(R.id.integration_room_plan_arrow).setOnClickListener(new AddOnThreeClickListener(this, addOnsMap));

        }
        // These title fonts and the get-started listener are set whether or not the overlay was
        // shown, so the overlay is ready if it is made visible later.
        TextView integration_addons_title = (TextView) findViewById(R.id.integration_addons_title);
        integration_addons_title.setText(getString(R.string.landing_add_ons_subtitle).toUpperCase());
        integration_addons_title.setTypeface(FontCache.getOpenSansBold());
        TextView integration_measure_title = (TextView) findViewById(R.id.integration_measure_title);
        integration_measure_title.setTypeface(FontCache.getOpenSansBold());
        TextView integration_room_plan_title = (TextView) findViewById(R.id.integration_room_plan_title);
        integration_room_plan_title.setTypeface(FontCache.getOpenSansBold());
        TextView integration_photo_markup_title = (TextView) findViewById(R.id.integration_photo_markup_title);
        integration_photo_markup_title.setTypeface(FontCache.getOpenSansBold());
        Button integration_get_started_btn = (Button) findViewById(R.id.integration_get_started_btn);
        integration_get_started_btn.setTypeface(FontCache.getOpenSansBold());
        integration_get_started_btn.setOnClickListener(new BlueLandingResetListener(this));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the stored measure system on each resume so the unit buttons match a choice
        // that may have been changed elsewhere.
        updateUnitButtons();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean recordAudioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean accessLocationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if(recordAudioPermissionGranted && accessLocationPermissionGranted) {
            // Any voice dialog already showing under the tag is dismissed first, so at most one
            // instance is on screen.
            final DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("{VoiceAssistantDiaFrag}");
            if(dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }

            final DialogFragment voiceAssistantDialog = VoiceAssistantDialog.newInstance();
            voiceAssistantDialog.show(getSupportFragmentManager(), "{VoiceAssistantDiaFrag}");
        } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //Only recording permisison changed, request location
            requestVoicePermissions();
        }
    }

    /**
     * Asks for at most one missing permission per call, audio before location. It returns true
     * when a request was started, in which case onRequestPermissionsResult takes over. False means
     * both permissions are already held.
     */
    private boolean requestVoicePermissions() {
        boolean recordAudioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean accessLocationPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if(!recordAudioPermissionGranted) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 876);
            return true;
        } else if(!accessLocationPermissionGranted) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
            return true;
        }

        return false;
    }

    @Override
    public void onClick(final View v) {
        // Same bounds as in the touch listener. They are read per click because the view heights
        // are only known after layout.
        final float min = -openCabinetContainer.getHeight() + closedCabinetContainer.getHeight();
        final float max = closedCabinetContainer.getHeight();
        try {
            switch(v.getId()) {
                // The logo doubles as a back button, but both act only while the back button is
                // shown, which onBackStackChanged limits to screens above the landing fragment.
                case R.id.logo_image:
                case R.id.cabinet_closed_back:
                    if(backButton.getVisibility() == View.VISIBLE) {
                        onBackPressed();
                    }
                    break;
                case R.id.cabinet_closed_hamburger:
                    // Toggles the menu: if the open panel is hidden it animates open from its
                    // current translation, otherwise it animates closed.
                    boolean open = openCabinetContainer.getVisibility() != View.VISIBLE;
                    lastTriggerSource = "tap";
                    animateCabinet(open, min, openCabinetContainer.getTranslationY(), max);
                    break;
                // Deliberately does nothing. Having a click listener makes the open panel consume
                // taps, so they do not fall through to views beneath it.
                case R.id.landing_cabinet_open_container:
                    break;
                case R.id.fade_layer: {
                    boolean open2 = openCabinetContainer.getVisibility() != View.VISIBLE;
                    lastTriggerSource = "tap";
                    animateCabinet(open2, min, openCabinetContainer.getTranslationY(), max);
                    break;
                }
                // US standard is stored as Constants.localeCode. updateUnitButtons treats any
                // other stored value as metric.
                case R.id.cabinet_open_us_standard_btn:
                    preferences.setMeasureSystem(Constants.localeCode);
                    updateUnitButtons();
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "Hamburger Menu");
                    bundle.putString("measurement_us", "measurement_us");
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                    firebaseAnalytics.logEvent("Cabinet_Type_US", bundle);
                    break;
                case R.id.cabinet_open_metric_btn:
                    preferences.setMeasureSystem(Constants.measureUnit);
                    updateUnitButtons();
                    bundle = new Bundle();
                    bundle.putString("screen_name", "Hamburger Menu");
                    bundle.putString("measurement_metric", "measurement_metric");
                    firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                    firebaseAnalytics.logEvent("Cabinet_Type_Metric", bundle);
                    break;
                case R.id.cabinet_open_toolbox:
                    bundle = new Bundle();
                    bundle.putString("screen_name", "Hamburger Menu");
                    bundle.putString("open_toolbox", "open_toolbox");
                    firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                    firebaseAnalytics.logEvent("Cabinet_Toolbox", bundle);
                    // Each menu destination replaces the content fragment and adds a back stack
                    // entry, so back returns to the previous screen.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim, R.anim.slide_in_anim, R.anim.slide_out_anim)
                            .replace(R.id.landing_fragment_container, ToolboxFragment.newInstance())
                            .addToBackStack("{BlueToolboxFragment}")
                            .commit();

                    // The panel is visible when its items are tapped, so the computed open flag is
                    // false and the menu slides closed after navigating.
                    lastTriggerSource = "tap";
                    animateCabinet(openCabinetContainer.getVisibility() != View.VISIBLE, min, openCabinetContainer.getTranslationY(), max);
                    break;
                case R.id.cabinet_open_projects:
                    bundle = new Bundle();
                    bundle.putString("screen_name", "Hamburger Menu");
                    bundle.putString("open_projects", "open_projects");
                    firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                    firebaseAnalytics.logEvent("Cabinet_Projects", bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim, R.anim.slide_in_anim, R.anim.slide_out_anim)
                            .replace(R.id.landing_fragment_container, new ProjectsFragment())
                            .addToBackStack("{BlueProjectsFragment}")
                            .commit();

                    lastTriggerSource = "tap";
                    animateCabinet(openCabinetContainer.getVisibility() != View.VISIBLE, min, openCabinetContainer.getTranslationY(), max);
                    break;
                case R.id.cabinet_open_voice:
                    // Shows the voice dialog only when requestVoicePermissions reports both
                    // permissions held. Otherwise the permission callback shows it once access is
                    // granted.
                    final Runnable showVoiceRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!requestVoicePermissions()) {
                                final DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("{VoiceAssistantDiaFrag}");
                                if (dialogFragment != null) {
                                    dialogFragment.dismissAllowingStateLoss();
                                }

                                final DialogFragment voiceAssistantDialog = VoiceAssistantDialog.newInstance();
                                voiceAssistantDialog.show(getSupportFragmentManager(), "{VoiceAssistantDiaFrag}");
                            }
                        }
                    };

                    final String languageCode = MeasurementUtil.getLanguageCode();
                    // For any language other than English a warning dialog appears first, and only
                    // its positive button goes on to the voice flow. In that branch the cabinet
                    // stays open.
                    if (!languageCode.equals("en")) {

                        //Show the detail dialog
                        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);

                        // The dialog's title, description and button views are read only in this
                        // callback, which the dialog calls once they are ready.
                        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                            @Override
                            public void onReady() {
                                dialog.titleView.setText(getString(R.string.add_on_voice_wrong_language_title));
                                dialog.descView.setText(getString(R.string.add_on_voice_wrong_language_desc));
                                dialog.positiveButton.setText(MeasurementUtil.toTitleCase(getString(R.string.new_plan_add_label).toLowerCase()));
                                dialog.negativeButton.setText(getString(R.string.cancel));

                                dialog.negativeClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View view) {
                                        dialog.dismissAllowingStateLoss();
                                    }
                                };

                                dialog.positiveClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        dialog.dismissAllowingStateLoss();

                                        showVoiceRunnable.run();
                                    }
                                };
                            }
                        };

                        // A failure to show the warning dialog is only logged, so the tap does
                        // nothing visible.
                        try {
                            dialog.show(getSupportFragmentManager(), "UserMessageDialog");
                        } catch (final Exception e) {
                            //Give a warning, just in case
                            AppLogger.logDebug("BaseFragment", "message dialog exception");
                        }
                    } else {
                        lastTriggerSource = "tap";
                        // For English the menu closes first and the voice flow starts from
                        // onAnimationEnd, after the closing animation.
                        animateCabinet(openCabinetContainer.getVisibility() != View.VISIBLE, min, openCabinetContainer.getTranslationY(), max, showVoiceRunnable);
                    }
                    break;
                case R.id.cabinet_open_settings:
                    bundle = new Bundle();
                    bundle.putString("screen_name", "Hamburger Menu");
                    bundle.putString("open_settings", "open_settings");
                    firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                    firebaseAnalytics.logEvent("Cabinet_Settings", bundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_anim, R.anim.slide_out_anim, R.anim.slide_in_anim, R.anim.slide_out_anim)
                            .replace(R.id.landing_fragment_container, SettingsFragment.newInstance())
                            .addToBackStack("{BlueSettingsFragment}")
                            .commit();
                    lastTriggerSource = "tap";
                    animateCabinet(openCabinetContainer.getVisibility() != View.VISIBLE, min, openCabinetContainer.getTranslationY(), max);
                    break;
            }
        } catch(final Exception e) {
            AppLogger.logError("{BlueLandingActivity}", "Exception on click ", e);
        }
    }

    /**
     * Adds, rather than replaces, the add-ons fragment, built from the BLE toolbox's current
     * devices, over the landing content. Its ready listener then opens the details dialog for the
     * entry whose add-on id matches the one passed in. The overlay is hidden and the status bar
     * reset to white.
     */
    public void showAddOnDetails(AddOnInfo addOnInfo){
        BlueAddOnsFragment addOnsFragment = BlueAddOnsFragment.newInstance(new ArrayList<>(BlueBLEConstants.getBleToolbox().getDevices().values()));
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.landing_fragment_container, addOnsFragment, "{BlueAddOnsFragment}")
                .addToBackStack("{BlueAddOnsFragment}")
                .commit();

        // Only the first matching add-on opens a dialog. If no id matches, nothing is shown.
        addOnsFragment.listener = () -> {
            for (AddOnInfo aoInfo : addOnsFragment.topAdapter.addOns) {
                if (addOnInfo.getAdd_on_id() == aoInfo.getAdd_on_id()) {
                    AddOnDetailsDialog.newInstance(aoInfo, addOnsFragment.bleHelper, false, addOnsFragment.devices).show(addOnsFragment.getFragmentManager(), "{DetailsDialogFrag}");
                    return;
                }
            }
        };

        integrationFrame.setVisibility(View.GONE);
        setStatusBarColor(getResources().getColor(R.color.white));
    }

    /**
     * Maps the newest fragment to its analytics screen name. Unknown fragments, or none at all,
     * give an empty string, which onBackPressed uses to skip logging.
     */
    private String getCurrentScreenName() {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            if (fragment instanceof SettingsFragment) {
                return "Settings Screen";
            } else if (fragment instanceof ToolboxFragment) {
                return "Toolbox";
            } else if (fragment instanceof BlueAddOnsFragment) {
                return "My Addons";
            } else if (fragment instanceof ProjectsFragment) {
                return "Projects";
            } else if (fragment instanceof LandingFragment) {
                return "Home Screen";
            }
        }
        return "";
    }

    /**
     * Treats the last entry of the fragment manager's list as the current fragment. Any exception
     * from that lookup is printed and gives null.
     */
    private Fragment getCurrentFragment() {
        int size = getSupportFragmentManager().getFragments().size();
        if (size > 0) {
            try {
                return getSupportFragmentManager().getFragments().get(size - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        String screenNameToUse = getCurrentScreenName();
        // The back event is logged only for screens with a known name.
        if (!screenNameToUse.isEmpty()) {
            bundle.putString("screen_name", screenNameToUse);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
            firebaseAnalytics.logEvent("Back_Button_Logo", bundle);
        }

        // Back closes an open menu before it navigates anywhere. The panel is visible here, so the
        // open flag passed on is false.
        if (openCabinetContainer.getVisibility() == View.VISIBLE) {
            final float min = -openCabinetContainer.getHeight() + closedCabinetContainer.getHeight();
            final float max = closedCabinetContainer.getHeight();

            animateCabinet(openCabinetContainer.getVisibility() != View.VISIBLE, min, openCabinetContainer.getTranslationY(), max);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                //It should stop at the landing fragment, so anything above should be popped
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.landing_fragment_container);
                // When the landing fragment is the only entry, popping would leave an empty
                // container, so the activity finishes instead.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1 && frag instanceof LandingFragment) {
                    //Exit the app if already on landing and press back
                    finish();
                    return;
                }

                getSupportFragmentManager().popBackStack();
            } else {
                // With no back stack entries at all, default handling applies.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // The back button shows whenever the stack has entries, then is hidden again for the
        // landing fragment. Re-entering the landing screen requests add-ons again, and re-entering
        // Projects refreshes it.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        backButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

        if(count > 0) {
            final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.landing_fragment_container);
            AppLogger.logDebug("{BlueLandingActivity}", "Backstatck From " + frag.toString());
            if (frag instanceof LandingFragment) {
                backButton.setVisibility(View.GONE);

                ((LandingFragment)frag).requestAddOns();
            } else if (frag instanceof ProjectsFragment) {
                ((ProjectsFragment)frag).refreshScreen();
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateUnitButtons() {
        // Exactly one of the two unit buttons is activated at any time, based on the stored
        // measure system.
        if(preferences.getMeasureSystem().equals(Constants.localeCode)) {
            usStandardButton.setActivated(true);
            metricButton.setActivated(false);
        } else {
            usStandardButton.setActivated(false);
            metricButton.setActivated(true);
        }
    }

    /**
     * Shows or hides the voice entry and its divider together inside the open menu.
     */
    public void setCabinetViewsVisibility(final int visibility) {
        openVoiceView.setVisibility(visibility);
        openVoiceDividerView.setVisibility(visibility);
    }

    /**
     * Does nothing below Android M. Luminance is sqrt(0.241 r² + 0.691 g² + 0.068 b²) on the
     * colour's RGB only, so its alpha has no effect. White gives 255, which is at or above 215, so
     * icons turn dark. A colour with r = g = b = 180 gives 180, so the light-status-bar flag is
     * cleared.
     */
    public void setStatusBarColor(final int fadeColor) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int r = Color.red(fadeColor);
            final int g = Color.green(fadeColor);
            final int b = Color.blue(fadeColor);

            int rgb[] = new int[]{r, g, b};
            int luminance = (int) Math.sqrt(rgb[0] * rgb[0] * .241 + rgb[1] * rgb[1] * .691 + rgb[2] * rgb[2] * .068);

            getWindow().setStatusBarColor(fadeColor);

            boolean light = luminance >= 215;
            if (light) {
                // The light branch sets the system UI flags to this single flag. The dark branch
                // below clears only the light-status-bar bit and keeps the others.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Convenience form with no completion callback, used by every caller except the English voice
     * path.
     */
    private void animateCabinet(final boolean open, final float min, final float y, final float max) {
        animateCabinet(open, min, y, max, null);
    }

    /**
     * Slides the panel over 200 ms from its current position y to max when opening or to min when
     * closing. The fade and status bar follow each frame, and onFinished runs after the end if the
     * activity is still alive.
     */
    private void animateCabinet(final boolean open, final float min, final float y, final float max, final Runnable onFinished) {
        ValueAnimator animator;
        if (open) {
            animator = ValueAnimator.ofFloat(y, max);
        } else {
            animator = ValueAnimator.ofFloat(y, min);
        }
        animator.setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float val = (float) valueAnimator.getAnimatedValue();
                openCabinetContainer.setTranslationY(val);

                // Same progress formula as the drag, so a drag and the snap after it line up
                // without a jump in the fade.
                float progress = (val - min) / (max - min);
                if (progress < 0) {
                    progress = 0;
                } else if (progress > 1) {
                    progress = 1;
                }
                int fadeColor = ColorUtils.setAlphaComponent(getResources().getColor(R.color.sm_extra_light_gray), Math.round(progress * 255 * 0.8f));
                fadeLayer.setBackgroundColor(fadeColor);
                setStatusBarColor(fadeColor);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // When opening, the panel and fade layer are shown as the animation starts so the
                // slide is visible. When closing they stay shown until the end.
                if (open) {
                    openCabinetContainer.setVisibility(View.VISIBLE);
                    fadeLayer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Analytics fire only on a real change, so a closing animation run while the menu
                // was already closed logs nothing.
                if (cabinetOpen != open) {
                    cabinetOpen = open;
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", getCurrentScreenName());
                    if (cabinetOpen) {
                        bundle.putString("open_action", "open_action");
                    } else {
                        bundle.putString("close_action", "close_action");
                    }
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                    firebaseAnalytics.logEvent(open ? "Cabinet_Open" : "Cabinet_Close", bundle);
                }

                // After closing, the panel and fade are made INVISIBLE. onClick and onBackPressed
                // read that visibility to treat the menu as closed.
                if (!open) {
                    openCabinetContainer.setVisibility(View.INVISIBLE);
                    fadeLayer.setVisibility(View.INVISIBLE);
                }

                // Skips the callback once the activity is finishing or destroyed, so the voice
                // dialog is never shown on a dead activity.
                if(!isFinishing() && !isDestroyed() && onFinished != null) {
                    onFinished.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }
}
