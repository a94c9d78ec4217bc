/*
 * Hosts a WebView room-plan drawing editor and links it to native dialogs, Bluetooth distance
 * readings and local storage. onCreate sets up the WebView with a JavaScript bridge and asks the
 * messenger for the project list, and in edit mode for the stored plan. The replies reach
 * handleMessage, which loads floorPlan.html or polygon.html; MeasureWebChromeClient then pushes
 * the language and any saved drawing into the page once it has loaded. The page calls back through
 * WebAppBridge to prompt for saves and confirm exits, and to hand over its JSON and a data-URL
 * image, which FloorPlanSaveTask writes to the database and the files directory. Instance-state
 * saving is asynchronous, coordinated through the static savingState flag and saveLock.
 */
package com.synefen.smartmeasure.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.FloorPlanInfo;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.ProjectInfo;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.customviews.FloatLabelLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AnalyticsInitializer;
import unnamed.BleDeviceRecord;
import unnamed.BleToolbox;
import unnamed.BottomAlertDialogFragment;
import unnamed.DialogButtonListener;
import unnamed.FreeFormPlanSelectedListener;
import unnamed.InfoDialogFragment;
import unnamed.ListDialogFragment;
import unnamed.ListDialogListener;
import unnamed.ListPopupAdapter;
import unnamed.AppLogger;
import unnamed.MeasureDataSource;
import unnamed.MeasurementListener;
import unnamed.MeasurementPromptDialog;
import unnamed.MeasurementUtil;
import unnamed.RectangularPlanSelectedListener;
import unnamed.RoomPlanChoiceFragment;
import unnamed.ProjectSelectionListener;
import unnamed.SaveProjectDialogFragment;
import unnamed.SingleChoiceAdapter;
import unnamed.UserSession;
import unnamed.ValueWrapper;

/**
 * Acts as its own Handler.Callback: handleMessage receives both the toolbox messages that onResume
 * registers uiHandler for and the replies to bleMessenger requests, all on uiHandler's thread.
 */
