/*
 * Guides the user through pairing a Bluetooth LE tool in three on-screen steps, with an alert
 * overlay for Bluetooth, location-permission and location-service problems. onCreate binds the
 * views, reads the entry flags and shows step 1. scanDevices checks the radio state, starts a scan
 * through the shared BleToolbox, shows step 2 and arms a 20 s timeout. The scan's completion
 * future is routed on the main thread through PairingErrorHandler and then PairingFinishCallback,
 * which share an AtomicBoolean with the connect callback. The listener and callback classes are
 * all handed this activity, and finishPairing decides where the user lands next.
 */
package com.synefen.smartmeasure.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.util.concurrent.FluentFuture;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AddOnInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BleDeviceRecord;
import unnamed.BleEventHub;
import unnamed.BleToolbox;
import unnamed.BleUtils;
import unnamed.BluetoothEnableListener;
import unnamed.BluetoothExitListener;
import unnamed.BluetoothRetryListener;
import unnamed.BluetoothSkipListener;
import unnamed.FontCache;
import unnamed.GattConnection;
import unnamed.LocationPermissionListener;
import unnamed.LocationSettingsListener;
import unnamed.AppLogger;
import unnamed.MeasureDataSource;
import unnamed.MeasurementUtil;
import unnamed.PairButtonListener;
import unnamed.PairCancelListener;
import unnamed.PairingConnectCallback;
import unnamed.PairingDismissListener;
import unnamed.PairingEmailSupportListener;
import unnamed.PairingErrorHandler;
import unnamed.PairingFinishCallback;
import unnamed.PairingRetryTask;
import unnamed.UserSession;

/**
 * The Class BluePairingActivity.
 */
@SuppressWarnings({"WeakerAccess", "CatchMayIgnoreException"})
public class BluePairingActivity extends BaseActivity implements Handler.Callback {

    // UI elements
    /**
     * The step 1 pair button.
     */
    private Button step1PairButton;
    /**
     * The step 1 container.
     */
    private ViewGroup step1Container,
    /**
     * The step 2 container.
     */
    step2Container;
    /**
     * The step 3 container.
     */
    public ViewGroup step3Container,
    /**
     * The alert container.
     */
    alertContainer;
    /**
     * The alert title.
     */
    private TextView alertTitle,
    /**
     * The alert desc.
     */
    alertDesc,
    /**
     * The step 3 title.
     */
    step3Title;
    /**
     * The step 3 desc.
     */
    public TextView step3Desc;
    /**
     * The alert neg button.
     */
    private Button alertNegButton,
    /**
     * The alert pos button.
     */
    alertPosButton;
    /**
     * The exit button.
     */
    public Button exitButton;
    /**
     * The bluetooth image.
     */
    private ImageView bluetoothImage;
    /**
     * The device.
     */
    public BleDeviceRecord device;
    /**
     * The devices.
     */
    public List<BleDeviceRecord> devices;
    /**
     * The pairing helper.
     */
    private BleEventHub pairingHelper;
    /**
     * The scan task.
     */
    public BleToolbox.ScanHandle scanTask;
    /**
     * Ends a scan that found no tool after 20 s; cancelled once a tool is found.
     */
    public TimerTask scanTimeout;
    /**
     * The is from coaching.
     */
    public boolean fromCoaching = false;
    /**
     * The is from inside.
     */
    private boolean fromInside = false;
    /**
     * The scan count.
     */
    public int scanCount = 0;
    /**
     * The category filter.
     */
    public String categoryFilter;

    /**
     * The finished.
     */
    public boolean finished = false;
    // Listeners
    /**
     * The exit listener.
     */
    private View.OnClickListener exitListener = new PairingDismissListener(this);
    /**
     * The hide alert listener.
     */
    private View.OnClickListener hideAlertListener = new View.OnClickListener() {
        // Only hides the overlay. scanDevices installs it on the negative button, replacing
        // whichever listener the current alert had set.
        @Override
        public void onClick(View v) {
            alertContainer.setVisibility(View.GONE);
        }
    };


    // Bluetooth pairing logic

    /**
     * The session.
     */
    public UserSession accountManager;


