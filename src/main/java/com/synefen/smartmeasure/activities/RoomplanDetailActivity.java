/*
 * Shows one room plan, taken from the project model in the launch Intent's "object" extra, and
 * hosts FloorPlanDetailTabFragment to display it. Loads, updates and deletes go out as numbered
 * requests through a ValueWrapper, and their replies come back to handleMessage. That Intent extra
 * is the shared state: most methods read the model, change it and put it back, then refresh the
 * fragment so it sees the new values. A photo taken with the camera or picked from the gallery is
 * copied into app storage, and its name is saved through sendImageUpdate and updateAll. Sharing
 * starts writePlanPdfAsync with this activity's handler, and handleMessage case 201 then saves,
 * mails or texts the resulting file.
 */
package com.synefen.smartmeasure.activities;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.BottomsheetModel;
import com.synefen.smartmeasure.domain.FloorPlanInfo;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.AddItemDialog;
import unnamed.BottomAlertDialogFragment;
import unnamed.FloorPlanDetailTabFragment;
import unnamed.FontCache;
import unnamed.ListDialogFragment;
import unnamed.ListDialogListener;
import unnamed.ListPopupAdapter;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.OnTooltipOkListener;
import unnamed.TooltipDialogFragment;
import unnamed.UserSession;
import unnamed.ValueWrapper;

/**
 * The activity is its own Handler.Callback, so messages sent to the handler built in onCreate run
 * handleMessage on the main thread.
 */