public class NewCreateFloorPlanHomeActivity
    extends BaseActivity
    implements Handler.Callback, View.OnClickListener
{
    /**
     * Bundle key for the page's "data" string; onCreate restores a drawing only when both this key
     * and BUNDLE_FLOOR_TYPE_KEY are present, and WebAppBridge.save(String) writes both together.
     */
    private static final String BUNDLE_JSON_KEY = "SAVED_JSON";
    /**
     * Holds "POLYGON" when drawingType is 1 and "RECT" otherwise; loadFloorPlanPage opens the
     * rectangular page only for "RECT", so any other value restores the free-form page.
     */
    private static final String BUNDLE_FLOOR_TYPE_KEY = "FLOOR_PLAN_TYPE";
    /**
     * Unlike the two keys above, the file name is written synchronously in onSaveInstanceState, so
     * it is kept even when the page never answers the save request.
     */
    private static final String BUNDLE_FILENAME_KEY = "fileName";

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Window features must be requested before setContentView further down, which is why this
        // comes before the layout is set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        WebView.setWebContentsDebuggingEnabled(true);

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView( R.layout.activity_create_floorplan_home );
        AppLogger.logDebug("BleCreateFPActivity", "CreateFllorPlan");
        // Supplies the measurement unit used in three places: building distance JSON, passing the
        // unit to loadFloorPlan, and choosing metric or US fields in the measurement prompt.
        settings = new UserSession(SMApp.getAppContext());
        // Create web view that contains the drawing canvas. It will be loaded later
        webView = (WebView) findViewById( R.id.cf_webView );
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed both by the drawing pages themselves and by every javascript: URL
        // this activity loads to drive them, such as finishSave, checkNeedsSave and
        // newMeasurement.
        webSettings.setJavaScriptEnabled( true );
        webSettings.setAllowFileAccessFromFileURLs( true );
        webSettings.setAllowUniversalAccessFromFileURLs( false );
        // The page reaches WebAppBridge as window.Android. Its methods are called on a WebView
        // background thread rather than the UI thread, which is why several of them post their
        // work through runOnUiThread.
        webView.addJavascriptInterface(new WebAppBridge(this), "Android");
        // Defaults to false. editMode decides whether persistFloorPlan updates the existing row or
        // inserts a new one, and whether savePrompt skips the name dialog.
        editMode = getIntent().getBooleanExtra( "cf_edit", false );

        // Setup Bluetooth header
        bleIndicatorHeader = findViewById(R.id.ble_indicator_header);

        // roomTypeOptions is filled in this order, "RECT" at position 0 and "FREEFORM" at 1,
        // because the type list shown by WebAppBridge.clear maps the tapped position straight back
        // into this list.
        ListDialogFragmentModel fragmentModel = new ListDialogFragmentModel();
        fragmentModel.listId = "RECT";
        fragmentModel.title = getString(R.string.create_rectangle_room_label);
        roomTypeOptions.add(fragmentModel);

        ListDialogFragmentModel freeFormFragmentModel = new ListDialogFragmentModel();
        freeFormFragmentModel.listId = "FREEFORM";
        freeFormFragmentModel.title = getString(R.string.create_freeform_room_label);
        roomTypeOptions.add(freeFormFragmentModel);

        // Set up the messenger and the handler that receives its replies
        if (bleMessenger == null) {
            // The messenger and handler are created only when absent. uiHandler is built here on
            // the main thread with this activity as its callback, so handleMessage runs on the
            // main thread.
            bleMessenger = new ValueWrapper(null);
            if (uiHandler == null) {
                uiHandler = new Handler(this);
            }
            bleMessenger.setHandler(uiHandler);
        }

        // Sent on every create, not only in edit mode. Case 214 in handleMessage turns the
        // returned project list into projectNames and saveOptions, and the save dialog opened by
        // requestSave is built from them; saveOptionsAdapter stays null until that reply has been
        // handled.
        bleMessenger.sendRequest(214, null);

        // Stays false only when neither a restored state nor an edit-mode load will fill the
        // WebView; in that case the type-choice fragment is shown at the end.
        boolean fpLoaded = false;
        if ( savingState ) {
            // A previous save of the instance state hasn't completed yet.
            // Wait for it before we continue.
            try {
                // savingState is static, so this also sees a save begun by an earlier instance of
                // the activity. notifyAll in WebAppBridge.save(String) ends the wait early;
                // otherwise it times out after 2500 ms. onCreate carries on either way, holding
                // the UI thread for at most that long.
                synchronized ( saveLock ) {
                    saveLock.wait( 2500 );
                }
            }
            catch ( InterruptedException ex ) {
                Log.e( "BleCreateFPActivity", "Saving previous instance state didn't finish!", ex );
                // Restores the interrupt flag that wait cleared when it threw, so code further up
                // can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }

        // See if we were re-instantiated from a previous activity
        if ( savedInstanceState != null &&
                savedInstanceState.containsKey( BUNDLE_JSON_KEY ) &&
                savedInstanceState.containsKey( BUNDLE_FLOOR_TYPE_KEY ) )
        {
            // Set before the edit-mode request below so that, when the 218 reply arrives,
            // handleMessage keeps the restored drawing instead of loading the stored one over it.
            restoredFromState = true;
            // On a fresh instance floorPlanInfo has not been assigned yet, so the restored page
            // receives -1 as its floor plan id in the call that follows.
            fileName = savedInstanceState.getString( BUNDLE_FILENAME_KEY );

            // We'll reload the saved state
            loadFloorPlanPage(
                    savedInstanceState.getString( BUNDLE_JSON_KEY ),
                    savedInstanceState.getString( BUNDLE_FLOOR_TYPE_KEY ),
                    floorPlanInfo != null ? floorPlanInfo.get_id() : -1 );

            // Keeps the type-choice fragment at the end of onCreate from replacing the restored
            // page.
            fpLoaded = true;
        }

        // If we're editing, kick off our request for the data to load. Otherwise,
        // we'll display our type selection dialog
        if ( editMode ) {
            // Load our data
            int projectId = getIntent().getIntExtra( "cf_id", 0 );
            // cf_id defaults to 0 when the extra is missing. The reply comes back as case 218 with
            // a FloorPlanInfo, which sets fileName and loads the page unless the state was
            // restored.
            bleMessenger.sendRequest( 218, projectId );

            // Ensure we don't load the choice fragment below
            fpLoaded = true;
        }
        else {
            // Take the file name from the intent unless it was restored from state
            if ( fileName == null ) {
                // A non-null name here lets requestSave skip the name-and-project dialog and save
                // straight away under this name.
                fileName = getIntent().getStringExtra( "fileName" );
            }

            // When not editing, return to the detail screen when done.
            returnToDetail = true;
        }

        // If no floor plan has been loaded by now, show the choice page to kick it all off!
        if ( !fpLoaded ) {
            // Show the floor plan choice fragment first
            final View fragContainer = findViewById( R.id.container_fragment );
            // The container is shown only on this path; it is passed to both selection listeners
            // along with the activity.
            fragContainer.setVisibility( View.VISIBLE );

            RoomPlanChoiceFragment roomPlanChoiceFragment = new RoomPlanChoiceFragment();
            roomPlanChoiceFragment.rectangularCallback = new RectangularPlanSelectedListener(this, fragContainer);
            roomPlanChoiceFragment.freeformCallback = new FreeFormPlanSelectedListener(this, fragContainer);

            // commitNowAllowingStateLoss runs the transaction synchronously and does not throw if
            // the state has already been saved, so the fragment is in place before onCreate
            // returns.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace( R.id.container_fragment, roomPlanChoiceFragment, "RoomplanChoiceFragment" )
                    .commitNowAllowingStateLoss();

            // Leaves the WebView empty until a drawing type is picked in the fragment.
            webView.loadUrl( "about:blank" );
        }
    }

    @Override
    public void onStop() {
        // Exceptions from the toolbox are swallowed so that stopping the activity always reaches
        // super.onStop().
        try {
            // Paired with addHandler in onResume, so toolbox messages reach uiHandler only while
            // the activity is started.
            BlueBLEConstants.getBleToolbox().removeHandler(uiHandler);
        }
        catch (Exception e) { }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // FloorPlanSaveTask.onPostExecute reads this flag and drops its result while the activity
        // is paused, including the success dialog and any exit after saving.
        paused = true;
    }


    @Override
    public void onSaveInstanceState( Bundle outState ) {
        if ( savingState ) {
            // We've been asked to save our state a second time before the page
            // returned the previous state. Wait a while for it.
            try {
                synchronized ( saveLock ) {
                    saveLock.wait( 2500 );
                }
            }
            catch ( InterruptedException ex ) {
                Log.e( "BleCreateFPActivity", "Saving previous instance state didn't finish!", ex );
                Thread.currentThread().interrupt();
            }
        }

        savingState = true; // Cleared again once the page returns its JSON through WebAppBridge.save(String)
        pendingSaveState = outState; // Filled in by the page's save callback
        // Returns at once; the page answers later through WebAppBridge.save(String), which writes
        // the drawing into the Bundle held in pendingSaveState.
        webView.loadUrl( "javascript:finishSave(true, false, true);" );
        if ( fileName != null ) {
            outState.putString( BUNDLE_FILENAME_KEY, fileName );
        }

        super.onSaveInstanceState( outState );
    }

    @Override
    public void onResume() {
        // Cleared first so that FloorPlanSaveTask results delivered after this resume are handled
        // rather than dropped.
        paused = false;

        super.onResume();

        // Register for toolbox messages, once: a resume without a stop finds it still registered
        BlueBLEConstants.getBleToolbox().removeHandler(uiHandler);
        BlueBLEConstants.getBleToolbox().addHandler(uiHandler);
        // Hides any progress indicator left over from before the pause.
        dismissProgress();
        SMApp.setSessionToken( NewCreateFloorPlanHomeActivity.class.getName() );
        AppLogger.logDebug("BleCreateFPActivity", "onResume " + paused );

        // Ble Bottomsheet
        bottomSheetRecycler = (RecyclerView) findViewById(R.id.bottom_sheet_recycler);
        // The bottom sheet views are used only when the layout has a bottom_sheet_recycler. In
        // that case they are looked up again on each resume, and the sheet is collapsed and hidden
        // along with its cancel button and scan text.
        if(bottomSheetRecycler != null) {
            bottomSheetRecycler.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            bottomSheetRecycler.setLayoutManager(layoutManager);
            bottomSheet = findViewById(R.id.bottom_sheet);
            bottomSheetCancelButton = (Button) bottomSheet.findViewById(R.id.bottom_sheet_cancel_button);
            bottomSheetScanText = (TextView) bottomSheet.findViewById(R.id.bottom_sheet_scan_tv);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

            // The cancel button gets a listener with an empty body, so a tap on it is consumed
            // without any effect.
            bottomSheetCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Do nothing
                }
            });
            bottomSheetCancelButton.setVisibility(View.VISIBLE);
            if (bottomSheetBehavior != null) {
                try {
                    AppLogger.logDebug("BleCreateFPActivity", "Ble bottomsheet collapsing");
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } catch (Exception e) {
                    AppLogger.logDebug("BleCreateFPActivity", "hidebottomsheet");
                }
            }
            try {
                if (bottomSheet != null)
                    bottomSheet.setVisibility(View.GONE);
                if (bottomSheetCancelButton != null)
                    bottomSheetCancelButton.setVisibility(View.GONE);
                if (bottomSheetScanText != null)
                    bottomSheetScanText.setVisibility(View.GONE);
            } catch (Exception e) {
                AppLogger.logDebug("BleCreateFPActivity", "hidebottomsheet");
            }
            AppLogger.logDebug("BleCreateFPActivity", "Ble Bottomshet setup complete");
        }//ble Bottonsheet

        if(bottomSheetBehavior!=null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // set ble header
        if(MeasurementUtil.hasDeviceInDeviceType("1")) {
            // The header colour and any open measurement dialog are brought in line with the
            // device state on every resume, since toolbox messages are not delivered while
            // uiHandler is removed after onStop; isBleConnected applies the same check.
            onBleConnected();
            bleIndicatorHeader.setBackgroundColor(getResources().getColor(R.color.sm_bluetooth_blue));
        } else
            bleIndicatorHeader.setBackgroundColor(getResources().getColor(R.color.sm_stanley_yellow));
    }

    @Override
    public void onBackPressed() {
        // The tag belongs to the drawing-type list shown after WebAppBridge.clear. Cancelling that
        // choice leaves nothing to save, so Back simply closes the activity.
        if ( hasFragment( "floorplanTypeDialog" ) ) {
            finish(); // If we're choosing a floor plan type, we just exit
            return;
        }
        // saveTask is non-null from the save(mode, json) bridge call until onPostExecute, so a
        // Back press during that time is ignored.
        if ( saveTask != null ) {
            // Saving the floor plan - ignore any input
            return;
        }
        // The page answers through WebAppBridge.checkNeedsSave, which either leaves at once or
        // asks whether to save first.
        checkUnsavedChanges();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        if (resultCode == RESULT_OK) {
            // Request codes 10 (Bluetooth enabled) and 123 both restart the scan on success. 123 is
            // also the location permission request code used below.
            if (requestCode == 10) {
                // No scan is started while AnalyticsInitializer reports the app as being in the
                // background.
                if(AnalyticsInitializer.getInstance().isInBackground())
                    return;
                startScan();
            }
            if(requestCode == 123) {
                if(AnalyticsInitializer.getInstance().isInBackground())
                    return;
                startScan();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 123) {
            // Only the first grant result is checked, which is for ACCESS_COARSE_LOCATION, the
            // first entry in the array requested by showLocationPermissionDialog.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if(AnalyticsInitializer.getInstance().isInBackground())
                    return;
                startScan();
            }
            else {
                // A refusal points the user to manual measurement instead of retrying the scan.
                showAccessIssueDialog(getString(R.string.manual_measurement_msg));
            }
        }
    }

    /**
     * The checks run in a fixed order, and the first matching state shows its dialog and stops.
     * ToolboxListActivity is opened for the device list, under request code 903, only when
     * checkBleState reports none of the four listed states. Any exception is logged and no scan
     * starts.
     */
    public final void startScan() {
        try {
            AppLogger.logDebug("BleCreateFPActivity", "startScanTLMDevices");
            String checkBleStatus = MeasurementUtil.checkBleState(this);
            if(checkBleStatus.equals("BLE_NOT_SUPPORTED_EVENT")) {
                showAccessIssueDialog(getString(R.string.error_ble_not_supported));
                return;
            }
            if (checkBleStatus.equals("BLE_LOCATION_SERVICES_DISABLED_EVENT")) {
                AppLogger.logDebug("BleCreateFPActivity", "BLE_LOCATION_SERVICES_DISABLED_EVENT");
                // Type 0 makes the dialog open the system location settings; type 1, used next,
                // makes it request the location permissions at runtime.
                showLocationPermissionDialog(0);
                return;
            }
            if(checkBleStatus.equals("BLE_LOCATION_PERMISSION_DISABLED_EVENT")) {
                AppLogger.logDebug("BleCreateFPActivity", "BLE_LOCATION_PERMISSION_DISABLED_EVENT");
                showLocationPermissionDialog(1);
                return;
            }
            if(checkBleStatus.equals("BLE_NOT_ENABLED_EVENT")) {
                showBluetoothEnableDialog();
                return;
            }
            Intent intent = new Intent(this, ToolboxListActivity.class);
            intent.putExtra("name", NewCreateFloorPlanHomeActivity.class.getSimpleName());
            startActivityForResult(intent, 903);
        } catch (Exception ex) {
            AppLogger.logError("BleCreateFPActivity", "Scan button exception " + ex.toString(), ex);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private synchronized void showBluetoothEnableDialog() {
        if(this == null)
            return;
        if(getFragmentManager() == null)
            return;
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public void onReady() {
                dialog.titleView.setText(getString(R.string.pairing_enable_bt_title));
                dialog.descView.setText(getString(R.string.pairing_enable_bt_desc));
                dialog.negativeButton.setText(getString(R.string.login_skip_button));
                dialog.positiveButton.setText(getString(R.string.landing_device_enable));
            }
        };
        dialog.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_REQUEST_ENABLE is started under request code 10, so a successful enable
                // comes back to onActivityResult and restarts the scan.
                Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intentBtEnabled, 10);
                dialog.dismissAllowingStateLoss();
            }
        };
        dialog.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        };
        try {
            dialog.show(getSupportFragmentManager(), "BleLocationSettingsRequestDialog");
        } catch (Exception ex) {
            AppLogger.logDebug("BleCreateFPActivity", "delete dialog exception");
        }
    }

    private boolean locationSettingsOpened = false;
    private synchronized void showLocationPermissionDialog(final int permissionType) {
        if(this == null)
            return;
        if(getFragmentManager() == null)
            return;
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public void onReady() {
                dialog.titleView.setText(getString(R.string.pairing_enable_loc_permissions_title));
                dialog.descView.setText(getString(R.string.pairing_enable_loc_permissions_desc));
                dialog.negativeButton.setText(getString(R.string.exit_lower_case_label));
                dialog.positiveButton.setText(getString(R.string.landing_device_enable));
            }
        };
        dialog.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type 0 no result comes back from the settings screen, so the scan does not
                // restart by itself. Type 1 requests both location permissions under code 123,
                // which onRequestPermissionsResult answers.
                if(permissionType == 0) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    locationSettingsOpened = true ;
                }
                else
                    ActivityCompat.requestPermissions(NewCreateFloorPlanHomeActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                        123);
                dialog.dismissAllowingStateLoss();
            }
        };
        dialog.negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        };
        try {
            dialog.show(getSupportFragmentManager(), "BleLocationSettingsRequestDialog");
        } catch (Exception ex) {
            AppLogger.logDebug("BleCreateFPActivity", "delete dialog exception");
        }
    }

    /**
     * Display dialog to user to indicate permission/tablet camera issues blocking measurement
     * @param message String describing the error condition
     */
    private void showAccessIssueDialog( final String message ) {
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(0);
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public void onReady() {
                dialog.titleView.setText(getString(R.string.dialog_sorry_label));
                dialog.descView.setText(message);
                dialog.positiveButton.setText(getString(R.string.login_skip_button));
            }
        };
        dialog.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        };
        try {
            dialog.show(getSupportFragmentManager(), "BleAccessIssueDialog");
        } catch (Exception ex) {
            AppLogger.logDebug("BleCreateFPActivity", "delete dialog exception");
        }
    }

    /**
     * Used by onJsPrompt to set a new measurement dialog's initial Bluetooth state, with the same
     * test onResume uses for the header colour.
     */
    public static boolean isBleConnected() {
        return MeasurementUtil.hasDeviceInDeviceType("1");
    }

    /**
     * The chrome client is set before the load so that, once the new page finishes, it receives
     * the language and then this json, the id and the current unit. Only "RECT" selects the
     * rectangular page and drawingType 0. Any other value, such as "POLYGON", selects the polygon
     * page and drawingType 1, which later decides the type that persistFloorPlan stores.
     */
    private void loadFloorPlanPage( final String json, final String type, int referenceID )
    {
        webView.setWebChromeClient( new MeasureWebChromeClient(referenceID, json, type) );
        if ( type.equals("RECT") ) {
            drawingType = 0;
            webView.loadUrl( "file:///android_asset/editor_js_compiled/floorPlan.html" );
        }
        else {
            drawingType = 1;
            webView.loadUrl( "file:///android_asset/editor_js_compiled/polygon.html" );
        }
    }

    /**
     * A chrome client with null json only sets the language when the page finishes, so the page
     * starts empty; the id 0 is never sent because loadFloorPlan is skipped.
     */
    public final void loadFloorPlanUrl( String url ) {
        webView.setWebChromeClient( new MeasureWebChromeClient(0, null, null));
        webView.loadUrl( url );
        Log.d("HEIGHT"," "+webView.getHeight());
        Log.d("Weidth"," "+webView.getWidth());

    }

    private void checkUnsavedChanges() {
        try {
            // loadUrl must run on the UI thread, and this method is reached from WebAppBridge.exit
            // on the bridge thread as well as from onBackPressed. runOnUiThread runs at once when
            // already on the UI thread and posts otherwise.
            runOnUiThread( new Runnable() {
                public void run() {
                    webView.loadUrl( "javascript:checkNeedsSave()" );
                }
            } );
        }
        catch ( Exception e ) {
            Log.e( "BleCreateFPActivity", "Failed to exit", e );
        }
    }

    @Override
    public boolean handleMessage( Message msg )
    {
        // Every message, whatever its code, hides the progress indicator first.
        AppLogger.logDebug("BleCreateFPActivity", "handleMessage " + msg.what);
        dismissProgress();
        Integer id = 0 ;
        // While the app is in the background every message is dropped, including distance readings
        // and save replies.
        if(AnalyticsInitializer.getInstance().isInBackground())
            return false;

        // A distance reading is handled here and then still passes through the switch below. The
        // reading becomes a JSON object with precisionEnum, unit and measurement; a reading of
        // 2.345 gives "measurement":2.345 alongside the model's precision code and the current
        // unit.
        if ( msg.what == BlueBLEConstants.LDM_DISTANCE ) {
            // Update the current measurement reading value
            BleToolbox.ToolboxMessage message = (BleToolbox.ToolboxMessage) msg.obj;
            double distance = (Double) message.payload;
            BleDeviceRecord fromDevice = message.device;
            JSONObject sampleJSON = new JSONObject();

            try {
                sampleJSON.put("precisionEnum", MeasurementUtil.getImageSizeCode(fromDevice.modelName, settings));
                sampleJSON.put("unit", settings.getUnit());
                sampleJSON.put("measurement", distance);
            } catch (JSONException je) {
            }

            AppLogger.logDebug("BleCreateFPActivity", "the value is " + sampleJSON.toString());
            String distData = sampleJSON.toString();
            // With no measurement prompt open, the reading goes straight to the page's
            // newMeasurement as an object literal. With one open, confirming its JsPromptResult
            // makes the page's pending prompt() call return this JSON string, and the dialog is
            // then closed with dismissedByUser set.
            MeasurementPromptDialog dialog = findMeasureDialog();
            if (dialog == null) {
                webView.loadUrl("javascript:newMeasurement(" + distData + ");");
            } else {
                try {
                    dialog.promptResult.confirm(distData);

                    try {
                        dialog.dismissedByUser = true;
                        dialog.dismissAllowingStateLoss();
                    }
                    catch (Exception e) { }
                }
                catch (Exception e) {
                    AppLogger.logDebug( "BleJsPrompt", "exception in ", e );
                }
            }
        }

        switch ( msg.what ) {
            case 11:
                AppLogger.logDebug("BleCreateFPActivity", "Connected " + msg.obj);
                onBleConnected();
                break;
            // On disconnect the header changes colour and an open measurement dialog is told
            // Bluetooth is off. The "bleDialog" fragment is dismissed only when a measurement
            // dialog is also open, because the null check breaks out first.
            case 10:
                AppLogger.logDebug("BleCreateFPActivity", "Dis-Connected " + msg.obj);
                try {
                    if(AnalyticsInitializer.getInstance().isInBackground())
                        break;
                    bleIndicatorHeader.setBackgroundColor(getResources().getColor(R.color.sm_stanley_yellow));
                    MeasurementPromptDialog dialog = findMeasureDialog();
                    if(dialog == null)
                        break;
                    dialog.setBluetoothState(false);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("bleDialog");
                    if (fragment != null)
                        ((InfoDialogFragment) fragment).dismissDialog();
                } catch (Exception ex) {
                    AppLogger.logDebug("BleCreateFPActivity", "onbleclose");
                }
                break;
            case 14:
                AppLogger.logDebug("BleCreateFPActivity", "Ble Connection setup complete" + msg.obj);
                dismissProgress();
                break;

            case 214:
                if (msg.obj != null) {
                    // projectNames gets the select-project label at index 0 followed by one group
                    // name per project, so spinner position p refers to projects.get(p - 1). An
                    // empty list leaves projectNames as it was.
                    projects =(List<ProjectInfo>) msg.obj;
                    if (projects != null && !projects.isEmpty()) {
                        projectNames.clear();
                        projectNames.add(getString(R.string.select_project_list_label));
                        for (ProjectInfo projectInfo : projects) {
                            projectNames.add(projectInfo.getGroupName());
                        }
                    }

                    // saveOptions is rebuilt in a fixed order: save without a project, save to a
                    // new project, save to an existing project (only when projectNames holds more
                    // than its label entry), and exit last. Two projects give four options with
                    // EXIT at index 3; none gives three with EXIT at index 2.
                    saveOptions.clear();
                    ListDialogFragmentModel fragmentModel = new ListDialogFragmentModel();
                    fragmentModel.listId = "SAVE_PROJECT";
                    fragmentModel.title = "Save without a Project";
                    saveOptions.add(fragmentModel);

                    ListDialogFragmentModel fragmentModel2 = new ListDialogFragmentModel();
                    fragmentModel2.listId = "SAVE_TO_NEW_GROUP";
                    fragmentModel2.title = "Save to New Project";
                    saveOptions.add(fragmentModel2);

                    if (projectNames != null && !projectNames.isEmpty() && projectNames.size() > 1) {
                        ListDialogFragmentModel fragmentModel3 = new ListDialogFragmentModel();
                        fragmentModel3.listId = "SAVE_TO_EXISTING_GROUP";
                        fragmentModel3.title = "Save to existing Project";
                        saveOptions.add(fragmentModel3);
                    }

                    ListDialogFragmentModel fragmentModel4 = new ListDialogFragmentModel();
                    fragmentModel4.listId = "EXIT";
                    fragmentModel4.title = "Exit without save";
                    saveOptions.add(fragmentModel4);

                    // The adapter's titles follow saveOptions position for position, so the
                    // checked row in the save dialog indexes saveOptions directly in onSave and
                    // onItemSelected.
                    String[] projectCategoryArray = new String[saveOptions.size()];
                    for (int i = 0; i < saveOptions.size(); i++) {
                        projectCategoryArray[i] = saveOptions.get(i).title;
                    }
                    saveOptionsAdapter = new SingleChoiceAdapter( this, projectCategoryArray);
                }

                break;
            case 218: // Requested only in edit mode
            {
                if ( msg.obj != null ) {
                    // Also sets fileName. Once floorPlanInfo is non-null, requestSave goes
                    // straight to finishSave and never shows the name dialog.
                    floorPlanInfo = (FloorPlanInfo) msg.obj;
                    fileName = floorPlanInfo.getFloorPlanName();

                    Log.d( "BleCreateFPActivity", floorPlanInfo.getFpJson() );
                    Log.d( "BleCreateFPActivity", floorPlanInfo.getDrawingType() );

                    if ( !restoredFromState ) { // Unless restoring from a previous state, we load the floor plan
                        loadFloorPlanPage( floorPlanInfo.getFpJson(),
                                floorPlanInfo.getDrawingType(),
                                floorPlanInfo.get_id());
                    }
                }
                break;
            }
            // A positive Integer id becomes the floor plan's id and a refresh broadcast goes out
            // through LocalBroadcastManager. Zero or a negative id shows the save-failure dialog,
            // and a null payload is ignored.
            case 27:
                if(msg.obj != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    id = (Integer)msg.obj;
                    if (id > 0) {
                        floorPlanInfo.set_id( id );
                        Intent intent = new Intent("com.stanleymeasure.measure.refresh");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    } else
                        showFailureDialog(getString(R.string.saved_failure_label));
                }
                break;

            // The Boolean reply sends the same refresh broadcast on true and shows the
            // save-failure dialog on false.
            case 219:
                if(msg.obj != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    if ((boolean) msg.obj) {
                        Intent intent = new Intent("com.stanleymeasure.measure.refresh");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    } else
                        showFailureDialog(getString(R.string.saved_failure_label));

                }
                break;
            // Reply to the 211 request that onSave sends for a new project. A non-null group id is
            // stored on floorPlanInfo; if the save dialog is still showing, it is dismissed and
            // the page is asked to finishSave, which leads to save(mode, json). A null payload
            // clears the group id and shows the duplicate error in the dialog instead.
            case 211:{
                if(msg.obj != null) {
                    String groupId = (String)msg.obj;
                    SMApp.setLastCheckTime(new Date().getTime());
                    if(groupId == null) {
                        floorPlanInfo.setFpGroupId( groupId );
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag( "saveDialog" );
                        if ( fragment != null ) {
                            ((SaveProjectDialogFragment) fragment).showDuplicateError();
                        }
                    }
                    else {
                        floorPlanInfo.setFpGroupId( groupId );
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag( "saveDialog" );
                        if ( fragment != null ) {
                            ((SaveProjectDialogFragment) fragment).dismissAllowingStateLoss();
                            try {
                                if(webView != null)
                                    webView.loadUrl( "javascript:finishSave()" );
                            } catch (Exception e) {
                                AppLogger.logError("BleCreateFPActivity", "Error while saving", e);
                            }
                        }
                    }
                } else {
                    floorPlanInfo.setFpGroupId( null );
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag( "saveDialog" );
                    if ( fragment != null ) {
                        ((SaveProjectDialogFragment) fragment).showDuplicateError();
                    }
                }

                break;
            }
            default:
                break;

        }

        return false ;
    }

    @Override
    public void finish()
    {
        super.finish();

        // finish is also called from the bridge thread by exit and checkNeedsSave, so destroying
        // the WebView is sent to the UI thread. On the UI thread, runOnUiThread runs it right
        // after super.finish().
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if ( webView != null ) {
                    webView.destroy();
                }
            }
        });
    }

    /**
     * Helper to handle the common bits between connect and activity start
     */
    private void onBleConnected() {
        try {
            if(AnalyticsInitializer.getInstance().isInBackground())
                return;
            bleIndicatorHeader.setBackgroundColor(getResources().getColor(R.color.sm_bluetooth_blue));
            MeasurementPromptDialog dialog = findMeasureDialog();
            if(dialog == null)
                return;
            dialog.setBluetoothState(true);
        } catch (Exception ex) {
            AppLogger.logDebug("BleCreateFPActivity", "onbleopened");
        }
    }

    private MeasurementPromptDialog findMeasureDialog() {
        // "measureDialog" is the tag onJsPrompt shows MeasurementPromptDialog under, which is why
        // the cast below holds.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("measureDialog");
        if (fragment != null) {
            return (MeasurementPromptDialog) fragment;
        }
        return null;
    }

    RecyclerView bottomSheetRecycler;
    /**
     * Null until the 218 reply, requestSave or onSave creates it; once it is set, requestSave no
     * longer shows the save dialog.
     */
    FloorPlanInfo floorPlanInfo;
    // Bluetooth Low energy variables
    private ValueWrapper bleMessenger;
    private View bleIndicatorHeader;
    private BottomSheetBehavior bottomSheetBehavior;
    private Button bottomSheetCancelButton;
    private TextView bottomSheetScanText;

    WebView webView;
    /**
     * Index 0 is the select-project label added by case 214. The save dialog's spinner shows this
     * list, so spinner positions are one ahead of indexes into projects.
     */
    private final List<String> projectNames = new ArrayList<>();
    private List<ProjectInfo> projects = null;
    /**
     * Built by case 214 from the saveOptions titles; null until that reply has been handled.
     */
    private SingleChoiceAdapter saveOptionsAdapter;
    final List<ListDialogFragmentModel> saveOptions = new ArrayList<ListDialogFragmentModel>();
    final List<ListDialogFragmentModel> roomTypeOptions = new ArrayList<ListDialogFragmentModel>();

    private AtomicBoolean busy = new AtomicBoolean( false );
    private String pendingText = null;
    private int pendingCounter = 1;

    private final int floorPlanRequestCode = 320;

    /**
     * -1 before any type is chosen, 0 for the rectangular page and 1 for the polygon page.
     * savePrompt refuses to save a new drawing while it is -1, and a save stores the type
     * "POLYGON" only for 1.
     */
    public int drawingType = -1;

    boolean editMode = false;
    private boolean returnToDetail = false; // Flag set when returning to the details screen
        // upon saving, cancelling save, or save failure

    private boolean pendingFlag = false;
    private boolean paused = false;

    UserSession settings;
    private Handler mainHandler = new Handler();
    private View bottomSheet = null ;

    private String selectedId ;
    /**
     * Non-null while a save runs; save(mode, json) starts a task only when this is null, so at
     * most one save runs at a time.
     */
    private FloorPlanSaveTask saveTask = null;
    /**
     * Read after a successful save: when true, the activity leaves through exitToDetail or finish.
     * The save-and-exit choices set it; checkNeedsSave clears it before showing its dialog.
     */
    boolean finishAfterSave = false;
    private boolean restoredFromState = false;
    /**
     * When non-null, requestSave saves under this name without the dialog. It comes from the
     * restored state, the intent or the 218 reply.
     */
    private String fileName = null;
    private Bundle pendingSaveState; // Bundle waiting for the page's saved state

    /** JavaScript interface exposed to the drawing page as "Android" */
    final class WebAppBridge {
        /** Instantiate the interface and set the context */
        WebAppBridge( Context c ) {
            context = c;
        }

        /** Shows an error reported by the page */
        @JavascriptInterface
        public void showError( String message ) {
            // Messages containing "enter a valid measurement" are dropped by showErrorDialog; any
            // other message appears as an error dialog.
            showErrorDialog( message );
        }


        @JavascriptInterface
        public void showToast(String id) {
        }

        @JavascriptInterface
        public void clear() {
            // The drawing is discarded only after the user confirms. The type and edit flags are
            // reset and the page is blanked, so the next save inserts a new row through
            // persistFloorPlan rather than updating the one being edited.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final NewCreateFloorPlanHomeActivity activity = NewCreateFloorPlanHomeActivity.this;
                    final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
                    dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                        @Override
                        public void onReady() {
                            dialog.titleView.setText(getString(R.string.clear_drawing_title));
                            dialog.descView.setText(getString(R.string.clear_drawing_message));
                            dialog.negativeButton.setText(getString(R.string.cancel_save));
                            dialog.positiveButton.setText(getString(R.string.confirm_label));
                        }
                    };
                    dialog.positiveClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawingType = -1;
                            editMode = false;
                            webView.loadUrl("about:blank");

                            // The list is built from roomTypeOptions, so positions match its
                            // RECT-then-FREEFORM order; cancelling the list closes the activity.
                            final ListPopupAdapter adapter = new ListPopupAdapter(activity.roomTypeOptions);
                            ListDialogListener listDialogListener = new ListDialogListener() {
                                @Override
                                public void onCancel() {
                                    finish();
                                }

                                @Override
                                public void onItemSelected(int position, AllProjectModel item) {
                                    if ("RECT".equals(roomTypeOptions.get(position).listId)) {
                                        Bundle eventBundle = new Bundle();
                                        eventBundle.putString("screen_name", "Room Plan");
                                        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("RP_Plot_Rectangular", eventBundle);
                                        drawingType = 0;
                                        // Loading by URL passes no saved json, so the chosen page
                                        // starts empty. drawingType is set first because
                                        // savePrompt and persistFloorPlan read it.
                                        loadFloorPlanUrl("file:///android_asset/editor_js_compiled/floorPlan.html");
                                    } else {
                                        Bundle eventBundle = new Bundle();
                                        eventBundle.putString("screen_name", "Room Plan");
                                        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("RP_Plot_FreeForm", eventBundle);
                                        drawingType = 1;
                                        loadFloorPlanUrl("file:///android_asset/editor_js_compiled/polygon.html");
                                    }
                                }
                            };
                            ListDialogFragment newFragment = ListDialogFragment.newInstanceWithLabel(getString(R.string.select_drawing_input), adapter, listDialogListener, getString(R.string.cancel));
                            try {
                                // Shown under the tag that onBackPressed checks, so Back during
                                // this choice closes the activity without asking to save.
                                newFragment.show(getSupportFragmentManager(), "floorplanTypeDialog");
                            } catch (Exception e) {
                                AppLogger.logDebug("BleCreateFPActivity", "floor plan dialog error");
                            }

                            dialog.dismissAllowingStateLoss();
                        }
                    };
                    dialog.negativeClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismissAllowingStateLoss();
                        }
                    };
                    try {
                        dialog.show(activity.getSupportFragmentManager(), "clearDialog");
                    } catch (Exception ex) {
                        AppLogger.logDebug("BleCreateFPActivity", "clear dialog exception");
                    }
                }
            });
        }

        @JavascriptInterface
        public void exit(String s) {
            // A null or "true" argument (any letter case, as Boolean.parseBoolean allows) goes
            // through the unsaved-changes check. Any other string, such as "false" or "yes",
            // leaves immediately without saving.
            if(s == null || Boolean.parseBoolean(s)) {
                finishAfterSave = true;
                checkUnsavedChanges();
            } else {
                // returnToDetail is true only when not in edit mode, so a new drawing goes on to
                // the detail screen and an edit simply finishes.
                if ( returnToDetail ) {
                    exitToDetail( NewCreateFloorPlanHomeActivity.this );
                }
                else {
                    NewCreateFloorPlanHomeActivity.this.finish();
                }
            }
        }

        /**
         * persistFloorPlan parses the first argument as a JSON object with "data", "width" and
         * "height", and the second as a data-URL image. The task is started on the UI thread, as
         * AsyncTask requires, and a call that arrives while a save is running is dropped.
         */
        @JavascriptInterface
        public void save(String mode, String json) {

            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if ( saveTask == null ) {
                        saveTask = new FloorPlanSaveTask();
                        saveTask.execute( new String[]{ mode, json } );
                    }
                }
            } );
        }

        /** Javascript callback to save state for later */
        @JavascriptInterface
        public void save(String json) {
            // Ignored unless a state save is pending. Only the page's "data" member is kept, and
            // the type comes from drawingType, so -1 and 0 both record "RECT".
            if ( savingState ) {
                Bundle outState = pendingSaveState;
                pendingSaveState = null;
                try {
                    try {
                        JSONObject jsonObj = new JSONObject( json );
                        outState.putString( BUNDLE_JSON_KEY, jsonObj.get( "data" ).toString() );
                        outState.putString( BUNDLE_FLOOR_TYPE_KEY, drawingType == 1 ? "POLYGON" : "RECT" );
                    } catch ( JSONException ex ) {
                        // Failed to save the floor plan data - we'll continue without it
                        Log.e( "BleCreateFPActivity", "Failed to save JSON for resuming activity", ex );
                    }
                }
                finally {
                    savingState = false; // Make sure, no matter what, that savingState gets unset
                    synchronized ( saveLock ) {
                        saveLock.notifyAll(); // Wake up anyone waiting for this save to finish
                    }
                }
            }
        }

        @JavascriptInterface
        public void savePrompt() {
            runOnUiThread( new Runnable() {
                public void run() {
                    Bundle eventBundle = new Bundle();
                    eventBundle.putString( "screen_name", "Room Plan Canvas" );
                    FirebaseAnalytics.getInstance( SMApp.getAppContext() ).logEvent( "Roomplan_save", eventBundle );

                    // A new drawing with no type chosen cannot be saved. In edit mode
                    // floorPlanInfo and its name already exist, so the page is asked for its data
                    // directly; otherwise requestSave decides whether a name dialog is needed.
                    if ( drawingType == -1 && !editMode ) {
                        Toast.makeText( NewCreateFloorPlanHomeActivity.this, R.string.error_floor_plan_drawing, Toast.LENGTH_LONG ).show();
                    }
                    else {
                        if(editMode)
                            webView.loadUrl( "javascript:finishSave();" );
                        else
                            requestSave();
                    }
                }
            });
        }

        @JavascriptInterface
        public void checkNeedsSave( boolean needsSave ) {
            // Called by the page in answer to javascript:checkNeedsSave(). With nothing to save
            // the activity leaves at once, to the detail screen for a new drawing. Otherwise the
            // save-or-exit dialog below is shown.
            if ( !needsSave ) {
                if ( returnToDetail ) {
                    exitToDetail( NewCreateFloorPlanHomeActivity.this );
                }
                else {
                    NewCreateFloorPlanHomeActivity.this.finish();
                }
                return;
            }

            finishAfterSave = false;
            final NewCreateFloorPlanHomeActivity activity = NewCreateFloorPlanHomeActivity.this;
            final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance( 1 );
            dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                @Override
                public void onReady() {
                    dialog.titleView.setText( activity.getString( R.string.exit_drawing_title ) );
                    dialog.descView.setText( activity.getString( R.string.exit_drawing_message ) );
                    dialog.negativeButton.setText( activity.getString( R.string.save_and_exit ) );
                    dialog.positiveButton.setText( activity.getString( R.string.exit_lower_case_label ) );
                }
            };
            // Positive exits, and negative saves then exits
            dialog.positiveClickListener = new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Bundle eventBundle = new Bundle();
                    FirebaseAnalytics.getInstance( SMApp.getAppContext() ).logEvent( "RP_Plot_Exit", eventBundle);
                    // cf_id is 0 unless the activity was opened for an existing plan. Then
                    // exitToDetail opens the detail screen only when floorPlanInfo has a positive
                    // id, and finishes either way.
                    if(getIntent().getIntExtra("cf_id",0) == 0){
                        finish();
                    } else {
                        exitToDetail(activity);
                    }
                    dialog.dismissAllowingStateLoss();
                }
            };
            dialog.negativeClickListener = new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Bundle eventBundle = new Bundle();
                    FirebaseAnalytics.getInstance( SMApp.getAppContext() ).logEvent( "RP_Plot_SaveandExit", eventBundle );

                    // finishAfterSave makes onPostExecute close the activity once the save
                    // succeeds; a failed save leaves the activity open and shows an error.
                    finishAfterSave = true;
                    requestSave();
                    dialog.dismissAllowingStateLoss();
                }
            };
            try {
                dialog.show( activity.getSupportFragmentManager(), "errorDialog" );
            } catch ( Exception ex ) {
                AppLogger.logDebug( "BleCreateFPActivity", "exit dialog exception" );
            }
        }

        @JavascriptInterface
        public void confirmationPrompt( String json ) {
            // All four keys are required; if one is missing, the error is logged and nothing is
            // shown, so confirmationPromptClosed is never called for that request.
            String title, question, negative, positive;
            try {
                JSONObject obj = new JSONObject( json );
                title = obj.getString( "title" );
                question = obj.getString( "question" );
                negative = obj.getString( "negative" );
                positive = obj.getString( "positive" );
            }
            catch ( JSONException ex ) {
                Log.e( "BleCreateFPActivity", "Failed to parse confirmation prompt", ex );
                return;
            }

            final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance( 1 );
            dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
                @Override
                public void onReady() {
                    dialog.titleView.setText( title );
                    dialog.descView.setText( question );
                    dialog.negativeButton.setText( negative );
                    dialog.positiveButton.setText( positive );
                }
            };
            dialog.positiveClickListener = new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The page learns the answer through confirmationPromptClosed: true for the
                    // positive button, false for the negative one.
                    webView.loadUrl( "javascript:confirmationPromptClosed(true)" );
                    dialog.dismissAllowingStateLoss();
                }
            };
            dialog.negativeClickListener = new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    webView.loadUrl( "javascript:confirmationPromptClosed(false)" );
                    dialog.dismissAllowingStateLoss();
                }
            };
            try {
                // Shares the "errorDialog" tag with showErrorDialog and the exit dialog in
                // checkNeedsSave.
                dialog.show( NewCreateFloorPlanHomeActivity.this.getSupportFragmentManager(), "errorDialog" );
            } catch ( Exception ex ) {
                AppLogger.logDebug( "BleCreateFPActivity", "fp dialog exception" );
            }
        }

        Context context;
    }

    /**
     * Opens RoomplanDetailActivity for the saved plan only when it has a positive id, copying its
     * fields into an AllProjectModel; the activity is finished in every case. A drawing with no
     * floorPlanInfo, or whose id is not above 0, just closes.
     */
    private static void exitToDetail( NewCreateFloorPlanHomeActivity activity ) {
        Integer id = null ;
        try {
            if(activity.floorPlanInfo != null) {
                AppLogger.logDebug("BleCreateFPActivity", "floor plan info id " + activity.floorPlanInfo.get_id());
                id = new Integer( activity.floorPlanInfo.get_id() );
            }
        } catch (NumberFormatException ex) {}

        if ( id != null && id > 0 ) {
            AllProjectModel item = new AllProjectModel();
            item.itemId = "" + activity.floorPlanInfo.get_id();
            item.itemName = activity.floorPlanInfo.getFloorPlanName();
            item.itemType = 1;
            item.createDate = activity.floorPlanInfo.getTimeLine();
            item.updateDate = activity.floorPlanInfo.getUpdateTimeLine();
            item.imageName = activity.floorPlanInfo.getCanvasImageName();
            item.imageAttachmentName = activity.floorPlanInfo.getGalleryImageName();
            item.measureMeta = activity.floorPlanInfo.getFpJson();
            item.projectId = activity.floorPlanInfo.getFpGroupId();

            Intent intent = new Intent(activity, RoomplanDetailActivity.class);
            intent.putExtra( "_id", Integer.parseInt(item.itemId) );
            intent.putExtra( "type", 1 );
            intent.putExtra("object", item );
            intent.putExtra("EDIT_MODE", 1 );
            intent.putExtra( "IS_NEW", true );
            activity.startActivity( intent );
        }
        activity.finish();
    }

    /**
     * Handed to each MeasurementPromptDialog by onJsPrompt so the dialog can ask for a fresh
     * device scan.
     */
    public final class ScanRetryListener implements MeasurementListener {
        @Override
        public void retryScan(){
            scheduleScan();
        }
    }

    public final void scheduleScan(){
        // The scan starts 300 ms after the retry request, on uiHandler's thread.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 300);
    }

    final void requestSave() {
        // Once floorPlanInfo exists, whether from the 218 reply, an earlier save or an earlier
        // dialog, the page is asked for its data directly. The page answers with save(mode, json).
        if ( floorPlanInfo != null && webView != null ) {
            webView.loadUrl( "javascript:finishSave()" );
            return;
        }
        if ( fileName != null ) {
            // The name is already known, so save without asking
            if ( floorPlanInfo == null ) {
                floorPlanInfo = new FloorPlanInfo();
            }
            floorPlanInfo.setFloorPlanName( fileName );
            webView.loadUrl( "javascript:finishSave();" );
            return;
        }
        // Only a drawing with neither floorPlanInfo nor a file name reaches the dialog. It is
        // built from the project data handled in case 214, and saveDialogListener handles its
        // buttons and option changes.
        SaveProjectDialogFragment dialog = SaveProjectDialogFragment.newInstance( getString( R.string.edit_save ),
                saveOptionsAdapter, projectNames, saveDialogListener, getString( R.string.fp_add_button_ok_label ),
                getString( R.string.fp_add_button_cancel_label ) );
        try {
            dialog.show( getSupportFragmentManager(), "saveDialog" );
        } catch ( Exception ex ) {
            AppLogger.logDebug( "BleCreateFPActivity", "Error in save dialog fragment", ex );
        }
    }

    public final void showErrorDialog( final String message ) {
        // A message containing this phrase is dropped without a dialog, whichever caller passes
        // it.
        if ( message.indexOf( "enter a valid measurement" ) >= 0 ) {
            return;
        }
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance( 0 );
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public void onReady() {
                dialog.titleView.setText( getString( R.string.error_error_label ) );
                dialog.descView.setText( message );
                dialog.positiveButton.setText( getString( R.string.ok_dialog_button ) );
            }
        };
        dialog.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.dismissAllowingStateLoss();
            }
        };
        try {
            dialog.show( getSupportFragmentManager(), "errorDialog" );
        } catch ( Exception ex ) {
            AppLogger.logDebug( "BleCreateFPActivity", "error dialog exception" );
        }
    }

    /**
     * Runs persistFloorPlan off the UI thread. onPreExecute shows progress first, and
     * onPostExecute handles the Long id scheme documented on persistFloorPlan.
     */
    final class FloorPlanSaveTask extends AsyncTask {
        @Override
        protected Object doInBackground( Object[] params ) {
            return persistFloorPlan( (String[]) params );
        }

        @Override
        protected void onPostExecute( Object id ) {
            Long savedId = (Long) id;
            // saveTask is cleared here whether or not the activity is paused. While a save runs,
            // Back presses and further save requests from the page are ignored.
            saveTask = null;
            if ( webView != null && !paused ) {
                dismissProgress();
                // A result of 0, from an update in edit mode, still counts as success. For
                // example, a first save that returns row id 42 sets the id and edit mode, so the
                // next save takes the update path and returns 0.
                if (savedId.intValue() >= 0) {
                    showSuccessDialog();
                    if (savedId.intValue() > 0) { // Only set ID when not zero - if it was updated instead, just leave the ID as it is
                        floorPlanInfo.set_id(savedId.intValue());
                        if(!editMode){
                            editMode = true;
                        }
                    }
                }
                // A failed save returns before the finishAfterSave check, so the activity stays
                // open with the drawing.
                if (savedId.intValue() == -1) {
                    showErrorDialog(getString(R.string.save_failed_other));
                    return;
                }
                if(finishAfterSave) {
                    if(returnToDetail){
                        exitToDetail(NewCreateFloorPlanHomeActivity.this);
                    } else
                        finish();
                }
            } // Otherwise the activity is gone or paused; the result is dropped
        }

        @Override
        protected void onPreExecute() {
            NewCreateFloorPlanHomeActivity.this.showProgress();
        }

        /**
         * Returns -1 on any exception, including a missing "data", "width" or "height" key or a
         * null floorPlanInfo. Returns 0 after an update in edit mode. Otherwise returns the new row
         * id from addFloorPlan, or -1 when the insert failed. onPostExecute relies on exactly this scheme.
         */
        private Long persistFloorPlan( String... params ) {
            try {
                // params[0] is the JSON text and params[1] the image, as passed from save(mode,
                // json). A missing key throws JSONException, which the catch below turns into -1.
                String jsonData = params[0];
                JSONObject jsonObj = new JSONObject( jsonData );
                String imageData = params[1];
                String json = jsonObj.getString( "data" );
                String width = jsonObj.getString( "width" );
                String height = jsonObj.getString( "height" );

                // parse image file from data url
                imageData = imageData.substring( imageData.indexOf( ',' ) + 1 );
                params[0] = null; // Cleanup the memory from the JSON input
                // The same generated name goes into the database row and names both files written
                // by writeSavedImages.
                String imageName = MeasurementUtil.createImageFileName();
                String type = drawingType == 1 ? "POLYGON" : "RECT";

                Long id;
                SMApp.setLastUpdateTime(new Date().getTime());
                if (floorPlanInfo.getFpGroupId() != null) {
                    floorPlanInfo.getFpGroupId().isEmpty();
                }
                // Both branches set the same fields on floorPlanInfo. The edit branch updates the
                // existing row and reports 0; the other inserts and reports the new row id.
                if(editMode){
                    floorPlanInfo.setFpJson(json);
                    floorPlanInfo.setScaleFactorHeight(height);
                    floorPlanInfo.setScaleFactorWidth(width);
                    floorPlanInfo.setDrawingType(type);
                    floorPlanInfo.setCanvasImageName(imageName);
                    MeasureDataSource dataSource = new MeasureDataSource(getApplicationContext());
                    dataSource.updateFloorPlan(floorPlanInfo);
                    id = Long.valueOf(0);
                } else {
                    floorPlanInfo.setFpJson(json);
                    floorPlanInfo.setScaleFactorHeight(height);
                    floorPlanInfo.setScaleFactorWidth(width);
                    floorPlanInfo.setDrawingType(type);
                    floorPlanInfo.setCanvasImageName(imageName);
                    MeasureDataSource dataSource = new MeasureDataSource(getApplicationContext());
                    id = dataSource.addFloorPlan(floorPlanInfo);
                    if (id == 0) id = Long.valueOf(-1); // addFloorPlan gives 0 when the insert threw
                }

                floorPlanInfo.setFpJson(json);

                // Image files are written only for a non-negative id. The row id is copied back
                // only when a new row was inserted, because 0 means the existing id still holds;
                // later saves then update that row, even when this one finishes while paused.
                if ( id >= 0 ) {
                    AppLogger.logDebug("BleCreateFPActivity", "Return from save floor plan " + id);
                    writeSavedImages( imageData, imageName );
                    if ( id > 0 ) {
                        floorPlanInfo.set_id( id.intValue() );
                        editMode = true;
                    }
                }
                return id;
            }
            catch ( Exception ex ) {
                AppLogger.logWarn("BleCreateFPActivity", "issue in save, parsing width and height");
                return Long.valueOf(-1);
            }
        }

        private void writeSavedImages( String imageData, String imageName ) {
            if ( imageData == null ) {
                return; // No image data to write
            }

            try {
                // The decoded bytes are first written unchanged to <imageName>_original in the
                // app's files directory. The same bytes are then decoded as a bitmap for the
                // scaled copy.
                File originalFile = new File( getFilesDir().toString() + File.separator + imageName + "_original");
                if ( originalFile.createNewFile() ) {
                    AppLogger.logDebug("BleCreateFPActivity", "File created");
                }

                byte[] decoded = Base64.decode( imageData, Base64.DEFAULT );
                try (FileOutputStream out = new FileOutputStream(originalFile)) {
                    out.write(decoded);
                    out.flush();
                }
                // Destination file
                File file = new File( getFilesDir().toString() + File.separator + imageName );
                if ( !file.createNewFile() ) {
                    AppLogger.logDebug("BleCreateFPActivity", "File could not be created");
                }

                // Copy image data and convert it to PNG
                try (FileOutputStream fileOut = new FileOutputStream(file);
                     BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(file))) {
                    // The copy is scaled to 256 px high, keeping the aspect ratio: a 1024 x 768
                    // drawing gives a ratio of 1.333 and a width of (int) 341.33 = 341. PNG is
                    // lossless, so the quality argument 0 has no effect.
                    Bitmap bm = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

                    int heightMax = 256;
                    double ratio = (double) bm.getWidth() / (double) bm.getHeight();

                    Bitmap scaled = Bitmap.createScaledBitmap(bm, (int) (heightMax * ratio), heightMax, true);
                    scaled.compress(Bitmap.CompressFormat.PNG, 0, bout);
                    bout.flush();

                    // Recycle the bitmap image object to save memory
                    scaled.recycle();
                    bm.recycle();
                }
            }  catch ( Exception ex ) {
                // Any failure here, including bytes BitmapFactory cannot decode, is only logged.
                // persistFloorPlan still returns its id, so the save is reported as successful.
                Log.e("BleCreateFPActivity", "Exception", ex );
            }
        }
    };

    /** True while waiting for the page to return its state for onSaveInstanceState */
    private static volatile boolean savingState = false;
    /**
     * Static monitor shared by every instance: onCreate and onSaveInstanceState wait on it, and
     * WebAppBridge.save(String) calls notifyAll on it.
     */
    private static final Object saveLock = new Object();

    private ProjectSelectionListener saveDialogListener = new ProjectSelectionListener() {
        // Returns false for invalid input and for the new-project path, whose dialog case 211 in
        // handleMessage dismisses later. Returns true after exiting or after asking the page to
        // finishSave.
        @Override
        public boolean onSave(View contentView, Activity activity, int groupSpinnerPosition) {
                    if (activity == null || contentView == null)
                        return false;
                    FloatLabelLayout groupLabelLayout = (FloatLabelLayout) contentView.findViewById(R.id.edit_group_value_layout);
                    FloatLabelLayout nameLabelLayout = (FloatLabelLayout) contentView.findViewById(R.id.edit_name_value_layout);
                    EditText groupValue = (EditText) contentView.findViewById(R.id.edit_group_value_id);
                    EditText nameValue = (EditText) contentView.findViewById(R.id.edit_name_value_id);
                    Spinner groupSpinner = (Spinner) contentView.findViewById(R.id.edit_group_spinner);
                    String nameText = nameValue.getText().toString();
                    String groupText = groupValue.getText().toString();
                    boolean validData = true;
                    // Only fields that onItemSelected has made visible are validated. An empty one
                    // gets an underline error and blocks saving, but checking continues so every
                    // empty field is marked.
                    if (nameLabelLayout.getVisibility() == View.VISIBLE ) {
                        if ( nameText == null || nameText.isEmpty() ) {
                            nameLabelLayout.setErrorWithUnderline( " " );
                            validData = false;
                        }
                    }
                    if (groupLabelLayout.getVisibility() == View.VISIBLE ) {
                        if ( groupText == null || groupText.isEmpty() ) {
                            groupLabelLayout.setErrorWithUnderline( " " );
                            validData = false;
                        }
                    }

                AppLogger.logDebug("BleCreateFPActivity", "Spinner position " + groupSpinnerPosition);
                // Spinner position 0 is the select-project label, so choosing it counts as no
                // project.
                if ( groupSpinner.getVisibility() == View.VISIBLE && groupSpinnerPosition >= 0 && groupSpinnerPosition == 0 ) {
                    groupSpinner.setBackgroundColor(getResources().getColor(R.color.sm_error_red) );
                    validData = false;
                }

                ListView listView = (ListView) contentView.findViewById( R.id.messageList );
                int checkedPosition = listView.getCheckedItemPosition();
                // The checked row indexes saveOptions directly because the adapter was built from
                // it in the same order.
                ListDialogFragmentModel inputOption = saveOptions.get( checkedPosition );
                // Exit is handled before the validation result is used, so empty fields never
                // block leaving. It follows the same rules as exitToDetail: cf_id 0 just finishes;
                // otherwise the detail screen opens when the plan has a positive id.
                if ( "EXIT".equals( inputOption.listId ) ) {
                    if(getIntent().getIntExtra("cf_id",0) == 0){
                        finish();
                    } else {
                        Integer id = null;
                        try {
                            if (floorPlanInfo != null) {
                                AppLogger.logDebug("BleCreateFPActivity", "floor plan info id " + floorPlanInfo.get_id());
                                id = new Integer(floorPlanInfo.get_id());
                            }
                        } catch (NumberFormatException ex) {
                        }

                        if (id != null && id > 0) {

                            AllProjectModel item = new AllProjectModel();

                            item.itemId = "" + floorPlanInfo.get_id();
                            item.itemName = floorPlanInfo.getFloorPlanName();
                            item.itemType = 1;
                            item.createDate = floorPlanInfo.getTimeLine();
                            item.updateDate = floorPlanInfo.getUpdateTimeLine();
                            item.imageName = floorPlanInfo.getCanvasImageName();
                            item.imageAttachmentName = floorPlanInfo.getGalleryImageName();
                            item.measureMeta = floorPlanInfo.getFpJson();
                            item.projectId = floorPlanInfo.getFpGroupId();

                            Intent intent = new Intent(NewCreateFloorPlanHomeActivity.this, RoomplanDetailActivity.class);
                            intent.putExtra("_id", Integer.parseInt(item.itemId));
                            intent.putExtra("type", 1);
                            intent.putExtra("object", item);
                            intent.putExtra("EDIT_MODE", 1);
                            intent.putExtra("IS_NEW", true);
                            startActivity(intent);
                        }
                        finish();
                    }
                    return true;
                }

                if (!validData)
                    return false;
                if(floorPlanInfo == null)
                    floorPlanInfo = new FloorPlanInfo();
                // The name is stored before branching, so every save path uses the entered text.
                floorPlanInfo.setFloorPlanName( nameText );
                if ( "SAVE_TO_NEW_GROUP".equals( inputOption.listId ) ) {
                    ProjectInfo info = new ProjectInfo();
                    info.setGroupName( groupText);
                    // Saving to a new project first needs a group id. Request 211 carries the
                    // name, and case 211 in handleMessage either reports a duplicate or dismisses
                    // this dialog and starts the page's save.
                    bleMessenger.sendRequest( 211, info );
                    return false;
                } else if ( "SAVE_TO_EXISTING_GROUP".equals( inputOption.listId ) ) {
                    if(projects != null && !projects.isEmpty() && groupSpinnerPosition > 0) {
                        AppLogger.logDebug("BleCreateFPActivity", "step 5.4  " + projects.size() + ", " + groupSpinnerPosition);
                        // The first spinner entry is the "select project" label
                        ProjectInfo info = projects.get(groupSpinnerPosition - 1);
                        if(info != null) {
                            AppLogger.logDebug("BleCreateFPActivity", "step 5.5");
                            floorPlanInfo.setFpGroupId( info.getGroupId() );
                        }
                    }
                }


                AppLogger.logDebug("BleCreateFPActivity", "step 6");
                // Reached when saving without a project and when saving to an existing one.
                // Without a project, any group id already on floorPlanInfo is left as it is. The
                // page answers finishSave with save(mode, json).
                webView.loadUrl( "javascript:finishSave();" );
                return true;
            }

            // Shows only the fields the chosen option needs: the name for saving without a
            // project, name and group text for a new project, name and project spinner for an
            // existing one, and nothing for exit. onSave validates only visible fields, so this
            // also sets what is required.
            @Override
            public boolean onItemSelected(View rootView, int position) {
                ListDialogFragmentModel model = saveOptions.get(position);
                FloatLabelLayout groupLabelLayout = (FloatLabelLayout) rootView.findViewById(R.id.edit_group_value_layout);
                FloatLabelLayout nameLabelLayout = (FloatLabelLayout) rootView.findViewById(R.id.edit_name_value_layout);
                View spinnerContainer = rootView.findViewById(R.id.edit_group_spinner_container);
                Spinner groupSpinner = (Spinner) rootView.findViewById(R.id.edit_group_spinner);
                if( "SAVE_PROJECT".equals( model.listId )) {
                    groupLabelLayout.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.GONE);
                    groupSpinner.setVisibility(View.GONE);
                    nameLabelLayout.setVisibility(View.VISIBLE);
                }else
                if( "SAVE_TO_NEW_GROUP".equals( model.listId )) {
                    groupLabelLayout.setVisibility(View.VISIBLE);
                    spinnerContainer.setVisibility(View.GONE);
                    groupSpinner.setVisibility(View.GONE);
                    nameLabelLayout.setVisibility(View.VISIBLE);
                }else if( "SAVE_TO_EXISTING_GROUP".equals( model.listId )) {
                    groupLabelLayout.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.VISIBLE);
                    // The neutral background replaces any error colour left on the spinner by an
                    // earlier onSave attempt.
                    groupSpinner.setBackgroundColor(getResources().getColor(R.color.sm_extra_light_gray));
                    groupSpinner.setVisibility(View.VISIBLE);
                    nameLabelLayout.setVisibility(View.VISIBLE);
                } else if("EXIT".equals(model.listId)) {
                    groupLabelLayout.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.GONE);
                    groupSpinner.setVisibility(View.GONE);
                    nameLabelLayout.setVisibility(View.GONE);
                }
                return false;
            }
        };

    /**
     * Mirrors the exit dialog's choices. onPositive leaves without saving, following the same
     * cf_id rule as the EXIT save option. onNegative saves and then leaves once the save succeeds.
     */
    private DialogButtonListener exitDialogListener = new DialogButtonListener() {
                @Override
                public void onPositive() {
                    if(getIntent().getIntExtra("cf_id",0) == 0){
                        finish();
                    } else {
                        Integer id = null;
                        try {
                            if (floorPlanInfo != null) {
                                AppLogger.logDebug("BleCreateFPActivity", "floor plan info id " + floorPlanInfo.get_id());
                                id = new Integer(floorPlanInfo.get_id());
                            }
                        } catch (NumberFormatException ex) {
                        }

                        if ( id != null && id > 0) {

                            AllProjectModel item = new AllProjectModel();

                            item.itemId = "" + floorPlanInfo.get_id();
                            item.itemName = floorPlanInfo.getFloorPlanName();
                            item.itemType = 1;
                            item.createDate = floorPlanInfo.getTimeLine();
                            item.updateDate = floorPlanInfo.getUpdateTimeLine();
                            item.imageName = floorPlanInfo.getCanvasImageName();
                            item.imageAttachmentName = floorPlanInfo.getGalleryImageName();
                            item.measureMeta = floorPlanInfo.getFpJson();
                            item.projectId = floorPlanInfo.getFpGroupId();

                            Intent intent = new Intent(NewCreateFloorPlanHomeActivity.this, RoomplanDetailActivity.class);
                            intent.putExtra("_id", Integer.parseInt(item.itemId));
                            intent.putExtra("type", 1);
                            intent.putExtra("object", item);
                            intent.putExtra("EDIT_MODE", 1);
                            intent.putExtra("IS_NEW", true);
                            startActivity(intent);
                        }
                        finish();
                    }
                }

                @Override
                public void onNegative() {
                    finishAfterSave = true;
                    requestSave(); // Save, then exit once the save completes
                }
            };


    /**
     * A new client is created for each page load by loadFloorPlanPage and loadFloorPlanUrl. It
     * carries the data the page should receive once loaded, and answers the page's prompt() calls
     * with the measurement dialog.
     */
    final class MeasureWebChromeClient extends WebChromeClient
    {
        public MeasureWebChromeClient( int id, String json, String type ) {
            floorPlanId = id;
            savedJson = json;
            savedType = type;
        }

        @Override
        public void onProgressChanged( WebView view, int progress ) {
            // The language and the floor plan are only set once
            if ( languageSet ) {
                return;
            }

            // Progress reaches 100 when the page has loaded. The language is sent first; then, for
            // a saved drawing, loadFloorPlan gets the data, the id and the unit as a quoted
            // string. languageSet is raised before the data is converted, so a conversion failure
            // still stops later progress events from repeating the work.
            if ( progress == 100 ) {
                AppLogger.logDebug("BleCreateFPActivity", "Locale.getDefault().getLanguage() "+Locale.getDefault().getLanguage());
                String language = Locale.getDefault().getLanguage();
                // Map Norwegian Bokmal and Nynorsk to "no" for the page
                if ( "nb".equalsIgnoreCase(language) || "nn".equalsIgnoreCase(language) ) {
                    language = "no";
                }
                webView.loadUrl( "javascript:setLanguage('" + language + "');" );

                languageSet = true;
                if ( savedJson == null ) {
                    return; // This is a new floor plan; nothing to load
                }

                String floorPlanData;
                try {
                    floorPlanData = toJsonLiteral( savedJson );
                } catch ( JSONException ex ) {
                    AppLogger.logDebug( "BleCreateFPActivity", "JSON exception", ex );
                    return;
                }

                unit = settings.getUnit(); // Current measurement unit setting
                // Example: saved data {"a":1}, id 7 and unit m produce
                // javascript:loadFloorPlan({"a":1} , 7 , "m"); with the unit quoted and escaped by
                // JSONObject.quote.
                webView.loadUrl( "javascript:loadFloorPlan(" + floorPlanData + " , " + floorPlanId + " , " + JSONObject.quote( unit ) + ");" );
                languageSet = true;
            }
        }

        /**
         * Turns stored text into a JavaScript literal for the javascript: URL. Objects and arrays
         * keep their JSON form; numbers, booleans and null are written as they are; anything else
         * becomes a quoted, escaped string, so bare text hello becomes "hello".
         */
        private String toJsonLiteral( String json ) throws JSONException {
            Object value = new JSONTokener( json ).nextValue();
            if ( value instanceof JSONObject || value instanceof JSONArray ) {
                return value.toString();
            }
            if ( value == JSONObject.NULL || value instanceof Number || value instanceof Boolean ) {
                return String.valueOf( value );
            }
            return JSONObject.quote( String.valueOf( value ) );
        }

        /**
         * The page passes a JSON message with "measurement" and "type" through prompt(). Returning
         * true stops the WebView from showing its own prompt. The JsPromptResult is handed to the
         * dialog; the dialog or a Bluetooth reading in handleMessage completes it later.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            try {
                AppLogger.logDebug("BleCreateFPActivity", "Message " + message);
                JSONObject jsonObj = new JSONObject(message);
                String measure = jsonObj.optString("measurement");
                String type = jsonObj.optString("type");
                final NewCreateFloorPlanHomeActivity activity = NewCreateFloorPlanHomeActivity.this;
                if (activity.getFragmentManager() != null) {
                    AppLogger.logDebug("BleCreateFPActivity", "showMeasurementDialog");
                    String feet = "0", inches = "0", fraction = "0";
                    // In US units the measure is split into feet, inches and inch fraction.
                    // In metric units the value is shown as is.
                    String unitText, unit2Text;
                    // When the unit equals Constants.measureUnit the labels are M and CM; any
                    // other unit uses the US labels from the string resources.
                    if (activity.settings.getUnit().equals(Constants.measureUnit)) {
                        unitText = "M";
                        unit2Text = "CM";
                    } else {
                        unitText = activity.getString( R.string.setting_us ).toUpperCase();
                        unit2Text = activity.getString( R.string.setting_us2 ).toUpperCase();
                    }
                    if (activity.settings.getUnit().equals(Constants.measureUnit)) {
                        // Metric values go into the first (feet) slot, formatted with '.' as the
                        // decimal separator and at most four decimals, so "2.34567" shows as
                        // 2.3457. A missing or "null" value shows as 0, and inches and fraction
                        // stay "0".
                        String meters = measure == null || measure.isEmpty() || measure.equals("null") ? "0" : measure;
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        symbols.setGroupingSeparator(',');
                        DecimalFormat format = new DecimalFormat("###.####", symbols);
                        feet = format.format(Double.parseDouble(meters));
                    } else if (measure != null && !measure.isEmpty() && !measure.equals("null")) {
                        // In US units formatFeetTo32nds returns three parts joined by ':', which
                        // fill feet, inches and fraction. A missing or "null" measure keeps all
                        // three at "0".
                        String[] feetArray = MeasurementUtil.formatFeetTo32nds(Double.parseDouble(measure)).split(":");
                        feet = feetArray[0];
                        inches = feetArray[1];
                        fraction = feetArray[2];
                        AppLogger.logDebug("BleCreateFPActivity", "inchFraction " + fraction);
                    }
                    String title = activity.getString(R.string.measurement_dialog_head_label);
                    if (type != null && !type.isEmpty()) {
                        // Only types with an underscore after the first character get a specific
                        // title. Six known types map to string resources; any other is lower-cased
                        // with underscores turned into spaces, so "CEILING_HEIGHT" becomes
                        // "ceiling height" before MeasurementUtil.toTitleCase.
                        if (type.indexOf('_') > 0) {
                            if ("WALL_WIDTH".equals(type)) {
                                title = activity.getString(R.string.wall_length_label);
                            } else if ("WALL_HEIGHT".equals(type)) {
                                title = activity.getString(R.string.wall_height_label);
                            } else if ("DOOR_HEIGHT".equals(type)) {
                                title = activity.getString(R.string.door_height_label);
                            } else if ("DOOR_WIDTH".equals(type)) {
                                title = activity.getString(R.string.door_width_label);
                            } else if ("WINDOW_HEIGHT".equals(type)) {
                                title = activity.getString(R.string.window_height_label);
                            } else if ("WINDOW_WIDTH".equals(type)) {
                                title = activity.getString(R.string.window_width_label);
                            } else {
                                title = MeasurementUtil.toTitleCase(type.replaceAll("_", " ").toLowerCase());
                            }
                        }
                    }
                    // Shown under "measureDialog" so that findMeasureDialog can find it for
                    // connection changes and distance readings.
                    MeasurementPromptDialog dialog = MeasurementPromptDialog.newInstance( title, unitText, unit2Text, feet, inches, fraction, activity.new ScanRetryListener(), result, activity.getString(R.string.fp_add_button_ok_label), activity.getString(R.string.fp_add_button_cancel_label) );
                    dialog.setBluetoothState(NewCreateFloorPlanHomeActivity.isBleConnected());
                    try {
                        dialog.show( activity.getSupportFragmentManager(), "measureDialog" );
                    } catch ( Exception ex ) {
                        AppLogger.logDebug( "BleCreateFPActivity", "measurement dialog error" );
                    }
                }
            } catch ( JSONException ex ) {
                AppLogger.logDebug( "BleCreateFPActivity", "JSON exception", ex );
            }

            return true;
        }

        private int floorPlanId;
        /**
         * Null for a new drawing, in which case onProgressChanged sends only the language.
         */
        private String savedJson;
        private String savedType;
        /**
         * Set once per client; each page load installs a new client, so the language is sent again
         * for every page.
         */
        private boolean languageSet = false;
        private String unit;
    }
}
