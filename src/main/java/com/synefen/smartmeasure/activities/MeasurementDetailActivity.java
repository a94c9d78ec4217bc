/*
 * Drives a screen that shows one measurement file held in fileModel: its list of measurement
 * details, an optional attached photo, and a keyboard for entering or editing values. Values come
 * from the keyboard's submit listener or from distance messages of the BLE toolbox, and every
 * change is sent through requestHelper.sendRequest with a numeric code. handleMessage then handles
 * a message with the same code by updating fileModel and reloading the list. A file with no itemId
 * has not been stored yet, so its new measurements wait in pendingMeasures until the name dialog
 * creates the file (case 23) and syncPendingMeasures sends them in one request. uiHandler is
 * recreated and registered with the BLE toolbox in onResume and removed in onPause, so messages
 * reach this screen only while it is resumed.
 */
package com.synefen.smartmeasure.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.MeasurementInfo;
import com.synefen.smartmeasure.domain.ProjectInfo;
import com.synefen.smartmeasure.utils.customviews.MeasurementKeyboardView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.AddItemDialog;
import unnamed.AnalyticsInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.BleToolbox;
import unnamed.BottomAlertDialogFragment;
import unnamed.BleScanClickListener;
import unnamed.ClearDetailRunnable;
import unnamed.CancelCaptureTextBinder;
import unnamed.CreatePdfRunnable;
import unnamed.DeleteConfirmTextBinder;
import unnamed.DeleteDialogLabelBinder;
import unnamed.DeleteDialogTextBinder;
import unnamed.DeleteFileDialogTextBinder;
import unnamed.DeletePhotoCancelListener;
import unnamed.DeleteProjectClickListener;
import unnamed.DialogDismissActionListener;
import unnamed.DismissAndFinishClickListener;
import unnamed.DismissDialogClickListener;
import unnamed.DiscardChangesClickListener;
import unnamed.EditMeasurementListener;
import unnamed.EnableBluetoothTextBinder;
import unnamed.EnableLocationTextBinder;
import unnamed.FinishAndDismissClickListener;
import unnamed.FinishOnDismissListener;
import unnamed.FontCache;
import unnamed.ImageDeleteClickListener;
import unnamed.ListDialogFragment;
import unnamed.ListDialogListener;
import unnamed.ListPopupAdapter;
import unnamed.AppLogger;
import unnamed.LocationPermissionClickListener;
import unnamed.MeasureAgainDoneClickListener;
import unnamed.MeasureAgainTextBinder;
import unnamed.MeasureDetailAdapter;
import unnamed.MeasurementUtil;
import unnamed.PairingDialogClickListener;
import unnamed.ProceedActionClickListener;
import unnamed.ProjectSaveCallback;
import unnamed.RequestBluetoothEnableClickListener;
import unnamed.ResetActionDismissListener;
import unnamed.SaveMeasurementClickListener;
import unnamed.SaveMeasurementDismissListener;
import unnamed.SecondaryActionClickListener;
import unnamed.SendEmailRunnable;
import unnamed.SendImageUpdateRunnable;
import unnamed.ShowProjectsClickListener;
import unnamed.SorryDialogTextBinder;
import unnamed.UnsavedChangesTextBinder;
import unnamed.UserSession;

/**
 * Implements Handler.Callback so that the Handler built on this activity in onResume passes its
 * messages to handleMessage. Implements View.OnClickListener to serve the options button, the
 * photo area and the image views.
 */