public class RoomplanDetailActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private static final String TAG = "BleProjectsDetailActivity";

    /**
     * Created once in onCreate and linked to handler there. It is package-visible so that
     * DeleteConfirmListener can check it exists before starting a delete.
     */
    ValueWrapper projectManager;

    /**
     * Built with this activity as callback, so messages sent to it are dispatched to
     * handleMessage. It also delays UI steps through postDelayed.
     */
    protected Handler handler;

    /**
     * Set from the model's itemName in onCreate; used as the subject text of the mail and SMS
     * shares in handleMessage case 201.
     */
    private String roomPlanName;

    /**
     * onCreate fills the share, edit, attach and photo option lists once, while groupOptions and
     * moveOptions are cleared and rebuilt on each 214 reply.
     */
    private List<BottomsheetModel> shareOptions = new ArrayList<>();
    private List<BottomsheetModel> editOptions = new ArrayList<>();
    private List<BottomsheetModel> groupOptions = new ArrayList<>();
    public final List<BottomsheetModel> attachOptions = new ArrayList<>();
    private List<BottomsheetModel> photoOptions = new ArrayList<>();
    private List<BottomsheetModel> moveOptions = new ArrayList<>();
    private List<BottomsheetModel> menuOptions = new ArrayList<>();

    /**
     * handleMessage case 211 shows a name error on this field, or dismisses renameDialog, only
     * while both this and renameDialog are non-null.
     */
    private EditText nameEditText;
    AddItemDialog renameDialog = null;
    private String pendingName = "";

    private boolean paused = false;

    /**
     * Milliseconds timestamp, refreshed in onCreate and whenever a 215 or 218 reply updates the
     * model.
     */
    private long lastUpdateTime = 0;

    /**
     * Size of the group list in the last 214 reply; when it is 0, the add-existing and
     * move-to-existing options are left out.
     */
    private int groupCount = 0;

    /**
     * Read from saved state or the EDIT_MODE launch extra, defaulting to 0; the edit tooltip in
     * onResume is shown only while it is 0.
     */
    private int editMode = 0;
    /**
     * Random UUID name of the PDF being generated, relative to getFilesDir(). It is set just
     * before writePlanPdfAsync starts and read later by handleMessage case 201 and
     * onActivityResult case 201 to copy, mail or open the file.
     */
    String pdfFileName;


    /**
     * Non-null while a gallery copy runs; onActivityResult case 2 ignores new picks until
     * onPostExecute clears it, so at most one copy runs at a time.
     */
    private GalleryImageTask galleryImageTask;

    private File selectedImageFile;

    /**
     * FileProvider URI given to the camera as EXTRA_OUTPUT. It is saved in onSaveInstanceState so
     * the request-1 result can still find the photo after the activity is recreated.
     */
    private Uri cameraImageUri;

    /**
     * Records whether the edit tooltip has been acknowledged, so onResume stops showing it.
     */
    private UserSession tipPreferences;

    /**
     * Besides showing the title, GalleryImageTask.onPostExecute returns early while this is still
     * null.
     */
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_detail);

        // On recreation, the saved id, type and model are written back into the Intent, so the
        // rest of the activity can keep reading them from getIntent() alone.
        if (savedInstanceState != null) {
            int id = savedInstanceState.getInt("_id");
            int type = savedInstanceState.getInt("type");
            AllProjectModel project = (AllProjectModel) savedInstanceState.getSerializable("object");
            getIntent().putExtra("object", project);
            getIntent().putExtra("_id", id);
            getIntent().putExtra("type", type);
            editMode = savedInstanceState.getInt("EDIT_MODE", 0);
            // Restores the camera target URI so the request-1 result in onActivityResult can query
            // the photo.
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        } else {
            editMode = getIntent().getIntExtra("EDIT_MODE", 0);
        }

        if (getIntent() == null) {
            finish();
        }
        // Only type 1 is set up below; a missing type (-1) or any other value leads to finish().
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tipPreferences = new UserSession(getApplicationContext());

        // The model is required: without it the activity logs, calls finish() and returns before
        // any view or request is set up.
        final AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
        if (project == null) {
            AppLogger.warn(TAG, "NO ref object...exiting");
            finish();
            return;
        }

        // projectManager and handler are created only when missing; setHandler gives the manager
        // the Handler whose callback is this activity.
        if (projectManager == null) {
            projectManager = new ValueWrapper(null);
            if (handler == null) {
                handler = new Handler(this);
            }
            projectManager.setHandler(handler);
        }

        toolbarTitle = findViewById(R.id.toolbar_title);
        // The plan name from the model is shown title-cased in the OpenSans regular font.
        toolbarTitle.setText(MeasurementUtil.toTitleCase(project.itemName));
        toolbarTitle.setTypeface(FontCache.getOpenSansRegular());


        if (type == 1) {
            if (project == null) {
                finish();
            }
            shareOptions.add(new BottomsheetModel("MAIL", R.drawable.ic_local_post_office_black_24dp,
                    getString(R.string.fp_more_option_mail)));
            shareOptions.add(new BottomsheetModel("DOWNLOAD", R.drawable.ic_file_download_black_24dp,
                    getString(R.string.fp_more_option_download)));

            editOptions.add(new BottomsheetModel("EDIT", R.drawable.ic_mode_edit_black_24dp,
                    getString(R.string.update_room_plan)));
            editOptions.add(new BottomsheetModel("PHOTO_VIEW", 0,
                    getString(R.string.photo_view)));
            roomPlanName = project.itemName;

            lastUpdateTime = new Date().getTime();
            boolean isNew = getIntent().getBooleanExtra("IS_NEW", false);
            AppLogger.debug(TAG, " is new fp " + isNew + " , " + project.itemId);
            // A newly created plan asks for request 218 after 500 ms. new Integer(itemId) parses
            // the string id, so a non-numeric id throws NumberFormatException inside the posted
            // runnable.
            if (isNew) {
                handler.postDelayed(() -> projectManager.sendRequest(218, new Integer(project.itemId)), 500);
            }
        } else {
            finish();
        }


        // The detail fragment is added only on first creation, because after recreation the
        // FragmentManager restores it. It is also put on the back stack, which is why
        // onBackPressed finishes the activity when one entry is left.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, FloorPlanDetailTabFragment.newInstance(), "project_roomplan")
                    .addToBackStack("project_roomplan")
                    .commit();
        }


        // Attach and photo options are built for every type, after the type check above.
        attachOptions.add(new BottomsheetModel("GALLERY", R.drawable.ic_apps_black_24dp,
                getString(R.string.photo_attach_gallery_label)));
        attachOptions.add(new BottomsheetModel("CAMERA", R.drawable.ic_local_see_black_24dp,
                getString(R.string.photo_attach_camera_label)));

        photoOptions.add(new BottomsheetModel("UPLOAD", R.drawable.ic_local_see_black_24dp,
                getString(R.string.photo_update_option_label)));
        photoOptions.add(new BottomsheetModel("REMOVE", R.drawable.ic_delete_forever_black_24dp,
                getString(R.string.photo_delete_option_label)));

        // Resolves the plan's group: an empty or null projectId clears the group fields locally,
        // while any other id sends request 215.
        if (project != null) {
            requestGroup(project.projectId);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Copies the Intent's id, type and model plus editMode and cameraImageUri into the bundle,
        // so onCreate can rebuild the same Intent state after recreation.
        int type = getIntent().getIntExtra("type", -1);
        int id = getIntent().getIntExtra("_id", -1);
        AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
        savedInstanceState.putInt("_id", id);
        savedInstanceState.putInt("type", type);
        savedInstanceState.putSerializable("object", project);
        savedInstanceState.putInt("EDIT_MODE", editMode);
        savedInstanceState.putParcelable("cameraImageUri", cameraImageUri);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns the model currently stored in the Intent, which other methods here replace after
     * each change.
     */
    public final AllProjectModel getProjectModel() {
        return (AllProjectModel) getIntent().getSerializableExtra("object");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for request 218 for item type 1, so the model and fragment are reloaded
        // every time the activity comes back to the foreground.
        AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
        if (project != null && project.itemType == 1) {
            projectManager.sendRequest(218, new Integer(project.itemId));
        }

        paused = false;
        // The tooltip appears on every resume in view mode (editMode 0) until its OK button calls
        // markEditTipShown.
        if (editMode == 0 && !tipPreferences.isEditTipShown()) {
            TooltipDialogFragment.newInstance(getString(R.string.edit_file_tip_title),
                    getString(R.string.edit_file_tip), R.layout.tooltip_edit_file_layout,
                    new OnTooltipOkListener() {
                        @Override
                        public void onOk() {
                            tipPreferences.markEditTipShown();
                        }
                    })
                    .show(getSupportFragmentManager(), "tooltip_dialog");
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        AppLogger.debug(TAG, "onBackPressed");
        // With only the detail fragment left on the back stack, a normal back press would pop it
        // and leave an empty container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // No menu resource is inflated; returning true still allows the options menu, which stays
        // empty.
        final MenuInflater menuInflater = getMenuInflater();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setToolbarTitle(String title) {
        // A null title leaves the current text unchanged.
        if (title != null) {
            toolbarTitle.setText(title);
        }
    }


    /**
     * refresh content
     */
    private void sendRefreshBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app for this
        // action get it.
        final Intent intent = new Intent("com.stanleymeasure.measure.refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Results 209 and 210 return a ProjectInfo in ARG_RETURN, and its group id is saved to
            // the plan through request 219; a missing Intent or group ends the method without a
            // change.
            case 209:
            case 210:
                if (resultCode == Activity.RESULT_OK) {


                    if (data == null) {
                        return;
                    }

                    final ProjectInfo group = (ProjectInfo) data
                            .getSerializableExtra("ARG_RETURN");

                    if (group == null) {
                        return;
                    }


                    updateFloorPlanGroup(group.getGroupId());
                }
                break;
            // A DELETE result removes the attachment and canvas image files from disk and then
            // sends request 26 with the numeric id; a non-null 26 reply in handleMessage closes
            // the activity.
            case 101: {
                if (resultCode == Activity.RESULT_OK) {
                    if ("DELETE".equals(data.getStringExtra("ARG_RETURN"))) {
                        int type = getIntent().getIntExtra("type", -1);
                        if (type != -1) {
                            AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
                            if (project != null) {
                                showProgress();
                                if (type == 1) {
                                    // Integer.parseInt throws NumberFormatException for a
                                    // non-numeric itemId, before any file is deleted.
                                    int id = Integer.parseInt(project.itemId);
                                    deleteImageFiles(project.imageAttachmentName);
                                    deleteImageFiles(project.imageName);
                                    projectManager.sendRequest(26, Integer.valueOf(id));
                                }
                            }
                        }
                    }
                }
                break;
            }
            // DELETE removes only the photo attachment through deleteRoomPlan. UPDATE reopens the
            // attach dialog after one second, re-checking that the model still exists when the
            // delay ends.
            case 102: {
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getStringExtra("ARG_RETURN");
                    if ("DELETE".equals(action)) {
                        deleteRoomPlan();
                    } else if ("UPDATE".equals(action)) {
                        AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
                        if (project != null && project.itemType == 1 && handler != null) {
                            handler.postDelayed(() -> {
                                if ((AllProjectModel) getIntent().getSerializableExtra("object") != null) {
                                    showAttachOptionsDialog();
                                }
                            }, 1000);
                        }
                    }
                }
                break;
            }
            // Result of the ACTION_CREATE_DOCUMENT picker started from handleMessage case 201. The
            // chosen URI and pdfFileName go to MeasurementUtil.copyUriToFile, and after two
            // seconds the PDF is offered to a viewer.
            case 201:
                if (data != null) {
                    AppLogger.debug(TAG, "Result from Storage framework " + data);
                    if (data.getData() == null) {
                        return;
                    }
                    final Uri selectedPdf = data.getData();
                    runOnUiThread(() -> {
                        try {
                            MeasurementUtil.copyUriToFile(selectedPdf, pdfFileName);
                        } catch (IOException e) {
                            AppLogger.warn(TAG, "Unable to download file");
                            showMessage(getString(R.string.save_failed_other));
                            return;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The URI comes from the app's .smfileprovider authority, and
                                    // FLAG_GRANT_READ_URI_PERMISSION lets the viewing app read it
                                    // without a file path.
                                    Uri pdfUriResp = FileProvider.getUriForFile(RoomplanDetailActivity.this,
                                            getApplicationContext().getPackageName() + ".smfileprovider",
                                            new File(getFilesDir() + "/" + pdfFileName));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, pdfUriResp);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The extension is taken from the URI string and mapped to a
                                    // MIME type, so a name ending in .pdf gives application/pdf.
                                    String mimeType = MimeTypeMap.getFileExtensionFromUrl(pdfUriResp.toString());
                                    intent.setDataAndType(pdfUriResp, MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType));
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        showMessage(getString(R.string.file_view_app_error));
                                    }
                                } catch (Exception e) {
                                    AppLogger.warn(TAG, "activity not found for pdf create output");
                                }
                            }
                        }, 2000);
                    });


                }
                break;
            // Camera result: queries the stored cameraImageUri and reads column 0 of the first row
            // as a file name inside getFilesDir(). That image is copied under a random UUID name,
            // and the copy's name is saved through sendImageUpdate.
            case 1:
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(cameraImageUri, null, null, null, null);
                    cursor.moveToFirst();
                    File output = new File(getFilesDir(), cursor.getString(0));
                    sendImageUpdate(MeasurementUtil.copyImageToAppDir(output.getAbsolutePath(),
                            UUID.randomUUID().toString()).getName());
                } catch (Exception e) {
                    AppLogger.error(TAG, "Exception while processing camera", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            // Gallery result: the copy runs in GalleryImageTask, off the main thread; a second
            // pick while a copy is running is dropped, and a non-OK result shows the
            // invalid-gallery toast.
            case 2:
                if (data == null || data.getData() == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (galleryImageTask == null) {
                        galleryImageTask = new GalleryImageTask();
                        galleryImageTask.execute(data.getData());
                        showProgress();
                    }
                } else {
                    Toast.makeText(this, R.string.invalid_gallery_error_msg, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }


    @Override
    public void onDestroy() {
        if (renameDialog != null) {
            renameDialog = null;
        }
        super.onDestroy();
    }


    /**
     * Request a group object
     */
    private void requestGroup(final String groupId) {
        AppLogger.debug(TAG, "Requesting group " + groupId);
        // A null or empty id means the plan has no group, so the model's group id and name are
        // cleared, stored and pushed to the fragment without a request; otherwise the 215 reply
        // fills in projectName.
        if (groupId == null || groupId.isEmpty()) {
            final AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
            project.projectId = null;
            project.projectName = null;
            getIntent().putExtra("object", project);
            updateProjectModel(project);
        } else {
            projectManager.sendRequest(215, groupId);
        }
    }


    /**
     * Get current fragment
     */
    private Fragment getCurrentFragment() {
        // Takes index count - 1 of getFragments(), treating that list as ordered like the back
        // stack; for example, one entry gives index 0. An empty back stack returns null.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment fragment = null;
        if (count > 0) {
            fragment = getSupportFragmentManager().getFragments().get(count - 1);
        }
        return fragment;
    }


    @Override
    public boolean handleMessage(final Message message) {
        AppLogger.debug(TAG, "handleMessage " + message.what);
        // Each reply first re-reads the model; if it is gone, other screens are told to refresh
        // and finish() is called. Cases 215, 218 and 219 check for a null model on their own.
        AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
        if (project == null) {
            sendRefreshBroadcast();
            finish();
        }
        if (getCurrentFragment() instanceof FloorPlanDetailTabFragment) {
            FloorPlanDetailTabFragment.noOp();
        }

        switch (message.what) {
            // Reply to the delete sent from onActivityResult case 101. A non-null result records
            // the update time, shows success, refreshes other screens and closes; a null result
            // only hides the progress.
            case 26:
                dismissProgress();
                if (message.obj != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    showSuccessDialog();
                    sendRefreshBroadcast();
                    finish();
                }
                break;
            // PDF result. arg1 selects the follow-up, matching the 0 and 1 that the share dialogs
            // pass to writePlanPdfAsync: 0 opens the save picker after 400 ms when obj is true, 1
            // mails the file, and 2 sends it by SMS.
            case 201:
                if (handler == null) {
                    return false;
                }
                dismissProgress();
                if (message.arg1 == 0) {
                    if ((boolean) message.obj) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The system picker suggests pdfFileName as the title, and its
                                    // result comes back to onActivityResult under the same code
                                    // 201.
                                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                            .addCategory(Intent.CATEGORY_OPENABLE)
                                            .setType("application/pdf")
                                            .putExtra(Intent.EXTRA_TITLE, pdfFileName);
                                    startActivityForResult(intent, 201);

                                } catch (Exception e) {
                                    AppLogger.error(TAG, "Issue while sending email", e);
                                }
                            }
                        }, 400);

                    }
                } else if (message.arg1 == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                copyFile(new File(getFilesDir() + "/" + pdfFileName), new File(getExternalCacheDir() + "/" + pdfFileName));
                                Uri uri = Uri.fromFile(new File(getExternalCacheDir() + "/" + pdfFileName));
                                MeasurementUtil.sendEmail(getString(R.string.edit_floorplan_label) + ": " + roomPlanName, uri, RoomplanDetailActivity.this);
                            } catch (Exception e) {
                                AppLogger.error(TAG, "Issue while sending email", e);
                            }
                        }
                    }, 400);
                } else if (message.arg1 == 2) {
                    try {
                        // Same copy as the mail path, but done right away rather than after a
                        // delay, then passed to sendSms.
                        copyFile(new File(getFilesDir() + "/" + pdfFileName), new File(getExternalCacheDir() + "/" + pdfFileName));
                        Uri file = Uri.fromFile(new File(getExternalCacheDir() + "/" + pdfFileName));
                        MeasurementUtil.sendSms("Room Plan: " + roomPlanName, file, RoomplanDetailActivity.this);
                    } catch (Exception e) {
                        AppLogger.error(TAG, "Issue while sending email", e);
                    }
                }
                break;
            // Rebuilds the option lists from the group count. With 0 groups, groupOptions holds
            // ADD_NEW and moveOptions holds MOVE_TO_NEW and REMOVE; with 3 groups, ADD_EXISTING
            // and MOVE_TO_EXISTING are added too. Clearing first keeps repeated replies from
            // adding duplicates.
            case 214:
                if (message.obj != null) {
                    groupCount = ((List<ProjectInfo>) message.obj).size();
                    groupOptions.clear();
                    groupOptions.add(new BottomsheetModel("ADD_NEW", R.drawable.new_project,
                            getString(R.string.project_add_new_label)));
                    moveOptions.clear();
                    moveOptions.add(new BottomsheetModel("MOVE_TO_NEW", R.drawable.new_project,
                            getString(R.string.project_move_to_new_label)));
                    if (groupCount > 0) {
                        groupOptions.add(new BottomsheetModel("ADD_EXISTING", R.drawable.move_project,
                                getString(R.string.project_add_existing_label)));
                        moveOptions.add(new BottomsheetModel("MOVE_TO_EXISTING", R.drawable.move_project,
                                getString(R.string.project_move_to_existing_label)));
                    }
                    moveOptions.add(new BottomsheetModel("REMOVE", R.drawable.remove_project,
                            getString(R.string.project_remove_from_label)));
                }
                break;
            // Name-check reply: a String group id dismisses the rename dialog, loads that group
            // and saves it to the plan through 219. A null obj marks the name as already used;
            // both branches act only while the rename views exist.
            case 211:
                dismissProgress();
                if (message.obj != null) {
                    SMApp.setLastCheckTime(new Date().getTime());
                    final String groupId = (String) message.obj;
                    if (groupId == null) {
                        if (nameEditText != null && renameDialog != null) {
                            nameEditText.setError(getString(R.string.edit_name_exists_error_hint));
                        }
                    } else {
                        if (nameEditText != null && renameDialog != null) {
                            renameDialog.dismissAllowingStateLoss();
                            requestGroup(groupId);
                            updateFloorPlanGroup(groupId);
                        }
                    }
                } else {
                    if (nameEditText != null && renameDialog != null) {
                        nameEditText.setError(getString(R.string.edit_name_exists_error_hint));
                    }
                }
                break;
            // Group reply: copies the group name into the model, then stores it in the Intent and
            // refreshes the fragment.
            case 215:
                if (message.obj != null) {
                    if (project == null) {
                        return false;
                    }
                    lastUpdateTime = new Date().getTime();
                    ProjectInfo group = (ProjectInfo) message.obj;
                    project.projectName = group.getGroupName();
                    getIntent().putExtra("object", project);
                    updateProjectModel(project);
                }
                break;
            // Plan reply: copies the name, update date, group id, image names and measure JSON
            // from FloorPlanInfo into the model and resolves its group. It then stores the model,
            // asks for the group list (214) to rebuild the options, and refreshes the fragment.
            case 218:
                if (message.obj != null && project != null) {
                    lastUpdateTime = new Date().getTime();
                    FloorPlanInfo floorPlanInfo = (FloorPlanInfo) message.obj;
                    //
                    // copy floor plan to organation object and get group by fp group id
                    //
                    project.itemName = floorPlanInfo.getFloorPlanName();
                    project.updateDate = floorPlanInfo.getUpdateTimeLine();
                    project.projectId = floorPlanInfo.getFpGroupId();
                    project.imageName = floorPlanInfo.getCanvasImageName();
                    project.imageAttachmentName = floorPlanInfo.getGalleryImageName();
                    project.measure = floorPlanInfo.getFpJson();
                    project.measureMeta = floorPlanInfo.getFpMetaJson();
                    requestGroup(project.projectId);
                    project.projectId = floorPlanInfo.getFpGroupId();
                    getIntent().putExtra("object", project);
                    updateProjectModel(project);

                    //
                    // check the groups list to update action options
                    //
                    projectManager.sendRequest(214, null);

                    boolean isNew = getIntent().getBooleanExtra("IS_NEW", false);
                    final Fragment fragment = getCurrentFragment();
                    if (fragment instanceof FloorPlanDetailTabFragment) {
                        ((FloorPlanDetailTabFragment) fragment).refreshContent();
                    }

                }
                break;
            // Reply to the 219 updates sent by deleteRoomPlan, updateFloorPlanGroup and updateAll.
            // A non-null result shows success and asks for 218 again, so the model matches the
            // saved plan.
            case 219:
                dismissProgress();
                if (message.obj != null && project != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    showSuccessDialog();
                    projectManager.sendRequest(218, new Integer(project.itemId));
                }
                break;
        }
        // Returning false lets Handler also call its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }


    private void updateProjectModel(AllProjectModel project) {
        // Each caller here has already put the changed model into the Intent before this runs, so
        // refreshContent reads the new values.
        final Fragment fragment = getCurrentFragment();
        if (fragment instanceof FloorPlanDetailTabFragment) {
            ((FloorPlanDetailTabFragment) fragment).refreshContent();
        }
        getIntent().putExtra("object", project);
    }


    /**
     * Update image attachment name
     */
    public final void sendImageUpdate(String imageName) {
        try {
            // Waits one second, then stores the new attachment name in the model. When the plan
            // has an item id, it also saves the name through updateAll (request 219).
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.debug(TAG, "Send image update " + imageName);
                    AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
                    if (project == null) {
                        return;
                    }
                    project.imageAttachmentName = imageName;
                    getIntent().putExtra("object", project);
                    // A plan without an item id keeps the new name only in the Intent's model, and
                    // nothing is sent.
                    if (project.itemId == null || project.itemId.isEmpty()) {
                        return;
                    }
                    updateAll(imageName);
                }
            }, 1000);
        } catch (Exception e) {
            AppLogger.error(TAG, "send image update error", e);
        }
    }


    /**
     * Copies src to dst with one FileChannel.transferTo call; dst is created or truncated, and
     * try-with-resources closes each channel and stream, inner ones first.
     */
    private static void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src)) {
            try (FileOutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                try (FileChannel inChannel = in.getChannel()) {
                    try (FileChannel outChannel = out.getChannel()) {
                        inChannel.transferTo(0, inChannel.size(), outChannel);
                    }
                }
            }
        }

    }

    /**
     * Show attach options dialog
     */
    public final void showAttachOptionsDialog() {

        // Any attach dialog still showing is dismissed first, so only one is on screen; exceptions
        // such as a fragment of another type are swallowed.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("OPTIONS_ATTACH_DIALOG");
        if (prev != null) {
            try {
                ((ListDialogFragment) prev).dismissAllowingStateLoss();
            } catch (Exception e) {
            }
        }


        // The ids GALLERY and CAMERA are matched case-insensitively in onItemSelected, and
        // position indexes this same list.
        final List<ListDialogFragmentModel> models = new ArrayList<>();
        models.add(new ListDialogFragmentModel("GALLERY",
                getResources().getString(R.string.photo_attach_gallery_label), 0, false));
        models.add(new ListDialogFragmentModel("CAMERA",
                getResources().getString(R.string.photo_attach_camera_label), 0, false));

        ListPopupAdapter adapter = new ListPopupAdapter(models);
        ListDialogFragment fragment = ListDialogFragment.newInstanceForProject(getString(R.string.file_options),
                adapter,
                new ListDialogListener() {
                    @Override
                    public void onItemSelected(int position, AllProjectModel project) {
                        final ListDialogFragmentModel value = models.get(position);
                        if (value == null) {
                            AppLogger.warn("BaseFragment", "NO ITEM CLICKED ");
                            return;
                        }

                        final String listId = value.listId;
                        if ("GALLERY".equalsIgnoreCase(listId)) {
                            try {
                                openGallery();
                            } catch (Exception e) {
                                AppLogger.warn(TAG, "gallery error");
                            }
                        } else if ("CAMERA".equalsIgnoreCase(listId)) {
                            try {
                                openCamera();
                            } catch (Exception ex) {
                                AppLogger.error(TAG, "camera error", ex);
                            }
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                }, null, getString(R.string.cancel));
        adapter.setModels(models);
        fragment.show(getSupportFragmentManager(), "OPTIONS_ATTACH_DIALOG");
    }

    /**
     * Remove the image attachment of the floor plan
     */
    public final void deleteRoomPlan() {
        final int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            return;
        }

        final AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
        if (project == null) {
            return;
        }

        // The progress shown here is hidden by the 219 reply in handleMessage.
        showProgress();

        if (type == 1) {
            if (project.itemId == null || project.itemId.isEmpty()) {
                return;
            }
            // The update carries the id, the group id and a null gallery image name. The
            // attachment file and its _original copy are deleted from disk first.
            FloorPlanInfo floorPlanInfo = new FloorPlanInfo();
            floorPlanInfo.set_id(Integer.parseInt(project.itemId));
            floorPlanInfo.setFpGroupId(project.projectId);
            deleteImageFiles(project.imageAttachmentName);
            floorPlanInfo.setGalleryImageName(null);
            projectManager.sendRequest(219, floorPlanInfo);
        }

    }

    /**
     * Delete images of floor plan
     */
    private void deleteImageFiles(final String imageName) {
        try {
            // Null or empty names are skipped. For a name like abc.jpg it deletes
            // getFilesDir()/abc.jpg and, if present, getFilesDir()/abc.jpg_original; any exception
            // is logged rather than thrown.
            if (imageName == null || imageName.isEmpty()) {
                return;
            }
            File imageFile = new File(getFilesDir().toString() + File.separator + imageName);
            if (imageFile.exists()) {
                boolean result = imageFile.delete();
                AppLogger.debug(TAG, "Successful deletion of image " + imageName + ", " + result);
            } else {
                AppLogger.debug(TAG, "image not found, " + imageName);
            }

            imageFile = new File(getFilesDir().toString() + File.separator + imageName + "_original");
            if (imageFile.exists()) {
                boolean result = imageFile.delete();
                AppLogger.debug(TAG, "Successful deletion of original image " + imageName + "_original" + ", " + result);
            }
        } catch (Exception e) {
            AppLogger.warn(TAG, "Failed to delete image " + imageName);
        }
    }

    /**
     * Update group of floor plan
     */
    private void updateFloorPlanGroup(final String groupId) {
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            return;
        }

        AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
        if (project == null) {
            return;
        }
        if (type == 1) {
            // Unlike deleteRoomPlan and updateAll, this update also carries the canvas image name,
            // along with the current attachment name and the new group id.
            FloorPlanInfo floorPlanInfo = new FloorPlanInfo();
            // parseInt throws NumberFormatException for a non-numeric or null itemId.
            floorPlanInfo.set_id(Integer.parseInt(project.itemId));
            floorPlanInfo.setCanvasImageName(project.imageName);
            floorPlanInfo.setGalleryImageName(project.imageAttachmentName);
            floorPlanInfo.setFpGroupId(groupId);
            projectManager.sendRequest(219, floorPlanInfo);
        }
    }

    /**
     * Update gallery image of floor plan
     */
    private void updateAll(String imageName) {
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            return;
        }
        AllProjectModel project = (AllProjectModel) getIntent().getSerializableExtra("object");
        if (project == null) {
            return;
        }
        showProgress();
        // Sends the id, the new gallery image name and the current group; the 219 reply hides the
        // progress shown above and reloads the plan through 218.
        if (type == 1) {
            FloorPlanInfo floorPlanInfo = new FloorPlanInfo();
            floorPlanInfo.set_id(Integer.parseInt(project.itemId));
            floorPlanInfo.setGalleryImageName(imageName);
            floorPlanInfo.setFpGroupId(project.projectId);
            projectManager.sendRequest(219, floorPlanInfo);
        }
    }

    /**
     * Open gallery if it has permission
     */
    public final void openGallery() {
        // Without READ_EXTERNAL_STORAGE it requests the permission with code 2, and
        // onRequestPermissionsResult case 2 calls openGallery again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            MeasurementUtil.openImagePicker(this);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        }
    }

    /**
     * Open camera activity for taking picture
     */
    public final void openCamera() {
        // checkPermission with code 101 either passes, or starts a request whose case 101 result
        // calls openCamera again.
        boolean result = checkPermission(101, Manifest.permission.CAMERA);
        if (!result) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo target is a file in getFilesDir() named tmp_avatar_<current millis>.jpg, so
        // each capture gets a new name.
        File photo = new File(getFilesDir(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        String authority = getPackageName() + ".smfileprovider";
        try {
            // The URI is kept in cameraImageUri because the case 1 result in onActivityResult
            // reads the photo back through it.
            cameraImageUri = FileProvider.getUriForFile(this, authority, photo);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(takePictureIntent, 1);
        } catch (Exception e) {
            AppLogger.error(TAG, "default camera open error: authority=" + authority, e);
        }
    }


    /**
     * Check if permission is granted
     */
    private boolean checkPermission(int requestCode, String permission) {
        // Returns true only when the permission is already granted. Otherwise it shows
        // PhotoMarkupUpldActivity's rationale dialog when Android says a rationale is due, or else
        // requests the permission directly, and returns false in both cases.
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                PhotoMarkupUpldActivity.PermissionRationaleDialog.newInstance(new String[]{permission}, requestCode)
                        .show(getSupportFragmentManager(), "fragment_dialog");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        requestCode);
            }
        }
        return result;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] results) {
        switch (requestCode) {
            // Exactly one permission and one result are expected; any other shape, including empty
            // arrays, is treated as declined.
            case 2: {
                if (permissions.length == 1 &&
                        results.length == 1) {
                    if (results[0] != PackageManager.PERMISSION_GRANTED) {
                        showMessage(getString(R.string.sm_photomarkup_storage_declined));
                    } else {
                        openGallery();
                    }
                } else {
                    showMessage(getString(R.string.sm_photomarkup_storage_declined));
                }
                break;
            }
            case 101: {
                if (permissions.length == 1 &&
                        results.length == 1) {
                    if (results[0] != PackageManager.PERMISSION_GRANTED) {
                        showMessage(getString(R.string.camera_permission_declined));
                    } else {
                        openCamera();
                    }
                } else {
                    showMessage(getString(R.string.camera_permission_declined));
                }
                break;
            }

            // Once the first permission is granted, WRITE_EXTERNAL_STORAGE is checked. If it is
            // missing, it is requested under the same code 112, and the share dialog opens only
            // when that later result finds it granted.
            case 112: {
                if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {

                    boolean permissionOk = true;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        permissionOk = false;
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                112);
                    }

                    if (permissionOk) {
                        // hasFragment is checked with the same tag the dialog is shown under, and
                        // the model must still be in the Intent.
                        if (!hasFragment("SHARE_OPTIONS")) {
                            AllProjectModel object = (AllProjectModel) getIntent().getSerializableExtra("object");
                            if (object == null) {
                                return;
                            }

                            final List<ListDialogFragmentModel> models = new ArrayList<>();

                            ListPopupAdapter adapter = new ListPopupAdapter();
                            // SAVE's label is lower-cased with the default locale and then
                            // title-cased.
                            models.add(new ListDialogFragmentModel("SAVE", MeasurementUtil.toTitleCase(getString(R.string.save_label).toLowerCase(Locale.getDefault())), 0, false));
                            models.add(new ListDialogFragmentModel("MAIL", getResources().getString(R.string.mail_image_label), 0, false));
                            ListDialogFragment fragment = ListDialogFragment.newInstanceForProject(getString(R.string.share_option_label),
                                    adapter,
                                    new ListDialogListener() {
                                        @Override
                                        public void onItemSelected(int position, AllProjectModel project) {
                                            final ListDialogFragmentModel value = models.get(position);
                                            if (value == null) {
                                                AppLogger.warn("BaseFragment", "NO ITEM CLICKED ");
                                                return;
                                            }
                                            AppLogger.debug(TAG, "ITEM CLICKED " + value.listId);

                                            final String listId = value.listId;

                                            if ("SAVE".equalsIgnoreCase(listId)) {
                                                AppLogger.debug(TAG, "PDF download clicked!");

                                                AllProjectModel activeProject = (AllProjectModel) getIntent().getSerializableExtra("object");
                                                if (activeProject == null) {
                                                    return;
                                                }
                                                try {
                                                    // Each save gets a new UUID file name, and the 0
                                                    // passed here is the arg1 value handleMessage case
                                                    // 201 uses for the save-picker path; if starting
                                                    // fails, pdfFileName is cleared.
                                                    pdfFileName = UUID.randomUUID().toString() + ".pdf";
                                                    MeasurementUtil.writePlanPdfAsync(handler, getFilesDir() + "/" + pdfFileName, 0, activeProject);
                                                    AppLogger.debug(TAG, "PDF triggered successfully!");
                                                } catch (Exception e) {
                                                    pdfFileName = null;
                                                    AppLogger.error(TAG, "Exception while generating pdf", e);
                                                }
                                                return;

                                            } else if ("MAIL".equalsIgnoreCase(listId)) {
                                                try {
                                                    AllProjectModel activeProject = (AllProjectModel) getIntent().getSerializableExtra("object");
                                                    if (activeProject == null) {
                                                        return;
                                                    }

                                                    // The 1 passed here matches the mail branch of
                                                    // handleMessage case 201.
                                                    pdfFileName = UUID.randomUUID().toString() + ".pdf";
                                                    MeasurementUtil.writePlanPdfAsync(handler, getFilesDir() + "/" + pdfFileName, 1, activeProject);
                                                    AppLogger.debug(TAG, "PDF triggered successfully!");
                                                } catch (Exception e) {
                                                    AppLogger.error(TAG, "mail error", e);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, object, getString(R.string.cancel));

                            adapter.setModels(models);
                            fragment.show(getSupportFragmentManager(), "SHARE_OPTIONS");

                        }
                    }
                } else {
                    showMessage(getString(R.string.external_storage_write_error));
                }
            }

            break;

        }
    }

    /**
     * Show dialog for sharing options
     */
    public final void showShareDialog(final AllProjectModel object) {
        // A null model, or an existing fragment tagged SAVE_DIALOG, stops the dialog. Unlike the
        // case 112 dialog, both actions use the model passed in rather than the one in the Intent.
        if (object != null) {
            if (!hasFragment("SAVE_DIALOG")) {
                final List<ListDialogFragmentModel> models = new ArrayList<>();
                models.add(new ListDialogFragmentModel("SAVE", getResources().getString(R.string.save_label), 0, false));
                models.add(new ListDialogFragmentModel("MAIL", getResources().getString(R.string.mail_image_label), 0, false));

                ListPopupAdapter adapter = new ListPopupAdapter();
                ListDialogFragment fragment = ListDialogFragment.newInstanceForProject(getString(R.string.share_option_label),
                        adapter,
                        new ListDialogListener() {
                            @Override
                            public void onItemSelected(int position, AllProjectModel project) {
                                final ListDialogFragmentModel value = models.get(position);
                                if (value == null) {
                                    AppLogger.warn("BaseFragment", "NO ITEM CLICKED ");
                                    return;
                                }
                                AppLogger.debug(TAG, "ITEM CLICKED " + value.listId);
                                final String listId = value.listId;
                                try {
                                    AppLogger.debug(TAG, "onShare " + listId);

                                    if ("SAVE".equalsIgnoreCase(listId)) {
                                        pdfFileName = UUID.randomUUID().toString() + ".pdf";
                                        MeasurementUtil.writePlanPdfAsync(handler, getFilesDir() + "/" + pdfFileName, 0, object);
                                        AppLogger.debug(TAG, "PDF triggered successfully!");
                                    } else if ("MAIL".equalsIgnoreCase(listId)) {
                                        pdfFileName = UUID.randomUUID().toString() + ".pdf";
                                        MeasurementUtil.writePlanPdfAsync(handler, getFilesDir() + "/" + pdfFileName, 1, object);
                                        AppLogger.debug(TAG, "PDF triggered successfully!");
                                    }
                                } catch (Exception ex) {
                                    // A failure in either action clears pdfFileName so a later
                                    // result does not use the old name.
                                    pdfFileName = null;
                                    AppLogger.error(TAG, "onShare exception ", ex);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, object, getString(R.string.cancel));

                adapter.setModels(models);
                fragment.show(getSupportFragmentManager(), "SAVE_DIALOG");

            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Asks before removing the attached photo; confirming runs deleteRoomPlan.
     */
    public final void showDeletePhotoDialog() {
        // Each listener is given the dialog, so it can fill in the texts on ready and dismiss the
        // dialog itself; the tag DELETE_PHOTO_DIALOG names it in the FragmentManager.
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
        dialog.setupListener = new DeleteDialogReadyListener(this, dialog);
        dialog.positiveClickListener = new DeleteConfirmListener(this, dialog);
        dialog.negativeClickListener = new DeleteCancelListener(this, dialog);
        dialog.show(getSupportFragmentManager(), "DELETE_PHOTO_DIALOG");
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies a picked gallery URI into a new file on a background thread, then on the main thread
     * passes the file's name to sendImageUpdate. As an inner class it keeps a reference to the
     * activity while it runs.
     */
    public final class GalleryImageTask extends AsyncTask<Uri, Integer, File> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected File doInBackground(Uri... params) {
            return saveGalleryImage(params);
        }

        @Override
        protected void onPostExecute(File result) {
            // Returns early while toolbarTitle is null. Otherwise the task reference is cleared
            // before the result is handled, so a new pick can start.
            if (toolbarTitle == null) {
                return;
            }
            galleryImageTask = null;
            try {
                if (result == null) {
                    Toast.makeText(RoomplanDetailActivity.this, R.string.invalid_gallery_error_msg, Toast.LENGTH_SHORT).show();
                } else {
                    selectedImageFile = result;
                    sendImageUpdate(selectedImageFile.getName());
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "gallery image task exception");
            } finally {
                // Progress is hidden whether the copy succeeded, returned null or threw.
                dismissProgress();
            }
        }

        private File saveGalleryImage(Uri... params) {
            // Only the first URI is used, and the copy gets a random UUID name. Any exception
            // returns null, which onPostExecute reports with the invalid-gallery toast.
            Uri uri = params[0];
            String filename = UUID.randomUUID().toString();
            try {
                return MeasurementUtil.getFileFromUri(uri, RoomplanDetailActivity.this, filename);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