    /**
     * Finish pairing.
     */
    public void finishPairing() {
        // Cancels any scan still running so it does not outlive the activity. scanTask stays null
        // until scanDevices has passed its Bluetooth check once.
        if (scanTask != null) {
            scanTask.cancel();
        }
        // There are three exits. From coaching, the landing screen starts as a fresh task and
        // coaching is marked complete. From neither coaching nor inside, an existing landing
        // screen is brought forward. From inside, no activity is started and finish() alone
        // reveals what lies below in the back stack.
        if (fromCoaching) {
            // Null-checked because the session is created in onCreate. The completion flag is
            // written only when it is not set yet.
            if (accountManager != null && !accountManager.isCoachingComplete()) {
                accountManager.setCoachingComplete();
            }
            Intent intent2 = new Intent(BluePairingActivity.this, BlueLandingActivity.class);
            // setFlags replaces any flags already on the intent, so these are the only flags set.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent2);
        } else if (!fromInside) {
            Intent intent2 = new Intent(BluePairingActivity.this, BlueLandingActivity.class);
            // REORDER_TO_FRONT reuses a landing instance already in the task instead of stacking a
            // new one.
            intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent2);
        }
        // Runs on every path, including the coaching one after the task has been cleared.
        finish();
    }

    /* (non-Javadoc)
     * @see android.support.v7.app.AppCompatActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbd_pairing);

        // Built on each onCreate with the application context, so it holds no reference to this
        // activity.
        accountManager =
                new UserSession(getApplicationContext());

        // get extras

        if (savedInstanceState != null) {
            // On re-creation the three flags come from the saved bundle. onSaveInstanceState
            // writes them from the launching intent's extras, so both sources give the same
            // values.
            fromCoaching = savedInstanceState.getBoolean("FROM_STATE");
            fromInside = savedInstanceState.getBoolean("FROM_STATE2");
            firstTimeToolbox = savedInstanceState.getBoolean("FROM_STATE3");
        } else {
            fromCoaching = getIntent().getBooleanExtra("EXTRA_FROM_COACHING", false);
            fromInside = getIntent().getBooleanExtra("EXTRA_FROM_INSIDE", false);
            firstTimeToolbox = getIntent().getBooleanExtra("EXTRA_FIRST_TIME_TOOLBOX", false);
        }
        // Not kept in the bundle. It is read from the intent again on every creation.
        categoryFilter = getIntent().getStringExtra("EXTRA_CATEGORY_FILTER");

        // The hub gets this activity's Handler, with this activity as its Callback, so hub
        // messages end in handleMessage.
        if (pairingHelper == null) {
            pairingHelper = new BleEventHub(getApplicationContext());
            if (uiHandler == null) {
                uiHandler = new Handler(this);
            }
            pairingHelper.addHandler(uiHandler);
        }

        // get containers
        step1Container = (ViewGroup) findViewById(R.id.pairing_1_container);
        step2Container = (ViewGroup) findViewById(R.id.pairing_2_container);
        step3Container = (ViewGroup) findViewById(R.id.pairing_3_container);

        bluetoothImage = (ImageView) findViewById(R.id.bluetooth_connection_image);

        // setup step 1
        TextView step1Title = (TextView) findViewById(R.id.pairing_1_title);
        step1Title.setTypeface(FontCache.getOpenSansBold());

        TextView step1Desc = (TextView) findViewById(R.id.pairing_1_desc);
        step1Desc.setTypeface(FontCache.getOpenSansLightAlt());

        step1PairButton = (Button) findViewById(R.id.pairing_1_pair_btn);
        step1PairButton.setTypeface(FontCache.getOpenSansLightAlt());
        step1PairButton.setOnClickListener(new PairButtonListener(this));

        // setup step 2
        TextView step2Title = (TextView) findViewById(R.id.pairing_2_title);
        step2Title.setTypeface(FontCache.getOpenSansBold());

        TextView step2Desc = (TextView) findViewById(R.id.pairing_2_desc);
        step2Desc.setTypeface(FontCache.getOpenSansLightAlt());

        // setup step 3
        step3Title = (TextView) findViewById(R.id.pairing_3_title);
        step3Title.setTypeface(FontCache.getOpenSansBold());

        step3Desc = (TextView) findViewById(R.id.pairing_3_desc);
        step3Desc.setTypeface(FontCache.getOpenSansLightAlt());

        // setup bottom button
        exitButton = (Button) findViewById(R.id.pairing_exit_btn);

        // showStep(step1Container) at the end of onCreate sets the exit button text again,
        // replacing this label.
        if(!fromCoaching) {
            exitButton.setText(getString(R.string.pairing_return));
        }

        AppLogger.logDebug("BlueBlePairing", "isFromCoaching " + fromCoaching);

        exitButton.setTypeface(FontCache.getOpenSansLight());
        exitButton.setOnClickListener(new PairCancelListener(this));

        // setup alert overlay
        alertContainer = (ViewGroup) findViewById(R.id.pairing_alert_container);
        alertTitle = (TextView) findViewById(R.id.pairing_alert_title);
        alertDesc = (TextView) findViewById(R.id.pairing_alert_desc);
        alertNegButton = (Button) findViewById(R.id.pairing_alert_neg_btn);
        alertPosButton = (Button) findViewById(R.id.pairing_alert_pos_btn);

        alertTitle.setTypeface(FontCache.getOpenSansRegular());
        alertDesc.setTypeface(FontCache.getOpenSansLightAlt());
        alertNegButton.setTypeface(FontCache.getOpenSansRegular());
        alertPosButton.setTypeface(FontCache.getOpenSansRegular());
        // Default for the negative button. checkBluetoothState, the alert methods and scanDevices
        // swap in other listeners later.
        alertNegButton.setOnClickListener(exitListener);

        // If pairing had finished before re-creation, the exit button is clicked in code so its
        // handler runs without user input. showStep below still runs afterwards.
        if (savedInstanceState != null) {
            finished = savedInstanceState.getBoolean("FINISHED_STATE");
            if (finished) {
                exitButton.performClick();
            }
        }

        // Every creation, fresh or restored, starts on step 1. A scan in progress is not resumed
        // here.
        showStep(step1Container);
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Scan devices.
     *
     * @param reconnect the reconnect
     */
    public final void scanDevices(boolean reconnect) {

        // A failed check keeps the alert it showed and starts no scan.
        if (!checkBluetoothState()) {
            dismissProgress();
        } else {

            // Counts only scans that passed the Bluetooth check.
            scanCount++;
            AppLogger.logDebug("BlueBlePairing", "scanDevices");

            // Shared by the connect callback and the finish callback of this one scan. A new flag
            // per scan keeps an earlier scan's state out.
            final AtomicBoolean reconnecting = new AtomicBoolean(false);

            BleToolbox toolbox = BlueBLEConstants.getBleToolbox();
            scanTask = toolbox.startScan(new PairingConnectCallback(this, reconnecting));
            // The timeout captures this local handle rather than the field. If scanDevices runs
            // again, each timer still cancels the scan it was made for.
            final BleToolbox.ScanHandle scan = scanTask;
            scanTimeout = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(scan::cancel);
                }
            };
            // A new daemon Timer fires after 20000 ms (20 s). The cancel is posted to the UI
            // thread because the timer thread is not the main thread.
            new Timer(true).schedule(scanTimeout, 20000);

            // Completion has two stages, both on the main thread. An Exception from the scan goes
            // to PairingErrorHandler, whose future replaces the failure. The outcome of that chain
            // then goes to PairingFinishCallback together with the reconnecting flag. If the error
            // handler's own future fails, the transform stage does not run.
            scanTask.completion.catchingAsync(
                    Exception.class,
                    new PairingErrorHandler(this),
                    BleUtils.mainThreadExecutor(this))
                    .transform(
                            new PairingFinishCallback(this, reconnecting),
                            BleUtils.mainThreadExecutor(this));

            // Step 2 starts the searching animation and relabels the exit button as cancel.
            showStep(step2Container);
            // Example: scanDevices(false) with Bluetooth ready returns here and keeps the alert's
            // listener. scanDevices(true), as called from onResume or onActivityResult, goes on to
            // the line below.
            if (!reconnect) {
                return;
            }

        }

        // Reached when the Bluetooth check failed or when reconnect is true. The negative button
        // then only hides the overlay, replacing the listener set for the current alert.
        alertNegButton.setOnClickListener(hideAlertListener);
    }

    /**
     * Show step.
     *
     * @param step the step
     */
    public final void showStep(ViewGroup step) {
        // Picks the step by the container's id. A view with any other id changes nothing, not even
        // the exit text.
        switch (step.getId()) {
            case R.id.pairing_1_container:
                exitButton.setText(getResources().getString(R.string.pairing_go_to_app));
                setStepVisibility(true, false, false);
                break;
            case R.id.pairing_2_container:
                AppLogger.logDebug("BlueBlePairing", "start animation");
                // startAnimation also posts the 3 s animation timeout.
                startAnimation();
                exitButton.setText(getResources().getString(R.string.cancel));

                setStepVisibility(false, true, false);
                break;
            case R.id.pairing_3_container:
                exitButton.setText(getResources().getString(R.string.tlm_buy_now_continue));
                setStepVisibility(false, false, true);
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logDebug("BlueBlePairing", " onResume()");

        // A fresh Handler is registered on each resume, and onPause removes this same instance, so
        // the two calls must stay paired.
        uiHandler = new Handler(this);
        BlueBLEConstants.getBleToolbox().addHandler(uiHandler);
        // onPause stopped the animation of an unfinished scan, so it restarts here while the
        // completion future is still pending.
        if (!finished && scanTask != null && !scanTask.completion.isDone()) {
            startAnimation();
        }
        // The user may have changed Bluetooth or location settings elsewhere, so the check runs
        // again to show the message for the current state. It does not hide the overlay.
        if (alertContainer.getVisibility() == View.VISIBLE) {
            checkBluetoothState();
        }

        // Set by onRequestPermissionsResult and cleared here, so the scan restarts once after a
        // granted location permission.
        if (permissionGranted) {
            permissionGranted = false;
            scanDevices(true);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        AppLogger.logDebug("BlueBlePairing", " onPause()");
        // Removes the handler added in onResume, so the shared toolbox stops delivering to a
        // paused activity.
        BlueBLEConstants.getBleToolbox().removeHandler(uiHandler);

        // Only a scan still pending loses its progress UI and animation. The scan itself is not
        // cancelled here.
        if (scanTask != null && !scanTask.completion.isDone()) {
            dismissProgress();
            stopAnimation();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(@Nullable Bundle state) {
        // The three flags are taken from the launch intent rather than the fields; finished is the
        // field's current value.
        if (state != null) {
            state.putBoolean("FROM_STATE", getIntent().getBooleanExtra("EXTRA_FROM_COACHING", false));
            state.putBoolean("FROM_STATE2", getIntent().getBooleanExtra("EXTRA_FROM_INSIDE", false));
            state.putBoolean("FROM_STATE3", getIntent().getBooleanExtra("EXTRA_FIRST_TIME_TOOLBOX", false));
            state.putBoolean("FINISHED_STATE", finished);
        }

        super.onSaveInstanceState(state);
    }

    /**
     * Sets the step visibility.
     *
     * @param step1 the step 1
     * @param step2 the step 2
     * @param step3 the step 3
     */
    private void setStepVisibility(boolean step1, boolean step2, boolean step3) {
        // For each case in showStep exactly one container is visible.
        step1Container.setVisibility(step1 ? View.VISIBLE : View.GONE);
        step2Container.setVisibility(step2 ? View.VISIBLE : View.GONE);
        step3Container.setVisibility(step3 ? View.VISIBLE : View.GONE);
    }


    /**
     * Show enable device alert.
     */
    public final void showEnableDeviceAlert() {
        // Clears the animation flag and its pending timeout before the alert covers the screen.
        stopAnimation();
        alertTitle.setText(getString(R.string.pairing_enable_device_title));
        alertDesc.setText(getString(R.string.pairing_enable_device_desc));
        // The skip label is lower-cased first, then title-cased for display.
        alertNegButton.setText(MeasurementUtil.toTitleCase(getString(R.string.login_skip_button).toLowerCase()));
        alertPosButton.setText(getString(R.string.btn_tryagain_label));
        alertNegButton.setOnClickListener(new BluetoothSkipListener(this));
        alertPosButton.setOnClickListener(new BluetoothRetryListener(this));
        alertContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Show contact us alert.
     */
    public final void showContactUsAlert() {
        stopAnimation();
        alertTitle.setText(getString(R.string.pairing_contact_us_title));
        alertDesc.setText(getString(R.string.pairing_contact_us_desc));
        alertNegButton.setText(getString(R.string.exit_lower_case_label));
        alertPosButton.setText(getString(R.string.pairing_send_message));
        alertNegButton.setOnClickListener(new BluetoothExitListener(this));
        alertPosButton.setOnClickListener(new PairingEmailSupportListener(this));
        alertContainer.setVisibility(View.VISIBLE);
    }


    /* (non-Javadoc)
     * @see android.support.v7.app.AppCompatActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the Bluetooth prompt (10) or the location settings (1729): the scan starts
        // again, and shows the alert again if the state is still not right.
        if ((requestCode == 10 && resultCode == RESULT_OK) || requestCode == 1729) {
            alertContainer.setVisibility(View.GONE);
            scanDevices(true);
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1729: location permission request
        if (requestCode == 1729) {
            // Only the first grant result is read. An empty result array, as on a cancelled
            // request, leaves permissionGranted unchanged.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
            }
        }
    }

    /**
     * Check bluetooth state.
     *
     * @return true, if successful
     */
    private boolean checkBluetoothState() {
        // Three states make the result false: not-enabled with the adapter still off,
        // location-permission disabled and location-services disabled. The not-supported state
        // shows its alert but leaves the result true. Any other state string passes without an
        // alert.
        boolean result = true;

        String bleState = MeasurementUtil.checkBleState(getApplicationContext());
        if (!bleState.equals("BLE_NOT_SUPPORTED_EVENT")) {
            // When Bluetooth LE is supported, the adapter is switched on if off. Any exception,
            // such as from a null default adapter, is ignored. BluetoothAdapter.enable() works
            // asynchronously, so the adapter may still report disabled in the check below.
            try {
                BluetoothAdapter blueAdap = BluetoothAdapter.getDefaultAdapter();
                boolean isEnabled = blueAdap.isEnabled();

                if (!isEnabled) {
                    blueAdap.enable();
                }
            } catch (Exception ex) {

            }
        }

        switch (bleState) {
            case "BLE_NOT_SUPPORTED_EVENT":
                AppLogger.logDebug("BlueBlePairing", "Bluetooth not supported");
                alertTitle.setText(getString(R.string.ble_not_supported));
                alertDesc.setText(getString(R.string.bluetooth_not_supported_msg));
                alertNegButton.setText(getString(R.string.exit_lower_case_label));
                // Only the exit action is offered; the positive button is hidden.
                alertPosButton.setVisibility(View.GONE);
                alertNegButton.setOnClickListener(exitListener);
                alertContainer.setVisibility(View.VISIBLE);
                break;
            case "BLE_NOT_ENABLED_EVENT":
                AppLogger.logDebug("BlueBlePairing", "ble disabled1");
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Read again after the enable attempt above, and a null adapter counts as
                // disabled. If the radio is already on, no alert shows and the result stays true.
                boolean isEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
                if (!isEnabled) {
                    AppLogger.logDebug("BlueBlePairing", "ble disabled2");
                    alertTitle.setText(getString(R.string.pairing_enable_bt_title));
                    alertDesc.setText(getString(R.string.pairing_enable_bt_desc));
                    alertNegButton.setText(MeasurementUtil.toTitleCase(getString(R.string.login_skip_button).toLowerCase()));
                    alertPosButton.setText(getString(R.string.landing_device_enable));
                    alertNegButton.setOnClickListener(exitListener);
                    alertPosButton.setOnClickListener(new BluetoothEnableListener(this));
                    alertContainer.setVisibility(View.VISIBLE);
                    result = false;
                }
                break;
            case "BLE_LOCATION_PERMISSION_DISABLED_EVENT":
                AppLogger.logDebug("BlueBlePairing", "location permissiong disabled");
                alertTitle.setText(getString(R.string.pairing_enable_loc_permissions_title));
                alertDesc.setText(getString(R.string.pairing_enable_loc_permissions_desc));
                alertNegButton.setText(getString(R.string.exit_lower_case_label));
                alertPosButton.setText(getString(R.string.landing_device_enable));
                alertNegButton.setOnClickListener(exitListener);
                alertPosButton.setOnClickListener(new LocationPermissionListener(this));
                alertContainer.setVisibility(View.VISIBLE);

                result = false;
                break;
            case "BLE_LOCATION_SERVICES_DISABLED_EVENT":
                AppLogger.logDebug("BlueBlePairing", "location services disabled");
                alertTitle.setText(getString(R.string.pairing_enable_loc_services_title));
                alertDesc.setText(getString(R.string.pairing_enable_loc_services_desc));
                alertNegButton.setText(getString(R.string.exit_lower_case_label));
                alertPosButton.setText(getString(R.string.landing_device_enable));
                alertNegButton.setOnClickListener(exitListener);
                alertPosButton.setOnClickListener(new LocationSettingsListener(this));
                alertContainer.setVisibility(View.VISIBLE);

                result = false;
                break;
        }


        return result;
    }

    /**
     * Disconnects the given device.
     *
     * @param record the device record
     * @return the pending disconnect
     */
    public static final FluentFuture disconnectDevice(BleDeviceRecord record) {
        // Both record and its device must be non-null. The result comes straight from
        // disconnect().
        return record.getDevice().disconnect();
    }

    /**
     * Connects the found tool.
     *
     * @param record the device record
     * @return the pending connection
     */
    public static FluentFuture<GattConnection> pairDevice(BleDeviceRecord record) {
        // The record and its device must be non-null. The returned future is the one connect gives
        // back.
        return record.getDevice().connect(false);
    }


    /**
     * Adds the light add on.
     */
    public static final void addLightAddOn() {

        // Looks up the add-on with key "4". Only if it is absent is it taken from the map returned
        // by loadAddOns and stored, so repeated calls store it once.
        MeasureDataSource dSrc = null;
        try {
            dSrc = new MeasureDataSource(SMApp.getAppContext());
            AddOnInfo lightsAddOn = dSrc.getAddOn("4");
            if (lightsAddOn == null) {
                lightsAddOn = MeasurementUtil.loadAddOns().get("4");
                dSrc.addAddOn(lightsAddOn);
            }
        } catch (Exception ex) {
            // Any failure in opening, reading or writing is logged and not rethrown. The finally
            // block closes the data source whenever it was opened.
            AppLogger.logError("BlueBlePairing", "Exception while creating light add-on");
        } finally {
            if (dSrc != null) {
                dSrc.close();
            }
        }
    }

    /**
     * The animating.
     */
    public boolean animating = true;


    /**
     * Stop animation.
     */
    public final void stopAnimation() {

        AppLogger.logDebug("BlueBlePairing", "stop animation");
        // removeCallbacks drops every pending post of animationStopper. Only the flag and the
        // pending timeout are affected; the drawable is left as it is.
        animating = false;
        animationHandler.removeCallbacks(animationStopper);
    }

    /**
     * The animation handler.
     */
    private Handler animationHandler = new Handler();

    /**
     * The first time toolbox.
     */
    private boolean firstTimeToolbox = false;

    /**
     * Set when the location permission was granted; the scan restarts in onResume.
     */
    private boolean permissionGranted = false;

    /* (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        AppLogger.logDebug("BlueBlePairing", "handle message " + msg.what);
        // Returning true consumes the message while the views are not bound yet. Otherwise false
        // lets the Handler's own handleMessage run, as Handler.Callback defines.
        if (alertTitle == null) {
            return true;
        }
        return false;
    }

    /**
     * Logs the pairing result to analytics.
     *
     * @param success whether pairing succeeded
     * @param record the paired device
     */
    public final void logPairEvent(boolean success, BleDeviceRecord record) {
        // Only pairings from coaching or from the first time in the toolbox are logged. When both
        // flags are set, the coaching screen name and device type win. In the coaching branch
        // record must be non-null, and a null model name is sent as an empty string.
        if (fromCoaching || firstTimeToolbox) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("pair_success", success);
            if (fromCoaching) {
                bundle.putString("device_type", record.modelName != null ? record.modelName : "");
                bundle.putString("screen_name", "Pairing Sequence");
            } else if (firstTimeToolbox) {
                bundle.putString("screen_name", "Cabinet Button/First Time in Toolbox");
            }
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Pair", bundle);
        }
    }

    /**
     * Post animation timeout.
     */
    public final void postAnimationTimeout() {

        // Each call posts another copy of animationStopper after 3000 ms. stopAnimation removes
        // all pending copies at once.
        animating = true;
        animationHandler.postDelayed(animationStopper, 3000);
    }

    /**
     * The animation stopper.
     */
    private Runnable animationStopper = new PairingRetryTask(this);

    /**
     * Start animation.
     */
    private void startAnimation() {
        animating = true;
        startIconAnimation();
        postAnimationTimeout();
    }

    /**
     * Start icon animation.
     */
    public final void startIconAnimation() {

        Drawable drawable = bluetoothImage.getDrawable();
        // Images whose drawable is not Animatable stay static without error.
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            animatable.start();
        }
    }
}