public class MeasurementDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    static final String TAG = "BleMeasurementDetailActivity";
    /**
     * Tag of the share dialog. showShareDialog checks it with hasFragment so that a second tap
     * does not stack another copy.
     */
    private static String saveDialogTag = "SAVE_DIALOG";
    static String renameMeasureDialogTag = "RENAME_MEASURE_DIALOG";

    /**
     * Milliseconds since the epoch. Set in onCreate and again whenever one of several server
     * replies in handleMessage arrives with a non-null object.
     */
    private long lastActionTime = 0;
    /**
     * The file on screen. An itemId that is null or empty means it has not been stored yet. add,
     * update and remove do nothing unless itemType is 3.
     */
    public AllProjectModel fileModel;
    /**
     * Set by onBackPressed before it shows the unsaved-changes dialog. When true, the successful
     * save replies 23, 24 and 231 finish the activity instead of reloading the file.
     */
    public boolean finishAfterSave = false;
    /**
     * Copied from fileModel.itemName each time reply 221 is processed.
     */
    public String fileTitle = "";

    private boolean paused = false;
    /**
     * Request code for an activity that returns an "ARG_RETURN" extra. onActivityResult opens the
     * delete-file dialog when it reads "DELETE".
     */
    private final int deleteFileRequestCode = 101;
    /**
     * Passed when the full-screen photo viewer is started from the EXPAND option. onActivityResult
     * reads "DELETE" or "UPDATE" from its result.
     */
    private final int deletePhotoRequestCode = 102;

    /**
     * Dialog tags are looked up with hasFragment or findFragmentByTag so that repeated taps reuse
     * or replace one dialog. deleteFileDialogTag is shared by the file-delete dialog and the
     * photo-delete confirmation, so while either one is showing the other is not opened.
     */
    public String optionsDialogTag = "OPTIONS_DIALOG";
    String attachOptionsDialogTag = "OPTIONS_ATTACH_DIALOG";
    private String cntrOptionsDialogTag = "CNTR_OPTIONS_DIALOG";
    String deleteFileDialogTag = "DELETE_FILE_DIALOG";
    private String deleteMeasureDialogTag = "DELETE_MEASURE_DIALOG";
    private String renameFileDialogTag = "RENAME_FILE_DIALOG";

    private TextView addedDateText;

    private BottomSheetBehavior bottomSheetBehavior;

    private View bottomSheetView = null;
    private Button bottomSheetCancelButton;
    private boolean pendingSave;
    private boolean pendingAttach;
    EditText nameInput;
    public boolean scanPending = false;


    private RecyclerView measuresList;

    private MeasureDetailAdapter measureListAdapter;
    private TextView measureLabel;
    private TextView measureTitleView;

    private FrameLayout measuresListFrame;
    private View imageContainerView;

    private ImageView moreOptionsButton;
    /**
     * 0 is view mode and 1 is edit mode, as the titles chosen in setEditMode show. The value is
     * saved in the instance state and pushed into the adapter.
     */
    public int editMode = 0;
    /**
     * When true, the next keyboard submit or connect request logs an edit-change analytics event
     * instead of the plain one, and then resets the flag.
     */
    private boolean editValueChanged = false;

    private ImageLoader appSession;

    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * Name of the PDF inside the files directory, chosen in showShareDialog. It is read back in
     * onActivityResult for request 201 to copy a picked document into it and open it.
     */
    public String pdfFileName;

    private UserSession toolboxHelper;
    private TextView toolbarTitle;
    private SubsamplingScaleImageView floorplanImageView;
    private ImageView imageTypeIcon;
    private LinearLayout imageContainer;
    /**
     * Measurements of a file that has no itemId yet. They are kept in the saved instance state and
     * sent in bulk by syncPendingMeasures once reply 23 supplies the new file id.
     */
    public ArrayList<MeasurementDetail> pendingMeasures = new ArrayList<>();
    /**
     * True when the screen was opened straight into edit mode. Back then leaves the screen instead
     * of dropping back to view mode.
     */
    private boolean directToEditMode;
    /**
     * The RENAME, SHARE, MOVE and DELETE entries built once in onCreate. The options dialog puts
     * EDIT in front of them when in view mode.
     */
    private ArrayList<ListDialogFragmentModel> fileOptionsList;
    private ListPopupAdapter moreOptionsAdapter;
    private ListPopupAdapter photoOptionsAdapter;
    ArrayList<ListDialogFragmentModel> photoOptionsList;

    /**
     * Content URI handed to the camera as its output. onActivityResult for request 1 queries it to
     * find the captured image.
     */
    private Uri cameraImageUri;
    public boolean openedLocationSettings = false;
    private MeasurementKeyboardView keyboardView;
    private File importedFile;
    /**
     * Non-null while a gallery import runs. onActivityResult for request 2 starts a new import
     * only when it is null, and onPostExecute clears it.
     */
    private ImportImageTask importTask;
    private MeasurementKeyboardView.SubmitListener keyboardListener = new MeasurementKeyboardView.SubmitListener() {
        @Override
        public final void onMeasurementSubmitted(MeasurementDetail detail) {
            AppLogger.logDebug(TAG, detail.getMeasure());
            Bundle bundle = new Bundle();
            AppLogger.logDebug(TAG, "MEASUREMNT NAME " + detail.getName());
            bundle.putString("screen_name", "Measure");
            if (detail.getName() != null && !"".equals(detail.getName())) {
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_Name_ValueEntered", bundle);
            } else {
                AppLogger.logDebug(TAG, "MEASUREMNT NAME  no name event");

                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_Name_NoValueEntered", bundle);
            }
            if (MeasurementDetailActivity.this.editValueChanged) {
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_EditValue_Chang_Sav", bundle);
                MeasurementDetailActivity.this.editValueChanged = false;
            } else {
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_Save", bundle);
            }
            // The string form of the measure id. Empty or "-1" marks a measurement that has not
            // been stored, which selects the first branch of the name check below.
            String prospectMeasureId = "" + detail.getMeasureId();
            String prospectProjectId = detail.get_id();
            String prospectName = detail.getName();

            // A measurement with a name already used by another one in this file is not saved
            if (MeasurementDetailActivity.this.fileModel.measurementDetails != null && MeasurementDetailActivity.this.fileModel.measurementDetails.size() > 0 && prospectName != null) {
                for (MeasurementDetail current : MeasurementDetailActivity.this.fileModel.measurementDetails) {
                    // A new measurement is rejected if any existing detail has the same name,
                    // ignoring case. An edited one is rejected only if the name belongs to a
                    // detail with a different _id. Example: detail _id 5 named "Wall 1"; editing
                    // _id 5 and renaming it to "wall 1" passes, while a new measurement named
                    // "WALL 1" returns here without saving.
                    if (prospectMeasureId.isEmpty() || "-1".equals(prospectMeasureId)) {
                        if (current.getName().equalsIgnoreCase(prospectName)) {
                            return;
                        }
                    } else if (!prospectProjectId.equalsIgnoreCase("" + current.get_id()) && current.getName().equalsIgnoreCase(prospectName)) {
                        return;
                    }
                }
            }
            AppLogger.logDebug(TAG, "Measurement unit " + detail.getImperialFormat() + ", " + detail.getMetricFormat());
            // The keyboard starts the next measurement blank.
            keyboardView.setMeasurementDetail(null);
            // The add and update paths both return right away. Neither return value is used here.
            if (detail.getMeasureId() == -1) {
                MeasurementDetailActivity.this.addSingleMeasure(detail);
                return;
            } else {
                MeasurementDetailActivity.this.updateSingleMeasure(detail);
                return;
            }
        }

        @Override
        public final void onConnectRequested() {
            Bundle bundle = new Bundle();
            if (MeasurementDetailActivity.this.editValueChanged) {
                bundle.putString("screen_name", "Measure");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_EditValue_Chang_BT", bundle);
                MeasurementDetailActivity.this.editValueChanged = false;
            } else {
                bundle.putString("screen_name", "Measure");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_Bluetooth", bundle);
            }
            MeasurementDetailActivity.this.startBleScan();
        }
    };

    /**
     * Built once from this activity and handed to the adapter in onCreate, so taps on list rows
     * reach EditMeasurementListener.
     */
    private MeasureDetailAdapter.OnDetailClickListener adapterListener = new EditMeasurementListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synefen.smartmeasure.R.layout.activity_measure);
        toolboxHelper = new UserSession(getApplicationContext());
        imageContainer = findViewById(com.synefen.smartmeasure.R.id.image_container);
        measuresListFrame = findViewById(com.synefen.smartmeasure.R.id.measures_list_frame);
        // The keyboard frame starts hidden. onMeasureChosen or edit mode makes it visible.
        measuresListFrame.setVisibility(View.GONE);
        keyboardView = findViewById(com.synefen.smartmeasure.R.id.measurement_keyboard_view);
        keyboardView.setSubmitListener(keyboardListener);
        // Saved state wins over the intent, so a recreated screen keeps unsaved pendingMeasures
        // and the current mode instead of reloading the launch values.
        if (savedInstanceState != null) {
            AppLogger.logDebug(TAG, "Recovering Existing object...exiting");
            fileModel = (AllProjectModel) savedInstanceState.getSerializable("object");
            editMode = savedInstanceState.getInt("EDIT_MODE", 0);
            directToEditMode = savedInstanceState.getBoolean("DIRECTLY_TO_EDIT_MODE", false);
            if (fileModel == null) {
                AppLogger.logError(TAG, "NO ref object2...exiting");
                finish();
            }
            pendingMeasures = (ArrayList<MeasurementDetail>) savedInstanceState.getSerializable("measure");
        } else {
            fileModel = (AllProjectModel) getIntent().getSerializableExtra("object");
            editMode = getIntent().getIntExtra("EDIT_MODE", 0);
            // Only EDIT_MODE 1 from the intent marks a direct entry into edit mode. The restored
            // case reads the flag from the bundle instead.
            if (editMode == 1) {
                directToEditMode = true;
            }
            if (fileModel == null) {
                AppLogger.logError(TAG, "NO ref object1...exiting");
                finish();
            }
        }
        TextView tvFileName = findViewById(com.synefen.smartmeasure.R.id.measure_title);
        tvFileName.setTypeface(FontCache.getOpenSansRegular());
        tvFileName.setText(MeasurementUtil.toTitleCase(fileModel.itemName));
        // Guarantees a list, so that adding or replacing details and the adapter can use it even
        // when the model arrived without one.
        if (fileModel != null && fileModel.measurementDetails == null) {
            fileModel.measurementDetails = new ArrayList<MeasurementDetail>();
        }

        floorplanImageView = (SubsamplingScaleImageView) findViewById(com.synefen.smartmeasure.R.id.floorplan_image_view);
        floorplanImageView.setOnClickListener(this);
        imageTypeIcon = (ImageView) findViewById(com.synefen.smartmeasure.R.id.image_type_id);
        imageTypeIcon.setOnClickListener(this);
        imageTypeIcon.setVisibility(View.GONE);
        this.lastActionTime = new Date().getTime();

        appSession = SMApp.getImageLoader();

        toolbar = findViewById(com.synefen.smartmeasure.R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        toolbarTitle = findViewById(com.synefen.smartmeasure.R.id.toolbar_title);
        toolbarTitle.setTypeface(FontCache.getOpenSansRegular());

        measureLabel = findViewById(com.synefen.smartmeasure.R.id.measure_label);
        measureLabel.setTypeface(FontCache.getOpenSansLightAlt());

        measureTitleView = findViewById(com.synefen.smartmeasure.R.id.measure_title);
        measureTitleView.setTypeface(FontCache.getOpenSansRegular());
        measureTitleView.setText(MeasurementUtil.toTitleCase(fileModel.itemName));

        addedDateText = findViewById(com.synefen.smartmeasure.R.id.measure_added_date);

        moreOptionsButton = findViewById(com.synefen.smartmeasure.R.id.more_options);
        moreOptionsButton.setOnClickListener(this);
        this.showDates(this.fileModel);

        measuresList = findViewById(com.synefen.smartmeasure.R.id.measures_list);
        measureListAdapter = new MeasureDetailAdapter(adapterListener);
        measuresList.setAdapter(measureListAdapter);
        measuresList.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size lets the RecyclerView skip a layout pass when items change, since the list's
        // own size does not depend on its content.
        measuresList.setHasFixedSize(true);
        measuresList.setItemAnimator(new DefaultItemAnimator());

        this.imageContainerView = findViewById(com.synefen.smartmeasure.R.id.image_container);
        imageContainerView.setOnClickListener(this);

        // Gives the list a vertical divider drawn with the app's own divider drawable instead of
        // the default one.
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(measuresList.getContext(), DividerItemDecoration.VERTICAL);
        ((DividerItemDecoration) itemDecoration).setDrawable(ContextCompat.getDrawable(this, com.synefen.smartmeasure.R.drawable.htas_recycler_divider));
        measuresList.addItemDecoration(itemDecoration);
        setupHandler(this);
        // For a file with no id, or the id "-1", ClearDetailRunnable is posted to run 400 ms
        // later.
        if (fileModel.itemId == null || fileModel.itemId.isEmpty() || "-1".equals(fileModel.itemId)) {
            uiHandler.postDelayed(new ClearDetailRunnable(this), 400l);
        }
        // Applies the restored or launched mode, which also sets the toolbar title and the
        // keyboard frame visibility.
        setEditMode(editMode);

        // Order here is the order shown after the optional EDIT entry. The options listener picks
        // entries by index from the combined list.
        fileOptionsList = new ArrayList<>();
        fileOptionsList.add(new ListDialogFragmentModel("RENAME", getString(com.synefen.smartmeasure.R.string.rename_option_label), 0, false));
        fileOptionsList.add(new ListDialogFragmentModel("SHARE", getString(com.synefen.smartmeasure.R.string.share_option_label), 0, false));
        fileOptionsList.add(new ListDialogFragmentModel("MOVE", getString(com.synefen.smartmeasure.R.string.move_option_label), 0, false));
        fileOptionsList.add(new ListDialogFragmentModel("DELETE", getString(com.synefen.smartmeasure.R.string.delete_option_label), 0, false));
        // Does nothing for a file without an itemId. Otherwise it starts the 221 request.
        this.fetchMeasure();
    }

    /**
     * Shows createDate when set and falls back to updateDate. With both null, or no model, the
     * date text is left as it was.
     */
    private void showDates(AllProjectModel fileModel) {
        if (fileModel == null) {
            return;
        }
        if (fileModel.createDate != null) {
            this.addedDateText.setText(MeasurementUtil.formatDate(fileModel.createDate));
        } else {
            if (fileModel.updateDate == null) {
                return;
            }
            this.addedDateText.setText(MeasurementUtil.formatDate(fileModel.updateDate));
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onBackPressed() {
        // Cases are checked in order. Edit mode entered from view mode returns to view mode. A
        // stored file, or no model, goes back normally. An unstored file with measurements asks
        // about unsaved changes and marks finishAfterSave. An unstored empty file shows the
        // cancel-capture dialog.
        if (this.editMode != 0 && !this.directToEditMode) {
            setEditMode(0);//View mode
        } else if (this.fileModel == null || (this.fileModel.itemId != null && !this.fileModel.itemId.isEmpty())) {
            super.onBackPressed();
        } else if ((this.pendingMeasures != null && !this.pendingMeasures.isEmpty()) || (this.fileModel.measurementDetails != null && !this.fileModel.measurementDetails.isEmpty())) {
            finishAfterSave = true;
            this.showUnsavedChangesDialog();
        } else if (getFragmentManager() != null && this.fileModel != null) {
            BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(1);
            dialogFragment.setupListener = new CancelCaptureTextBinder(this, dialogFragment);
            dialogFragment.positiveClickListener = new SecondaryActionClickListener(dialogFragment);
            dialogFragment.negativeClickListener = new FinishAndDismissClickListener(this, dialogFragment);
            try {
                // Showing can throw after the activity's state has been saved. The exception is
                // only logged and back then does nothing.
                dialogFragment.show(getSupportFragmentManager(), "dialogMeasureCancel");
            } catch (Exception e) {
                AppLogger.logDebug(TAG, "measure cancel dialog exception");
            }
        }
    }

    /**
     * Modes other than 0 or 1 keep the current title but are still passed to the adapter. The
     * keyboard frame is visible only in mode 1.
     */
    private void setEditMode(int mode) {
        this.editMode = mode;
        if (mode == 0) {
            this.toolbarTitle.setText(com.synefen.smartmeasure.R.string.view_file_label);
        } else if (mode == 1) {
            this.toolbarTitle.setText(com.synefen.smartmeasure.R.string.edit_file_label);
        }
        this.measureListAdapter.mode = mode;
        this.measureListAdapter.notifyDataSetChanged();
        // The keyboard adds and updates measurements in edit mode.
        measuresListFrame.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps the status string from MeasurementUtil.checkBleState to a dialog. Disabled location
     * services give type 0 and a missing location permission gives type 1. A disabled adapter
     * shows the Bluetooth-enable dialog. Only when no problem matches is the device list opened
     * with request code 903. Exceptions are logged and nothing else happens.
     */
    public void startBleScan() {
        try {
            AppLogger.logDebug(TAG, "startScanTLMDevices");
            String bleStatus = MeasurementUtil.checkBleState(this);
            if (bleStatus.equals("BLE_NOT_SUPPORTED_EVENT")) {
                showAccessIssueDialog(getString(com.synefen.smartmeasure.R.string.error_ble_not_supported));
            } else if (bleStatus.equals("BLE_LOCATION_SERVICES_DISABLED_EVENT")) {
                AppLogger.logDebug(TAG, "BLE_LOCATION_SERVICES_DISABLED_EVENT");
                showLocationPermissionDialog(0);
            } else if (bleStatus.equals("BLE_LOCATION_PERMISSION_DISABLED_EVENT")) {
                AppLogger.logDebug(TAG, "BLE_LOCATION_PERMISSION_DISABLED_EVENT");
                showLocationPermissionDialog(1);
            } else if (bleStatus.equals("BLE_NOT_ENABLED_EVENT")) {
                this.showLocationSettingsDialog();
            } else {
                Intent intent = new Intent(this, ToolboxListActivity.class);
                intent.putExtra("name", MeasurementDetailActivity.class.getSimpleName());
                startActivityForResult(intent, 903);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, "Scan button exception " + e.toString(), e);
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Loads the detail (null for a new measurement) into the keyboard and shows it; collapses the
     * BLE sheet when MeasurementUtil reports a device of type "1".
     */
    @SuppressLint({"RestrictedApi"})
    public final void onMeasureChosen(MeasurementDetail detail) {
        String name = null;
        if (detail != null) {
            name = detail.getName();
        }
        if ((name == null || name.isEmpty()) && this.fileModel != null && fileModel.itemId != null) {
            fileModel.itemId.isEmpty();
        }
        // The default index is the number of stored details plus two. Example: 3 details give an
        // index of 5.
        keyboardView.setMeasureDefaultIndex(fileModel.measurementDetails.size() + 2);
        keyboardView.setMeasurementDetail(detail);
        measuresListFrame.setVisibility(View.VISIBLE);
        if (MeasurementUtil.hasDeviceInDeviceType("1")) {
            this.collapseBleSheet();
        }
    }

    /**
     * The file id is parsed into an Integer, so the id must be numeric. handleMessage case 221
     * then copies the file fields and asks for the details (227) and the group (215).
     */
    public final void fetchMeasure() {
        if (fileModel == null || fileModel.itemId == null || fileModel.itemId.isEmpty()) {
            return;
        }
        AppLogger.logDebug(TAG, "Request for get measure for " + fileModel.itemId);
        requestHelper.sendRequest(221, new Integer(fileModel.itemId));
    }

    /**
     * Asks for the detail rows of the file with this id. handleMessage case 227 replaces the list
     * with them.
     */
    private void requestMeasureDetails(int measureId) {
        requestHelper.sendRequest(227, measureId);
    }

    /**
     * Stamps every pending detail with the new file id, then sends the whole list as one 231
     * request. With no id, or nothing pending, no request is sent. pendingMeasures is cleared only
     * when reply 231 reports success.
     */
    private void syncPendingMeasures() {
        if (fileModel == null || fileModel.itemId == null || fileModel.itemId.isEmpty()) {
            return;
        }
        if (!pendingMeasures.isEmpty()) {
            for (MeasurementDetail detail : pendingMeasures) {
                detail.setMeasureId(Integer.parseInt(fileModel.itemId));
            }
            requestHelper.sendRequest(231, pendingMeasures);
        }
    }

    /**
     * Acts only on itemType 3. The info carries the existing id when there is one, the group and
     * the image name. Request 23 creates the file, and its reply stores the new id. Request 24
     * renames a file that already exists.
     */
    public final void saveMeasureName(String name) {
        if (fileModel == null) {
            return;
        }
        if (fileModel.itemType == 3) {
            MeasurementInfo info = new MeasurementInfo();
            if (fileModel.itemId != null && !fileModel.itemId.isEmpty()) {
                info.set_id(Integer.parseInt(fileModel.itemId));
            }
            info.setName(name);
            info.setGroupId(fileModel.projectId);
            info.setImageName(fileModel.imageAttachmentName);
            if (fileModel.itemId == null || fileModel.itemId.isEmpty()) {
                requestHelper.sendRequest(23, info);
            } else {
                requestHelper.sendRequest(24, info);
            }
        }
    }

    /**
     * Loads the attached photo from the app files directory, turned by the orientation
     * MeasurementUtil reads from the file. Without a photo, or when loading throws, the
     * placeholder icon is shown instead. Then the adapter gets the current model and redraws.
     */
    private void refreshScreen() {
        AppLogger.logDebug(TAG, "refreshScreen");
        if (fileModel != null) {
            try {
                if (fileModel.imageAttachmentName != null) {
                    String imageFullPath = getFilesDir().toString() + File.separator + fileModel.imageAttachmentName;
                    imageTypeIcon.setVisibility(View.GONE);
                    floorplanImageView.setVisibility(View.VISIBLE);
                    AppLogger.logDebug(TAG, "Image attachment " + fileModel.imageAttachmentName + "," + imageFullPath);
                    // The path is the files directory plus the stored name, so only images already
                    // copied into app storage can be shown.
                    floorplanImageView.setImage(ImageSource.uri(imageFullPath));
                    floorplanImageView.setOrientation(MeasurementUtil.getImageOrientation(imageFullPath));

                } else {
                    floorplanImageView.setVisibility(View.GONE);
                    imageTypeIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, "Error while getting the markup image");
                floorplanImageView.setVisibility(View.GONE);
                imageTypeIcon.setVisibility(View.VISIBLE);
            }
            if (fileModel.measurementDetails != null && !fileModel.measurementDetails.isEmpty()) {
                AppLogger.logDebug(TAG, "FOUND ITEMS " + fileModel.measurementDetails.size());
            } else {
                AppLogger.logDebug(TAG, "NO ITEMS");
            }
            this.measureListAdapter.project = this.fileModel;
            this.measureListAdapter.notifyDataSetChanged();
            // For a file without an id and without a photo, the placeholder is forced once more
            // after the adapter refresh.
            if (fileModel.itemId == null || fileModel.itemId.isEmpty()) {
                if (fileModel.imageAttachmentName == null) {
                    floorplanImageView.setVisibility(View.GONE);
                    imageTypeIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns false without a model, with a type other than 3, or without a measure value. An
     * unnamed measurement gets the length label and a number. Example: a stored file with 2
     * details yields "<label> 3". An unstored file counts pendingMeasures instead.
     */
    public final synchronized boolean addSingleMeasure(MeasurementDetail newMeasure) {
        if (this.fileModel == null) {
            return false;
        }
        if (this.fileModel.itemType != 3) {
            return false;
        }
        AppLogger.logDebug(TAG, "onSingleMeasureAdd ");
        if (newMeasure == null || newMeasure.getMeasure() == null) {
            return false;
        }
        String name = newMeasure.getName();
        if (name == null || name.isEmpty()) {
            newMeasure.setName(
                    (fileModel.itemId == null || fileModel.itemId.isEmpty()) ?
                            getString(com.synefen.smartmeasure.R.string.measurement_length_label) + " " + (pendingMeasures.size() + 1) :
                            getString(com.synefen.smartmeasure.R.string.measurement_length_label) + " " + (fileModel.measurementDetails.size() + 1)
            );

        }
        // A stored file sends the detail at once as request 229. An unstored file keeps it in
        // pendingMeasures until the file is created.
        if (fileModel.itemId != null && !fileModel.itemId.isEmpty()) {
            newMeasure.setMeasureId(Integer.parseInt(fileModel.itemId));
            requestHelper.sendRequest(229, newMeasure);
        } else {
            this.pendingMeasures.add(newMeasure);
        }
        // The detail is also appended locally in both cases, so the list shows it before any
        // reply. Reply 229 later reloads the list from the server.
        this.fileModel.measurementDetails.add(newMeasure);
        refreshScreen();
        // After each add, a dialog offers to measure again. Its negative button ends in
        // onMeasureAgainAdded.
        if (getFragmentManager() != null && this.fileModel != null) {
            BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(1);
            dialogFragment.setupListener = new MeasureAgainTextBinder(this, dialogFragment);
            dialogFragment.positiveClickListener = new DialogDismissActionListener(dialogFragment);
            dialogFragment.negativeClickListener = new MeasureAgainDoneClickListener(this, dialogFragment);
            try {
                dialogFragment.show(getSupportFragmentManager(), "dialogDelete");
            } catch (Exception e) {
                AppLogger.logDebug(TAG, "delete dialog exception");
            }
        }
        return true;
    }

    /**
     * Replaces the first detail whose get_id matches. If none matches, the list is left unchanged.
     * An unnamed detail gets the label plus the current detail count plus one. A stored file sends
     * request 230. An unstored file queues the detail and asks for a file name.
     */
    public final synchronized boolean updateSingleMeasure(MeasurementDetail detail) {
        int i = 0;
        if (this.fileModel == null) {
            return false;
        }
        if (this.fileModel.itemType != 3) {
            return false;
        }
        AppLogger.logDebug(TAG, "onSingleMeasureUpdate ");
        if (detail == null || detail.getMeasure() == null) {
            return false;
        }
        String name = detail.getName();
        if (name == null || name.isEmpty()) {
            detail.setName(getString(com.synefen.smartmeasure.R.string.measurement_length_label) + " " + (fileModel.measurementDetails.size() + 1));
        }
        for (MeasurementDetail changedDetail : this.fileModel.measurementDetails) {
            if (changedDetail.get_id() == detail.get_id()) {
                this.fileModel.measurementDetails.set(i, detail);
                break;
            }
            i++;
        }
        if (fileModel.itemId != null && !fileModel.itemId.isEmpty()) {
            detail.setMeasureId(Integer.parseInt(fileModel.itemId));
            requestHelper.sendRequest(230, detail);
        } else {
            this.pendingMeasures.add(detail);
            this.showAddNameDialog();
        }
        return true;
    }

    /**
     * Deletes nothing itself; it only shows a confirmation. When the detail is the last one, a
     * different text and different button listeners are used. An already visible delete dialog
     * blocks a second one, and true is returned either way.
     */
    public final synchronized boolean deleteSingleMeasure(MeasurementDetail detail) {
        if (fileModel == null) {
            return false;
        }
        AppLogger.logDebug(TAG, "onSingleMeasureDelete " + fileModel.measurementDetails.size());
        if (fileModel.measurementDetails.size() == 1) {
            if (!this.hasFragment(deleteMeasureDialogTag)) {
                BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(1);
                dialogFragment.setupListener = new DeleteDialogTextBinder(this, dialogFragment);
                dialogFragment.positiveClickListener = new SaveMeasurementDismissListener(this, detail, dialogFragment);
                dialogFragment.negativeClickListener = new FinishOnDismissListener(this, dialogFragment);
                try {
                    dialogFragment.show(getSupportFragmentManager(), deleteMeasureDialogTag);
                } catch (Exception e) {
                    AppLogger.logDebug(TAG, "delete dialog exception");
                }
            }
        } else if (!this.hasFragment(deleteMeasureDialogTag)) {
            BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(1);
            dialogFragment.setupListener = new DeleteDialogLabelBinder(this, dialogFragment);
            dialogFragment.positiveClickListener = new SaveMeasurementClickListener(this, detail, dialogFragment);
            dialogFragment.negativeClickListener = new DismissAndFinishClickListener(this, dialogFragment);
            try {
                dialogFragment.show(getSupportFragmentManager(), deleteMeasureDialogTag);
            } catch (Exception e) {
                AppLogger.logDebug(TAG, "delete dialog exception");
            }
        }
        return true;
    }

    /**
     * Static so the dialog listener classes can call it. dismissAllowingStateLoss also works after
     * the activity has saved its state.
     */
    public static final void dismissCancelDialog(BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Returns at once when a dialog with the delete tag, including the photo-delete confirmation,
     * is already showing. The positive button hands the model to DeleteProjectClickListener.
     */
    protected final void showDeleteFileDialog(AllProjectModel fileModel) {
        if (this.hasFragment(deleteFileDialogTag)) {
            return;
        }
        BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(1);
        dialogFragment.setupListener = new DeleteFileDialogTextBinder(this, dialogFragment);
        dialogFragment.positiveClickListener = new DeleteProjectClickListener(this, fileModel, dialogFragment);
        dialogFragment.negativeClickListener = new DismissDialogClickListener(dialogFragment);
        try {
            dialogFragment.show(getSupportFragmentManager(), deleteFileDialogTag);
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "delete dialog exception");
        }
    }

    /**
     * Logs the cancel event of the file-delete dialog before dismissing it.
     */
    public static final void onDeleteFileCancel(BottomAlertDialogFragment dialog) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Measure");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Del_Cncl", bundle);
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Removes the first detail with a matching get_id. An unstored file also drops it from
     * pendingMeasures, sends nothing and returns false. For a stored file, removing the last
     * detail sends request 22 for the whole file, and case 22 finishes the screen. Otherwise
     * request 228 deletes just the detail, and its reply reloads the list.
     */
    public final boolean removeSingleMeasure(MeasurementDetail detail) {
        if (this.fileModel == null) {
            return false;
        }
        if (this.fileModel.itemType != 3) {
            return false;
        }
        if (detail != null) {
            Iterator iterator = this.fileModel.measurementDetails.iterator();
            while (iterator.hasNext()) {
                if (((MeasurementDetail) iterator.next()).get_id() == detail.get_id()) {
                    iterator.remove();
                    break;
                }
            }
            if (fileModel.itemId == null || fileModel.itemId.isEmpty()) {
                Iterator<MeasurementDetail> pending = this.pendingMeasures.iterator();
                while (pending.hasNext()) {
                    if (pending.next().get_id() == detail.get_id()) {
                        pending.remove();
                        break;
                    }
                }
                return false;
            }
            if (this.fileModel.measurementDetails.size() == 0) {
                requestHelper.sendRequest(22, new Integer(fileModel.itemId));
            } else {
                requestHelper.sendRequest(228, detail);
            }
            return true;
        }
        return false;
    }

    /**
     * Written only when there is a model. The keys match the ones read in onCreate, so mode,
     * direct-edit flag and pending measurements survive recreation.
     */
    public void onSaveInstanceState(Bundle outBundle) {
        if (!(outBundle == null || fileModel == null)) {
            outBundle.putSerializable("object", fileModel);
            outBundle.putInt("EDIT_MODE", editMode);
            outBundle.putBoolean("DIRECTLY_TO_EDIT_MODE", directToEditMode);
            outBundle.putSerializable("measure", pendingMeasures);
        }
        super.onSaveInstanceState(outBundle);
    }

    private void showUnsavedChangesDialog() {
        BottomAlertDialogFragment bottomAlertDialogFragment = BottomAlertDialogFragment.newInstance(1);
        bottomAlertDialogFragment.setupListener = new UnsavedChangesTextBinder(this, bottomAlertDialogFragment);
        bottomAlertDialogFragment.positiveClickListener = new ResetActionDismissListener(this, bottomAlertDialogFragment);
        bottomAlertDialogFragment.negativeClickListener = new DiscardChangesClickListener(this, bottomAlertDialogFragment);
        try {
            bottomAlertDialogFragment.show(getSupportFragmentManager(), "dialogUnsavedChanges");
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "delete dialog exception");
        }
    }

    /**
     * The callback's validate returns false in every case. With pending measurements it reopens
     * the unsaved-changes dialog, and otherwise it finishes only when finishAfterSave is set. save
     * rejects an empty name with an error hint and sends a non-empty one through saveMeasureName.
     */
    public final void showAddNameDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        try {
            AddItemDialog.newInstance(getString(com.synefen.smartmeasure.R.string.add_new_file_name_label), getString(com.synefen.smartmeasure.R.string.hint_add_file_name), this.fileModel.itemName, this.fileModel, new ProjectSaveCallback() {
                @Override
                public final boolean validate(View view) {
                    if (!MeasurementDetailActivity.this.pendingMeasures.isEmpty()) {
                        MeasurementDetailActivity.this.showUnsavedChangesDialog();
                        return false;
                    } else if (!MeasurementDetailActivity.this.finishAfterSave) {
                        return false;
                    } else {
                        MeasurementDetailActivity.this.finish();
                        return false;
                    }
                }

                @Override
                public final boolean save(View view, Activity activity, AllProjectModel holder) {
                    // With no view or activity, nothing is saved and true is returned.
                    if (view == null || activity == null) {
                        return true;
                    }
                    EditText editText = view.findViewById(com.synefen.smartmeasure.R.id.edit_group_name_id);
                    String value = editText.getText().toString();
                    if (!value.isEmpty()) {
                        MeasurementDetailActivity.this.saveMeasureName(value);
                        return true;
                    }
                    editText.setError(MeasurementDetailActivity.this.getString(com.synefen.smartmeasure.R.string.edit_name_error_hint));
                    return false;
                }
            }).show(getSupportFragmentManager(), "dialogAddGroup");
        } catch (Exception e) {
            AppLogger.logError(TAG, "name dialog error");
        }
    }

    /**
     * Static so the dialog listener can call it. It logs the measure-again event and dismisses the
     * dialog.
     */
    public static final void onMeasureAgainAdded(BottomAlertDialogFragment dialog) {
        AppLogger.logDebug("Add", "add measurment");
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Measure");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_MeasureAgain_Add", bundle);
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        double slaveDistanceM = 0.0d;
        MeasurementInfo info;
        ProjectInfo info2;
        if (msg.what == BlueBLEConstants.LDM_DISTANCE) {
            // The payload is cast to Double, so the toolbox must put the distance in that form.
            BleToolbox.ToolboxMessage message = (BleToolbox.ToolboxMessage) msg.obj;
            slaveDistanceM = ((Double) message.payload).doubleValue();
            // A laser reading fills the value of the measurement in the keyboard.
            MeasurementDetail current = keyboardView.getMeasurementDetail() != null ? keyboardView.getMeasurementDetail() : new MeasurementDetail();
            // Double.toString decides the text. Example: 2.5 becomes "2.5", but 0.0001 becomes
            // "1.0E-4", since values below 10^-3 use exponent notation.
            current.setMeasure(Double.toString(slaveDistanceM));
            onMeasureChosen(current);
        }
        switch (msg.what) {
            // These four codes, for disconnect, connect, error and setup complete, only log and
            // dismiss the progress indicator.
            case 10:
                AppLogger.logDebug(TAG, "Dis-Connected " + msg.obj);
                this.dismissProgress();
                break;
            case 11:
                AppLogger.logDebug(TAG, "Connected " + msg.obj);
                this.dismissProgress();
                break;
            case 12:
                AppLogger.logDebug(TAG, "Ble Error" + msg.obj);
                this.dismissProgress();
                break;
            case 14:
                AppLogger.logDebug(TAG, "Ble Connection setup complete" + msg.obj);
                this.dismissProgress();
                break;
            // A non-null reply to the whole-file delete shows success and closes the screen.
            case 22:
                if (msg.obj != null) {
                    this.lastActionTime = new Date().getTime();
                    showSuccessDialog();
                    finish();
                    break;
                }
                break;
            case 23:
                // A missing reply or model shows the failure dialog, but only while the app is in
                // the foreground.
                if (msg.obj == null || this.fileModel == null) {
                    if (!AnalyticsInitializer.getInstance().isInBackground()) {
                        showFailureDialog(getString(com.synefen.smartmeasure.R.string.save_failed_other));
                    }
                    break;
                } else {
                    this.lastActionTime = new Date().getTime();
                    // The reply carries the new file id as an Integer, which is stored as text so
                    // the itemId checks elsewhere see a stored file.
                    this.fileModel.itemId = "" + Integer.toString(((Integer) msg.obj).intValue());
                    // With pending measurements, closing or reloading waits for reply 231. Without
                    // them, success is shown now and the screen closes or reloads according to
                    // finishAfterSave.
                    if (!this.pendingMeasures.isEmpty()) {
                        syncPendingMeasures();
                        break;
                    } else {
                        this.showSuccessDialog();
                        if (!this.finishAfterSave) {
                            this.fetchMeasure();
                            break;
                        } else {
                            this.finish();
                            break;
                        }
                    }
                }
            // A successful rename records the global last-update time, then closes or reloads the
            // same way as case 23.
            case 24:
                if (msg.obj != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    this.showSuccessDialog();
                    if (!this.finishAfterSave) {
                        this.fetchMeasure();
                        break;
                    } else {
                        this.finish();
                        break;
                    }
                }
                break;
            // Returns false early when uiHandler is null, since both branches post to it. arg1 0
            // with a true object posts CreatePdfRunnable after 400 ms. arg1 1 posts
            // SendEmailRunnable whatever the object is. showShareDialog passes 0 for SAVE and 1
            // for MAIL to writePlanPdfAsync.
            case 201:
                if (uiHandler == null) {
                    return false;
                }
                this.dismissProgress();
                if (msg.arg1 == 0) {
                    boolean success = ((Boolean) msg.obj).booleanValue();
                    if (success) {
                        uiHandler.postDelayed(new CreatePdfRunnable(this), 400l);
                        break;
                    }
                } else if (msg.arg1 == 1) {
                    uiHandler.postDelayed(new SendEmailRunnable(this), 400l);
                    break;
                }
                break;
            case 211:
                if (msg.obj != null) {
                    this.lastActionTime = new Date().getTime();
                }
                break;
            // Stores the group name as projectName when a reply came. The screen is refreshed even
            // when the object is null.
            case 215:
                if (msg.obj != null) {
                    this.lastActionTime = new Date().getTime();
                    info2 = (ProjectInfo) msg.obj;
                    if (this.fileModel != null) {
                        this.fileModel.projectName = info2.getGroupName();
                    }
                }
                this.refreshScreen();
                break;
            // Copies every file field from the reply. An empty group id clears projectId and
            // projectName first, but the next assignment sets projectId back to the reply's value,
            // so only projectName stays null. Details are then requested, and the group request
            // 215 is sent with groupId even when it is empty or null.
            case 221:
                if (msg.obj != null) {
                    this.lastActionTime = new Date().getTime();
                    info = (MeasurementInfo) msg.obj;
                    if (this.fileModel != null) {
                        // Stored as text built from the reply id, replacing any earlier value,
                        // including one set by case 23.
                        this.fileModel.itemId = "" + info.get_id();
                        this.fileModel.itemName = info.getName();
                        this.fileModel.measureMeta = info.getMetaJson();
                        this.fileModel.measure = info.getMeasure();
                        this.fileModel.updateDate = info.getUpdateDate();
                        this.fileModel.projectId = info.getGroupId();
                        this.fileModel.imageAttachmentName = info.getImageName();
                        String groupId = this.fileModel.projectId;
                        AppLogger.logDebug(TAG, "Requesting group " + groupId);
                        if ((groupId == null || groupId.isEmpty()) && this.fileModel != null) {
                            this.fileModel.projectId = null;
                            this.fileModel.projectName = null;
                            if (this.fileModel.itemId != null) {
                                requestMeasureDetails(Integer.parseInt(fileModel.itemId));
                            }

                        }
                        this.fileModel.projectId = info.getGroupId();
                        if (this.fileModel.measurementDetails == null) {
                            this.fileModel.measurementDetails = new ArrayList<>();
                        }
                        this.fileTitle = this.fileModel.itemName;
                        this.refreshScreen();
                        if(this.fileModel.itemId != null) {
                            requestMeasureDetails(Integer.parseInt(fileModel.itemId));
                        }
                        String measurementTitle = "";
                        if (this.fileModel.itemName != null) {
                            measurementTitle = MeasurementUtil.toTitleCase(this.fileModel.itemName);
                        }
                        this.measureTitleView.setText(measurementTitle);
                        this.showDates(this.fileModel);

                        requestHelper.sendRequest(215, groupId);
                    }
                } else {
                    AppLogger.logError(TAG, "Got measure null object ");
                }
                break;
            case 227:
                if (msg.obj != null) {
                    // clear and addAll keep the same list object. The adapter reads it through the
                    // project set in refreshScreen, so after refreshScreen it shows the new rows.
                    List<MeasurementDetail> measurementDetailList = (List)msg.obj;
                    if(measurementDetailList != null) {
                        AppLogger.logDebug(TAG, "Got measure details " + measurementDetailList.size());
                    } else {
                        AppLogger.logDebug(TAG, "NULL measure details ");
                    }
                    if(measurementDetailList!= null) {
                        if(this.fileModel != null && this.fileModel.measurementDetails != null) {
                            this.fileModel.measurementDetails.clear();
                            this.fileModel.measurementDetails.addAll(measurementDetailList);
                            for(MeasurementDetail detail: measurementDetailList) {
                                AppLogger.logDebug(TAG, "Measurement unit " + detail.getMeasure() + ": = " + detail.getImperialFormat() + ", " + detail.getMetricFormat());
                            }
                            AppLogger.logDebug(TAG, "Got measure details1 " + this.fileModel.measurementDetails.size());
                            refreshScreen();
                            AppLogger.logDebug(TAG, "Got measure details2 " + this.fileModel.measurementDetails.size());

                        }
                    }

                } else {
                    AppLogger.logDebug(TAG, "No measure details ");

                }
                break;
            // After deleting one detail, shows success and reloads the file through fetchMeasure.
            case 228:
                if (msg.obj != null) {
                    this.lastActionTime = new Date().getTime();
                    showSuccessDialog();
                    fetchMeasure();
                    break;
                }
                break;
            // A successful add clears pendingMeasures and reloads, so the locally appended detail
            // is replaced by the stored list.
            case 229:
                if (msg.obj != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    this.pendingMeasures.clear();
                    this.showSuccessDialog();
                    this.fetchMeasure();
                    break;
                }
                break;
            // The reply carries a Boolean. Success is shown only when it is true, but the file is
            // reloaded in both cases.
            case 230:
                if (msg.obj != null) {
                    boolean success = ((Boolean) msg.obj).booleanValue();
                    SMApp.setLastUpdateTime(new Date().getTime());
                    if (success) {
                        this.showSuccessDialog();
                    }
                    this.fetchMeasure();
                    break;
                }
                break;
            // Only a true result clears the queue. A false result leaves pendingMeasures as they
            // were and neither closes nor reloads.
            case 231:
                if (msg.obj != null) {
                    boolean success = ((Boolean) msg.obj).booleanValue();
                    SMApp.setLastUpdateTime(new Date().getTime());
                    if (success) {
                        this.pendingMeasures.clear();
                        this.showSuccessDialog();
                        if (!this.finishAfterSave) {
                            this.fetchMeasure();
                            break;
                        } else {
                            this.finish();
                            break;
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * A new Handler is created on every resume and registered with the BLE toolbox. onPause
     * removes that same instance, so the pair must stay matched. Stored files ask for their
     * details again so the list reflects changes made on other screens. The bottom sheet is then
     * bound and hidden.
     */
    protected void onResume() {
        this.paused = false;
        super.onResume();
        uiHandler = new Handler(MeasurementDetailActivity.this);
        BlueBLEConstants.getBleToolbox().addHandler(uiHandler);
        if (fileModel != null && fileModel.itemId != null && !fileModel.itemId.isEmpty()) {
            requestMeasureDetails(Integer.parseInt(fileModel.itemId));
        }
        bottomSheetView = findViewById(com.synefen.smartmeasure.R.id.bottom_sheet);
        if (bottomSheetView != null) {
            bottomSheetCancelButton = bottomSheetView.findViewById(com.synefen.smartmeasure.R.id.bottom_sheet_cancel_button);
            bottomSheetScanText = bottomSheetView.findViewById(com.synefen.smartmeasure.R.id.bottom_sheet_scan_tv);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
            // The sheet's cancel button is wired to BleScanClickListener, and collapseBleSheet
            // then hides the button along with the sheet.
            bottomSheetCancelButton.setOnClickListener(new BleScanClickListener(this));
            bottomSheetCancelButton.setVisibility(View.VISIBLE);
            this.collapseBleSheet();
            AppLogger.logDebug(TAG, "Ble Bottomshet setup complete");
        }
        this.collapseBleSheet();
    }

    /**
     * Removes the handler registered in onResume, so BLE messages stop reaching this screen while
     * it is paused.
     */
    public void onPause() {
        this.paused = true;
        super.onPause();
        BlueBLEConstants.getBleToolbox().removeHandler(uiHandler);
    }

    public void finish() {
        super.finish();
    }

    private TextView bottomSheetScanText;

    /**
     * Dispatches on the request code. 10 and 123 restart the scan when in the foreground. The
     * delete-file and delete-photo codes act on the "ARG_RETURN" extra. 201 handles a document
     * picked through the storage framework. 1 handles a camera capture, 2 a gallery pick. 268 and
     * 903 do nothing beyond logging.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (requestCode == 10) {
            if (!AnalyticsInitializer.getInstance().isInBackground()) {
                this.startBleScan();
            }
        } else if (requestCode == 123) {
            if (!AnalyticsInitializer.getInstance().isInBackground()) {
                this.startBleScan();
            }
        } else if (requestCode == this.deleteFileRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String returnValue = resultIntent.getStringExtra("ARG_RETURN");
                if ("DELETE".equals(returnValue)) {
                    try {
                        this.showDeleteFileDialog(this.fileModel);
                    } catch (Exception e) {
                        this.showFailureDialog(getString(com.synefen.smartmeasure.R.string.toast_delete_failed));
                        AppLogger.logException(TAG, "Exception while deleting ", e);
                    }
                }
            }
        } else if (requestCode == this.deletePhotoRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String returnValue = resultIntent.getStringExtra("ARG_RETURN");
                if ("DELETE".equals(returnValue)) {
                    try {
                        // Photo deletion goes through MeasurementUtil with the request helper and
                        // the current model. A thrown exception shows the photo-delete failure
                        // message.
                        MeasurementUtil.sendItemClearedImage(this.requestHelper, this.fileModel);
                    } catch (Exception e) {
                        this.showFailureDialog(getString(com.synefen.smartmeasure.R.string.toast_delete_attached_failed));
                        AppLogger.logException(TAG, "Exception while deleting photo ", e);
                    }
                    return;
                }
                // "UPDATE" from the photo viewer reopens the gallery or camera choice so the photo
                // can be replaced.
                if ("UPDATE".equals(returnValue)) this.showAttachOptionsDialog();
            }
        } else if (resultIntent != null && requestCode == 201) {
            AppLogger.logDebug(TAG, "Result from Storage framework " + resultIntent);
            if (resultIntent.getData() != null) {
                final Uri selectedFileUri = resultIntent.getData();
                // Copies the picked document into the generated PDF name. After 2000 ms it opens
                // that file with a viewer app through the FileProvider; a failed copy is reported
                // and opens nothing.
                runOnUiThread(() -> {
                    try {
                        MeasurementUtil.copyUriToFile(selectedFileUri, this.pdfFileName);
                    } catch (IOException ioe) {
                        AppLogger.logError(TAG, "Unable to download file");
                        showFailureDialog(getString(com.synefen.smartmeasure.R.string.save_failed_other));
                        return;
                    }
                    // Runs 2000 ms after the copy has finished on the UI thread. Any exception
                    // while building the view intent is only logged.
                    uiHandler.postDelayed(() -> {
                        try {
                            File downloadedFile = new File(getFilesDir() + "/" + this.pdfFileName);
                            // The authority is the package name plus ".smfileprovider". It must
                            // match the FileProvider declared for the app, or getUriForFile throws
                            // and the error is only logged.
                            Uri contentUri = FileProvider.getUriForFile(MeasurementDetailActivity.this, getApplicationContext().getPackageName() + ".smfileprovider", downloadedFile);
                            Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                            // The read grant lets the external viewer open the content URI without
                            // any storage permission.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The extension comes from the URI text, so the ".pdf" name chosen in
                            // showShareDialog gives the MIME type registered for pdf.
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(contentUri.toString());
                            intent.setDataAndType(contentUri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension));
                            try {
                                startActivity(intent);
                            } catch (Exception e2) {
                                showFailureDialog(getString(com.synefen.smartmeasure.R.string.file_view_app_error));
                            }
                        } catch (Exception e) {
                            AppLogger.logError(TAG, "activity not found for pdf create output");
                        }
                    }, 2000L);
                });
            }
        } else if (requestCode == 1) {
            Cursor returnCursor = null;
            try {
                // The first column of the first row is used as a file name inside the files
                // directory. The image is copied under a random UUID name before the update is
                // posted. Any failure, including an empty cursor, is only logged and sends no
                // image update.
                returnCursor = getContentResolver().query(cameraImageUri, null, null, null, null);
                returnCursor.moveToFirst();
                String imagePath = new File(getFilesDir(), returnCursor.getString(0)).getAbsolutePath();
                File newFile = MeasurementUtil.copyImageToAppDir(imagePath, UUID.randomUUID().toString());
                this.onImageUpdated(newFile.getName());
            } catch (Exception e) {
                AppLogger.logException(TAG, "Exception while processing camera", e);
            } finally {
                if (returnCursor != null) {
                    returnCursor.close();
                }
            }
        } else if (requestCode == 2) {
            // A missing result or data returns silently, before the result code is looked at. A
            // result code other than OK with data shows the invalid-gallery toast.
            if (resultIntent == null || resultIntent.getData() == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, com.synefen.smartmeasure.R.string.invalid_gallery_error_msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // A second pick while an import is running is ignored.
            if (importTask == null) {
                importTask = new ImportImageTask();
                importTask.execute(new Uri[]{resultIntent.getData()});
                showProgress();
            }
        } else if (requestCode == 268) {
            if (resultCode == Activity.RESULT_OK) {
                return;
            }
        } else if (requestCode == 903) {
            AppLogger.logDebug(TAG, "from Tool List Activity");
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // The camera case requires exactly one permission and one result. Any other shape
                // counts as declined.
                if (permissions.length != 1 || grantResults.length != 1) {
                    showFailureDialog(getString(com.synefen.smartmeasure.R.string.camera_permission_declined));
                } else if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    showFailureDialog(getString(com.synefen.smartmeasure.R.string.camera_permission_declined));
                } else {
                    this.openCamera();
                }
                break;
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareDialog();
                } else {
                    this.showFailureDialog(getString(com.synefen.smartmeasure.R.string.external_storage_write_error));
                }
                break;
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!AnalyticsInitializer.getInstance().isInBackground()) {
                        this.startBleScan();
                    }
                } else {
                    this.showAccessIssueDialog(getString(com.synefen.smartmeasure.R.string.manual_measurement_msg));
                }
                break;
        }
        switch (requestCode) {
            case 2:
                if (permissions.length != 1 || grantResults.length != 1) {
                    showFailureDialog(getString(com.synefen.smartmeasure.R.string.sm_photomarkup_storage_declined));
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showFailureDialog(getString(com.synefen.smartmeasure.R.string.sm_photomarkup_storage_declined));
                } else {
                    this.openGallery();
                }
                break;
        }
    }

    /**
     * Posts SendImageUpdateRunnable 1000 ms later on uiHandler. If posting throws, for example
     * with no handler, the error is logged and no update is sent.
     */
    public final void onImageUpdated(final String imageName) {
        try {
            this.uiHandler.postDelayed(new SendImageUpdateRunnable(this, imageName), 1000l);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Exception send image update");
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == com.synefen.smartmeasure.R.id.more_options) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Measure");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings", bundle);


            if (fileModel.itemId == null || (fileModel.measurementDetails != null && fileModel.measurementDetails.isEmpty())) {
                onMeasureChosen((MeasurementDetail) null);
                return;
            }

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(optionsDialogTag);
            if (fragment != null) {
                try {
                    ((ListDialogFragment) fragment).dismissAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            // EDIT is offered only in view mode and is placed first. The selection index is read
            // from this same list, so adapter and listener agree on positions.
            final ArrayList<ListDialogFragmentModel> arrayList = new ArrayList<>();
            if (editMode == 0) {
                arrayList.add(new ListDialogFragmentModel("EDIT", getString( com.synefen.smartmeasure.R.string.edit_option_label), 0, false));
            }


            arrayList.addAll(fileOptionsList);
            moreOptionsAdapter = new ListPopupAdapter(arrayList);
            ListDialogFragment listDialogFragment = ListDialogFragment.newInstanceForProject(fileModel.itemName, moreOptionsAdapter, new ListDialogListener() {
                public final void onItemSelected(int i, AllProjectModel allProjectModel) {
                    ListDialogFragmentModel item = arrayList.get(i);
                    AppLogger.logDebug(MeasurementDetailActivity.TAG, "onItemClick ");
                    Bundle bundle = new Bundle();
                    if (item != null) {
                        AppLogger.logDebug(TAG, "onItemClick " + item.listId);
                        // EDIT does not return, but the checks that follow compare other ids and
                        // none of them matches.
                        if ("EDIT".equalsIgnoreCase(item.listId)) {
                            bundle.putString("screen_name", "Measure");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Edit", bundle);
                            // Edit mode on this screen: a tapped measurement offers rename, update and delete.
                            MeasurementDetailActivity.this.setEditMode(1);
                        }
                        if ("RENAME".equalsIgnoreCase(item.listId)) {
                            bundle.putString("screen_name", "Measure");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Rename", bundle);
                            MeasurementDetailActivity bleMeasurementDetailActivity = MeasurementDetailActivity.this;
                            bleMeasurementDetailActivity.showFileRenameDialog(bleMeasurementDetailActivity.fileModel, MeasurementDetailActivity.this.getString(com.synefen.smartmeasure.R.string.new_file_name_label));
                            return;
                        }
                        if ("SHARE".equalsIgnoreCase(item.listId)) {
                            bundle.putString("screen_name", "Measure");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Share", bundle);

                            // Without the write-storage permission, the request uses code 122, and
                            // onRequestPermissionsResult opens the share dialog once it is
                            // granted.
                            if (ContextCompat.checkSelfPermission(MeasurementDetailActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                                MeasurementDetailActivity.this.showShareDialog();
                                return;
                            } else {
                                ActivityCompat.requestPermissions(MeasurementDetailActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 122);
                                return;
                            }
                        }
                        if ("MOVE".equalsIgnoreCase(item.listId)) {
                            bundle.putString("screen_name", "Measure");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Move", bundle);
                            // Passes the model from the dialog in a one-element list to the folder
                            // picker with code 268. That result is not acted on here.
                            ArrayList<AllProjectModel> arrayList = new ArrayList<>();
                            arrayList.add(allProjectModel);
                            Intent intent2 = new Intent(MeasurementDetailActivity.this, FolderSelectActivity.class);
                            intent2.putExtra("object", arrayList);
                            intent2.putExtra("check_if_selected", false);
                            MeasurementDetailActivity.this.startActivityForResult(intent2, 268);
                        } else if ("DELETE".equalsIgnoreCase(item.listId)) {
                            bundle.putString("screen_name", "Measure");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Delete", bundle);

                            MeasurementDetailActivity.this.showDeleteFileDialog(MeasurementDetailActivity.this.fileModel);
                        }
                    }
                }

                public final void onCancel() {
                }
            }, fileModel, getString(com.synefen.smartmeasure.R.string.cancel));
            listDialogFragment.show(getSupportFragmentManager(), optionsDialogTag);
        } else if (i == com.synefen.smartmeasure.R.id.image_type_id ||
                i == com.synefen.smartmeasure.R.id.image_container ||
                i == com.synefen.smartmeasure.R.id.floorplan_image_view) {
            if (fileModel.itemId == null || fileModel.itemId.isEmpty()) {
                onMeasureChosen((MeasurementDetail) null);
                return;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(cntrOptionsDialogTag);
                if (fragment != null) {
                    try {
                        ((ListDialogFragment) fragment).dismissAllowingStateLoss();
                    } catch (Exception e) {
                    }
                }
                photoOptionsList = new ArrayList<>();
                // With a photo, the options are replace, delete and view. Without one, only add is
                // offered. Every option checks the attachment again before acting.
                if (fileModel.imageAttachmentName != null) {
                    photoOptionsList.add(new ListDialogFragmentModel("REPLACE_PHOTO", getString(com.synefen.smartmeasure.R.string.update_photo_option), com.synefen.smartmeasure.R.drawable.icon_upload, false));
                    photoOptionsList.add(new ListDialogFragmentModel("DELETE_PHOTO", getString(com.synefen.smartmeasure.R.string.delete_photo_option_label), com.synefen.smartmeasure.R.drawable.icon_delete, false));
                    photoOptionsList.add(new ListDialogFragmentModel("EXPAND", getString(com.synefen.smartmeasure.R.string.view_option_label), 0, false));
                } else {
                    photoOptionsList.add(new ListDialogFragmentModel("ADD_PHOTO", getString(com.synefen.smartmeasure.R.string.add_photo_option_label), com.synefen.smartmeasure.R.drawable.icon_upload, false));
                }
                photoOptionsAdapter = new ListPopupAdapter(photoOptionsList);
                    ListDialogFragment.newInstanceForProject(getString(com.synefen.smartmeasure.R.string.attach_a_photo_label), photoOptionsAdapter, new ListDialogListener() {
                        public final void onItemSelected(int i, AllProjectModel allProjectModel) {
                            ListDialogFragmentModel item = MeasurementDetailActivity.this.photoOptionsList.get(i);
                            AppLogger.logDebug(MeasurementDetailActivity.TAG, "onItemClick " + i + ", " + item.listId);
                            if (item != null ) {
                                if ("EXPAND".equalsIgnoreCase(item.listId)) {
                                    if (allProjectModel.imageAttachmentName != null) {
                                        Intent intent = new Intent(MeasurementDetailActivity.this, ViewFullScreenImageActivity.class);
                                        // The viewer gets the file id as an int, so itemId must be
                                        // numeric here. Its result comes back under
                                        // deletePhotoRequestCode.
                                        intent.putExtra("_id", Integer.parseInt(allProjectModel.itemId));
                                        intent.putExtra("type", allProjectModel.itemType);
                                        intent.putExtra("object", allProjectModel);
                                        intent.putExtra("PHOTO_TYPE","PHOTO");
                                        MeasurementDetailActivity.this.startActivityForResult(intent, deletePhotoRequestCode);
                                    }
                                } else if ("REPLACE_PHOTO".equalsIgnoreCase(item.listId)) {
                                    if (allProjectModel.imageAttachmentName != null) {
                                        MeasurementDetailActivity.this.showAttachOptionsDialog();
                                    }

                                } else {
                                    if ("DELETE_PHOTO".equalsIgnoreCase(item.listId)) {
                                        if (allProjectModel.imageAttachmentName != null) {
                                            MeasurementDetailActivity.this.showDeletePhotoConfirm();
                                        }

                                    } else if ("ADD_PHOTO".equalsIgnoreCase(item.listId)) {
                                        AppLogger.logDebug(TAG, "ADD_PHOTO1");
                                        if (allProjectModel.imageAttachmentName == null || allProjectModel.imageAttachmentName.isEmpty()) {
                                            AppLogger.logDebug(TAG, "ADD_PHOTO2");
                                            MeasurementDetailActivity.this.showAttachOptionsDialog();
                                        }
                                    }
                                }
                            }
                        }
                        public final void onCancel() {}
                    }, fileModel, getString(com.synefen.smartmeasure.R.string.cancel)).show(getSupportFragmentManager(), cntrOptionsDialogTag);
        }
    }

    /**
     * Type 0 dialog with only a positive button. Used for unsupported BLE and for a refused
     * location permission.
     */
    private void showAccessIssueDialog(String str) {
        BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(0);
        dialogFragment.setupListener = new SorryDialogTextBinder(this, dialogFragment, str);
        dialogFragment.positiveClickListener = new ProceedActionClickListener(dialogFragment);
        try {
            dialogFragment.show(getSupportFragmentManager(), "BleAccessIssueDialog");
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "delete dialog exception");
        }
    }

    public static final void dismissAccessDialog(BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Does nothing without a model or while a rename dialog with this tag is showing. validate
     * logs the cancel event and returns true. save logs, rejects a missing field or an empty name,
     * and sends a field-by-field copy, so fileModel itself is not changed here.
     */
    protected final void showFileRenameDialog(AllProjectModel fileModel, String titleStr) {
        AppLogger.logDebug(TAG, "showFileRename");
        if (fileModel != null && !this.hasFragment(renameFileDialogTag)) {
            AddItemDialog.newInstance(getString(com.synefen.smartmeasure.R.string.rename_file_label), titleStr, fileModel.itemName, fileModel, new ProjectSaveCallback() {
                @Override
                public final boolean validate(View view) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("screen_name", "Measure");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Renm_Cncl", bundle1);
                    return true;
                }

                @Override
                public final boolean save(View view, Activity activity, AllProjectModel holder) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("screen_name", "Measure");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Rename_Sav", bundle1);

                    nameInput = (EditText) view.findViewById(com.synefen.smartmeasure.R.id.edit_group_name_id);
                    if (nameInput == null) {
                        return false;
                    }
                    String value = nameInput.getText().toString();
                    if (value == null || value.isEmpty()) {
                        return false;
                    }
                    AllProjectModel itemHolder = new AllProjectModel();
                    itemHolder.itemId = holder.itemId;
                    itemHolder.itemName = holder.itemName;
                    itemHolder.itemType = holder.itemType;
                    itemHolder.projectId = holder.projectId;
                    itemHolder.projectName= holder.projectName;
                    itemHolder.imageAttachmentName = holder.imageAttachmentName;
                    itemHolder.imageName = holder.imageName;
                    itemHolder.isSelected = holder.isSelected;
                    itemHolder.measure = holder.measure;
                    // The copy shares the same details list object, since only the reference is
                    // assigned.
                    itemHolder.measurementDetails = holder.measurementDetails;
                    itemHolder.measureMeta= holder.measureMeta;
                    // Without an itemId the entered name goes into projectName and is passed to
                    // sendItemGroupInfo. Otherwise it replaces itemName and goes to
                    // sendItemInfo.
                    if (holder.itemId == null) {
                        itemHolder.projectName = value;
                        MeasurementUtil.sendItemGroupInfo(requestHelper, itemHolder);
                    } else {
                        itemHolder.itemName = value;
                        MeasurementUtil.sendItemInfo(requestHelper, itemHolder);
                    }
                    return true;
                }
            }).show(getSupportFragmentManager(), renameFileDialogTag);
        }
    }

    public static final void dismissRenameDialog(BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Does nothing without a model or while a share dialog is showing. It reuses
     * moreOptionsAdapter, replacing its models with SAVE and MAIL right before showing, so the
     * adapter must already exist from the options dialog.
     */
    final void showShareDialog() {
        if (this.fileModel == null || this.hasFragment(saveDialogTag)) {
            return;
        }
        final ArrayList<ListDialogFragmentModel> arrayList = new ArrayList<>();
        arrayList.add(new ListDialogFragmentModel("SAVE", MeasurementUtil.toTitleCase(getString(com.synefen.smartmeasure.R.string.save_label).toLowerCase(Locale.getDefault())), 0, false));
        arrayList.add(new ListDialogFragmentModel("MAIL", getResources().getString(com.synefen.smartmeasure.R.string.mail_image_label), 0, false));
        ListDialogFragment shareDialog = ListDialogFragment.newInstanceForProject(getString(com.synefen.smartmeasure.R.string.share_option_label), moreOptionsAdapter, new ListDialogListener() {
            public final void onItemSelected(int i, AllProjectModel allProjectModel) {
                ListDialogFragmentModel dialogFragmentModel = arrayList.get(i);
                if (dialogFragmentModel == null) {
                    AppLogger.logError("BaseFragment", "NO ITEM CLICKED ");
                    return;
                }
                AppLogger.logDebug(MeasurementDetailActivity.TAG, "ITEM CLICKED " + dialogFragmentModel.listId);
                String str = dialogFragmentModel.listId;
                try {
                    AppLogger.logDebug(MeasurementDetailActivity.TAG, "onShare " + str);
                    if ("SAVE".equalsIgnoreCase(str)) {
                        // A UUID string is 36 characters, so each share writes a new file named
                        // with it plus ".pdf". The PDF is written asynchronously, and the outcome
                        // reaches handleMessage case 201.
                        MeasurementDetailActivity.this.pdfFileName = UUID.randomUUID().toString() + ".pdf";
                            MeasurementUtil.writePlanPdfAsync(MeasurementDetailActivity.this.uiHandler,
                                    MeasurementDetailActivity.this.getFilesDir() + "/" + MeasurementDetailActivity.this.pdfFileName, 0, MeasurementDetailActivity.this.fileModel);
                        AppLogger.logDebug(MeasurementDetailActivity.TAG, "PDF triggered successfully!");
                    }
                    else if ("MAIL".equalsIgnoreCase(str)) {
                        MeasurementDetailActivity.this.pdfFileName = UUID.randomUUID().toString() + ".pdf";
                            MeasurementUtil.writePlanPdfAsync(MeasurementDetailActivity.this.uiHandler,
                                    MeasurementDetailActivity.this.getFilesDir() + "/" + MeasurementDetailActivity.this.pdfFileName, 1, MeasurementDetailActivity.this.fileModel);
                        AppLogger.logDebug(MeasurementDetailActivity.TAG, "PDF triggered successfully!");
                    }
                } catch (Exception e) {
                    // On failure the name is reset to null, so a later storage result cannot open
                    // the stale file name.
                    MeasurementDetailActivity.this.pdfFileName = null;
                    AppLogger.logException(MeasurementDetailActivity.TAG, "onShare exception ", e);
                }
            }
            public final void onCancel() {}
        }, fileModel, getString(com.synefen.smartmeasure.R.string.cancel));
        moreOptionsAdapter.setModels(arrayList);
        shareDialog.show(getSupportFragmentManager(), saveDialogTag);
    }

    @Override
    protected final boolean hasFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * With the read permission the image picker opens at once. Otherwise request code 2 asks for
     * it, and onRequestPermissionsResult reopens the gallery when it is granted.
     */
    public final void openGallery() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            MeasurementUtil.openImagePicker(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 2);
        }
    }

    /**
     * Without the camera permission it shows a rationale dialog or asks directly with code 100,
     * then returns. The capture happens only after the permission result calls this again. The
     * output file name is "tmp_avatar_" plus the current milliseconds plus ".jpg", and its URI is
     * kept for onActivityResult code 1.
     */
    final void openCamera() {
        boolean granted;
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA")
                == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                PhotoMarkupUpldActivity.PermissionRationaleDialog.newInstance(new String[]{
                        Manifest.permission.CAMERA}, 100)
                        .show(getSupportFragmentManager(), "fragment_dialog");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        100);
            }
            granted = false;
        }
        if (!granted) {
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File tempFile = new File(getFilesDir(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".smfileprovider", tempFile);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(capture, 1);
        } catch (Exception e) {
            AppLogger.logException(TAG, "default camera open dialog error", e);
        }
    }

    /**
     * Collapses the sheet and then hides it, its cancel button and its scan text. Each view is
     * null-checked, so this also works before onResume has bound them, and exceptions are
     * swallowed.
     */
    public final void collapseBleSheet() {
        if (bottomSheetBehavior != null) {
            try {
                AppLogger.logDebug(TAG, "Ble bottomsheet collapsing");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } catch (Exception e) {

            }
        }
        try {
            if (bottomSheetView != null) {
                bottomSheetView.setVisibility(View.GONE);
            }
            if (bottomSheetCancelButton != null) {
                bottomSheetCancelButton.setVisibility(View.GONE);
            }
            if (bottomSheetScanText != null) {
                this.bottomSheetScanText.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the Bluetooth-enable dialog. It uses the same tag as the location-permission dialog,
     * so both register under one fragment name.
     */
    private synchronized void showLocationSettingsDialog() {
        if (this == null) {
            return;
        }
        if (getFragmentManager() == null) {
            return;
        }
        BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(1);
        dialogFragment.setupListener = new EnableBluetoothTextBinder(this, dialogFragment);
        dialogFragment.positiveClickListener = new RequestBluetoothEnableClickListener(this, dialogFragment);
        dialogFragment.negativeClickListener = new PairingDialogClickListener(dialogFragment);
        try {
            dialogFragment.show(getSupportFragmentManager(), "BleLocationSettingsRequestDialog");
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "delete dialog exception");
        }
    }

    public static final void dismissLocationDialog(BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * type is passed on to the positive listener: 0 when location services are off and 1 when the
     * permission is missing, as chosen in startBleScan.
     */
    private synchronized void showLocationPermissionDialog(final int type) {
        if (this == null) {
            return;
        }
        if (getFragmentManager() == null) {
            return;
        }
        BottomAlertDialogFragment fragment = BottomAlertDialogFragment.newInstance(1);
        fragment.setupListener = new EnableLocationTextBinder(this, fragment);
        fragment.positiveClickListener = new LocationPermissionClickListener(this, type,
                fragment);
        fragment.negativeClickListener = new ShowProjectsClickListener(fragment);
        try {
            fragment.show(getSupportFragmentManager(), "BleLocationSettingsRequestDialog");
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "delete dialog exception");
        }
    }

    public static final void dismissPermissionDialog(BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces any open attach dialog, then offers gallery or camera. Errors from either one are
     * logged instead of propagated.
     */
    void showAttachOptionsDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(attachOptionsDialogTag);
        if (fragment != null) {
            try {
                ((ListDialogFragment) fragment).dismissAllowingStateLoss();
            } catch (Exception e) {
            }
        }
        final ArrayList<ListDialogFragmentModel> attachOptions = new ArrayList<>();
        attachOptions.add(new ListDialogFragmentModel("GALLERY", getResources().getString(com.synefen.smartmeasure.R.string.photo_attach_gallery_label), 0, false));
        attachOptions.add(new ListDialogFragmentModel("CAMERA", getResources().getString(com.synefen.smartmeasure.R.string.photo_attach_camera_label), 0, false));
        ListPopupAdapter attachAdapter = new ListPopupAdapter(attachOptions);
        ListDialogFragment attachDialog = ListDialogFragment.newInstanceForProject(getString(com.synefen.smartmeasure.R.string.file_options), attachAdapter, new ListDialogListener() {
            public final void onItemSelected(int i, AllProjectModel allProjectModel) {
                ListDialogFragmentModel item = attachOptions.get(i);
                if (item == null) {
                    AppLogger.logError("BaseFragment", "NO ITEM CLICKED ");
                    return;
                }
                String listId = item.listId;
                if ("GALLERY".equalsIgnoreCase(listId)) {
                    try {
                        MeasurementDetailActivity.this.openGallery();
                    } catch (Exception e) {
                        AppLogger.logError(TAG, "gallery error");
                    }
                    return;
                }
                if ("CAMERA".equalsIgnoreCase(listId)) {
                    try {
                        MeasurementDetailActivity.this.openCamera();
                    } catch (Exception e) {
                        AppLogger.logException(TAG, "camera error", e);
                    }
                }
            }

            public final void onCancel() {}
        }, fileModel, getString(com.synefen.smartmeasure.R.string.cancel));
        attachAdapter.setModels(attachOptions);
        attachDialog.show(getSupportFragmentManager(), attachOptionsDialogTag);
    }

    /**
     * Shares the delete-file tag, so it is not shown while a file-delete dialog is open, and the
     * reverse.
     */
    void showDeletePhotoConfirm() {
        if (!this.hasFragment(deleteFileDialogTag)) {
            BottomAlertDialogFragment dialogFragment = BottomAlertDialogFragment.newInstance(1);
            dialogFragment.setupListener = new DeleteConfirmTextBinder(this, dialogFragment);
            dialogFragment.positiveClickListener = new ImageDeleteClickListener(this, dialogFragment);
            dialogFragment.negativeClickListener = new DeletePhotoCancelListener(dialogFragment);
            try {
                dialogFragment.show(getSupportFragmentManager(), deleteFileDialogTag);
            } catch (Exception e) {
                AppLogger.logDebug(TAG, "delete dialog exception");
            }
        }
    }

    /**
     * Copies a picked gallery image into app storage off the main thread. onPostExecute runs on
     * the main thread, posts the image update for a copied file or shows a toast when the copy
     * failed, and always dismisses the progress indicator.
     */
    public final class ImportImageTask extends AsyncTask {
        ImportImageTask() {
        }

        protected final Object doInBackground(Object[] params) {
            return copyUriToFile((Uri[]) params);
        }

        protected final void onPreExecute() {
            MeasurementDetailActivity.this.showProgress();
        }

        protected final void onPostExecute(Object returnVal) {
            File fileReceived = (File) returnVal;
            if (MeasurementDetailActivity.this.measureTitleView != null) {
                // The task reference is cleared only when the views exist, so a finished task no
                // longer blocks the next import.
                MeasurementDetailActivity.this.importTask = null;
                try {
                    if (fileReceived == null) {
                        Toast.makeText(MeasurementDetailActivity.this, com.synefen.smartmeasure.R.string.invalid_gallery_error_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        MeasurementDetailActivity.this.importedFile = fileReceived;
                        MeasurementDetailActivity.this.onImageUpdated(MeasurementDetailActivity.this.importedFile.getName());
                    }
                } catch (Exception e) {
                    AppLogger.logException(MeasurementDetailActivity.TAG, "gallery image task exception");
                } finally {
                    MeasurementDetailActivity.this.dismissProgress();
                }
            }
        }

        /**
         * Uses only the first URI and a random UUID as the target name. Any exception yields null,
         * which onPostExecute reports as an invalid gallery image.
         */
        private File copyUriToFile(Uri... uriArr) {
            Uri uri = uriArr[0];
            UUID randomUUID = UUID.randomUUID();
            try {
                return MeasurementUtil.getFileFromUri(uri, MeasurementDetailActivity.this, randomUUID.toString());
            } catch (Exception e) {
            }
            return null;
        }
    }


}
