/*
 * Shows the folders and files of one project folder, or the list requested with no projectId, in a
 * searchable list, and drives every action on them. Requests go out through bleHelper.sendRequest
 * with a numeric code. Answers come back to handleMessage keyed by message.what, which updates the
 * adapter, dialogs and shared fields. Loading is a chain: refreshScreen asks for add-ons (233),
 * that answer calls refreshProjectList (220), and the list answer fetches folders (214), whose
 * presence gates the Move options. Sharing sets shareProject, awaitingDetails, exportFileName and,
 * for picture references, pendingRun; later answers and onActivityResult read these back.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.FolderSelectActivity;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;
import com.synefen.smartmeasure.activities.MeasurementListActivity;
import com.synefen.smartmeasure.activities.NewCreateFloorPlanHomeActivity;
import com.synefen.smartmeasure.activities.NewCreatePictureReferenceActivity;
import com.synefen.smartmeasure.activities.PhotomarkupDetailActivity;
import com.synefen.smartmeasure.activities.ProjectFilesActivity;
import com.synefen.smartmeasure.activities.RoomplanDetailActivity;
import com.synefen.smartmeasure.domain.AddOnInfo;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.FloorPlanInfo;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ProjectAdapter.ProjectActionListener;

/**
 * Registered through setupHandler(this) as the callback for bleHelper answers. Also the click
 * listener of the more, clear-search, cancel and positive buttons, which onClick tells apart by
 * view id.
 */
public final class ProjectsFragment extends ProjectListFragment implements Handler.Callback, View.OnClickListener {
    private View searchViewLayout;
    private ImageButton moreButton;
    private ImageButton clearSearchButton;
    private RecyclerView recyclerView;
    /**
     * Public because ProjectOptionsListener reads it and switches its selection mode. It exists
     * only after onCreateView, which is why setUserVisibleHint and the 217 answer check it for
     * null.
     */
    public ProjectAdapter adapter;
    /**
     * True while the search box holds text. The watcher swaps the clear and search icons only when
     * this flips, not on every keystroke.
     */
    private boolean searchActive;
    private EditText searchView;
    public View selectButtonPanel;
    /**
     * The text of this button acts as the mode marker. onClick and onItemCheckChanged compare it
     * with edit_delete_label or move_option_label to tell delete selection from move selection, so
     * those two strings must stay distinct.
     */
    Button selectPositiveButton;
    Button selectCancelButton;
    /**
     * Filled by the 214 answer that follows each list load. While it is null or empty, no Move
     * entry is offered, either in the more menu or in a file's menu.
     */
    private List<ProjectInfo> folders;
    ViewGroup bottomSettings;
    private ArrayList<ListDialogFragmentModel> optionModels;
    /**
     * Sent with every list request. When it is non-null, the bottom settings stay hidden and a
     * non-null 213 answer triggers a 215 request for this folder's details.
     */
    private String projectId;
    private String projectName;
    /**
     * Model of the folder being shown. ProjectOptionsListener renames it, and a 215 answer
     * overwrites its id, name and dates when it is set.
     */
    AllProjectModel project;

    /**
     * Mirrors the last setUserVisibleHint value, and onResume also sets it when isVisible() is
     * true. The empty-list new-item menu is opened by a list answer only while it holds.
     */
    private boolean visibleToUser = false;
    /**
     * Work deferred until a 210 answer brings pictureReference; handleMessage runs it once and
     * then clears it.
     */
    private Runnable pendingRun = null;
    private int retryCount2 = 0;
    /**
     * Time of the last list (220) or picture reference (210) answer. onResume refreshes only when
     * SMApp's last update time is newer than this.
     */
    private long lastRefreshTime = 0;
    // Guards against issuing a second refresh request before the first one is answered
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Set after a Share pick. The 218 and 227 answers open the share dialog only while it is true,
     * and only the 227 answer clears it.
     */
    private boolean awaitingDetails = false;
    /**
     * Item being shared. The 218 and 227 answers fill its details in place before showShareDialog
     * receives it, so it must be set before those requests go out.
     */
    private AllProjectModel shareProject = null;
    private final String saveDialogTag = "SAVE_DIALOG";
    UserSession session;
    /**
     * A random UUID plus .pdf, chosen anew on each Save or Mail pick and set to null if that pick
     * throws. The 201 message and the 201 activity result both build paths in the app files
     * directory from it.
     */
    String exportFileName;
    private String exportTitle;
    /**
     * Add-ons from the 233 answer. After that answer it is never null and is sorted by ascending
     * id; it is passed to the new-item and new-file menus.
     */
    ArrayList<AddOnInfo> addOns;
    /**
     * Set by the 210 answer. The offscreen WebView export reads its width, height, JSON and image
     * path.
     */
    PictureReferenceInfo pictureReference;

    public   ProjectsFragment() {}

    /**
     * Fields are set directly on the new instance. projectId may be null; list requests then carry
     * a null projectId and bottomSettings stays visible.
     */
    public static ProjectsFragment newInstance(String projectId, String projectName) {
        ProjectsFragment blueProjectsFragment = new ProjectsFragment();
        blueProjectsFragment.projectId = projectId;
        blueProjectsFragment.projectName = projectName;
        return blueProjectsFragment;
    }

    /**
     * Same as the two-argument form, but also supplies project. Rename from
     * launchFolderOptionsDialog and the 215 answer use it; without it, a 215 answer updates only
     * projectName and the title.
     */
    public static ProjectsFragment newInstance(String projectId, String projectName, AllProjectModel projectModel) {
        ProjectsFragment blueProjectsFragment = new ProjectsFragment();
        blueProjectsFragment.projectId = projectId;
        blueProjectsFragment.projectName = projectName;
        blueProjectsFragment.project = projectModel;
        return blueProjectsFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The session's measure system is passed as the unit argument of the picture-reference
        // export script.
        this.session = new UserSession(SMApp.getAppContext());
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // titleView is assigned first because refreshScreen, handleMessage and the dialog
        // launchers treat a null titleView as no view yet and do nothing.
        View inflate = layoutInflater.inflate(R.layout.fragment_ldm_all, viewGroup, false);
        this.titleView = (TextView) inflate.findViewById(R.id.screen_title);
        this.titleView.setTypeface(FontCache.getOpenSansLight());
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        this.moreButton = (ImageButton) inflate.findViewById(R.id.htas_more_image);
        this.moreButton.setOnClickListener(this);
        this.clearSearchButton = (ImageButton) inflate.findViewById(R.id.search_view_delete);
        this.clearSearchButton.setOnClickListener(this);
        this.searchView = (EditText) inflate.findViewById(R.id.search_view);
        this.searchViewLayout = inflate.findViewById(R.id.search_view_layout);
        boolean selected = false;
        // Routes bleHelper answers to handleMessage. It must run before refreshScreen below issues
        // the first request.
        setupHandler(this);
        this.selectButtonPanel = inflate.findViewById(R.id.select_button_panel);
        // The selection panel and its buttons start hidden. They are shown only when a Move or
        // Delete pick enters selection mode, and any click in onClick hides them again.
        this.selectButtonPanel.setVisibility(View.GONE);
        this.selectCancelButton = (Button) inflate.findViewById(R.id.select_cancel_button);
        this.selectCancelButton.setOnClickListener(this);
        this.selectCancelButton.setVisibility(View.GONE);
        this.selectPositiveButton = (Button) inflate.findViewById(R.id.select_positive_button);
        this.selectPositiveButton.setOnClickListener(this);
        this.selectPositiveButton.setVisibility(View.GONE);
        this.optionModels = new ArrayList<>();
        this.optionModels.add(new ListDialogFragmentModel("VIEW_FOLDER", SMApp.getAppContext().getResources().getString(R.string.more_option_new_folder), R.drawable.add_folder_option, selected));
        this.optionModels.add(new ListDialogFragmentModel("VIEW_SELECT", SMApp.getAppContext().getResources().getString(R.string.more_option_select), R.drawable.icon_check, selected));
        this.optionModels.add(new ListDialogFragmentModel("VIEW_FILTER", SMApp.getAppContext().getResources().getString(R.string.more_option_name_filter), R.drawable.icon_filter, selected));
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must exist before refreshScreen runs, because the 220 answer writes straight
        // into its lists.
        this.adapter = new ProjectAdapter(this.adapterListener);
        this.recyclerView.setAdapter(this.adapter);
        this.searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Icons swap only on transitions: the first character typed shows the clear icon,
                // and emptying the box restores the search icon.
                if (!TextUtils.isEmpty(charSequence) && !ProjectsFragment.this.searchActive) {
                    ProjectsFragment.this.clearSearchButton.setImageResource(R.drawable.clear);
                    ProjectsFragment.this.searchActive = true;
                } else if (TextUtils.isEmpty(charSequence) && ProjectsFragment.this.searchActive == true) {
                    ProjectsFragment.this.searchActive = false;
                    ProjectsFragment.this.clearSearchButton.setImageResource(R.drawable.ic_projects_search);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Filters on every change, so emptying the box, for example through the clear
                // button, filters with an empty string.
                ProjectsFragment.this.adapter.getFilter().filter(editable.toString());
            }
        });
        this.bottomSettings = (ViewGroup) inflate.findViewById(R.id.bottom_settings);
        // Inside a folder (projectId set) the bottom settings are hidden. onClick reapplies the
        // same rule after leaving selection mode.
        if (this.projectId != null) {
            this.bottomSettings.setVisibility(View.GONE);
        }
        // Starts the load chain 233, then 220, then 214 through handleMessage.
        refreshScreen();
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLogger.logDebug("{BlueProjectsFragment}", "isVisibleToUser on Pause =>" + this.visibleToUser);
        // isVisible() covers a fragment shown normally; visibleToUser covers visibility reported
        // only through setUserVisibleHint. Example: a lastRefreshTime of 1000 and an SMApp last
        // update time of 1500 refresh after 500 ms, while equal times skip the refresh.
        if (isVisible() || this.visibleToUser) {
            this.visibleToUser = true;
            if (this.lastRefreshTime < SMApp.getLastUpdateTime()) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ProjectsFragment.this.refreshScreen();
                    }
                }, 500);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            // Dismisses a help dialog left in the child fragment manager. State loss is allowed so
            // that the dismissal does not throw if state was already saved, and any failure is
            // only logged.
            ListDialogFragment listDialogFragment = (ListDialogFragment) getChildFragmentManager().findFragmentByTag("HELP_DIALOG");
            if (listDialogFragment != null) {
               listDialogFragment.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            AppLogger.logError("BlueBaseFragment", "error while closing pairing alert dialog", e);
        }
    }

    @Override
    protected final void refreshProjectList() {
        // itemType 0 with the current projectId asks for that list. The answer comes back as
        // message 220, where loading is hidden again.
        AllProjectModel bleAllProjectModel = new AllProjectModel();
        bleAllProjectModel.itemType = 0;
        bleAllProjectModel.projectId = this.projectId;
        showLoading();
        this.bleHelper.sendRequest(220, bleAllProjectModel);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // Can be called before onCreateView, so the adapter null check stops it from posting a
        // refresh without a view. Each visible hint with an adapter schedules a refresh 500 ms
        // later. An empty list with help not yet shown opens the new-item menu at once, using the
        // current addOns, which may still be null before the first 233 answer.
        super.setUserVisibleHint(isVisibleToUser);
        AppLogger.logDebug("{BlueProjectsFragment}", "isVisibleToUser =>" + isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        if (this.visibleToUser && this.adapter != null) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    ProjectsFragment.this.refreshScreen();
                }
            }, 500);
            if (!this.helpShown && this.adapter.getItemCount() == 0) {
                showNewItemMenu(this.addOns);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Detaches the handler so that answers arriving after destruction are not delivered to
            // this fragment. Any error here is swallowed.
            if (this.bleHelper != null) {
                this.bleHelper.removeHandler(this.handler);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        if (requestCode == requestCodePrimary) {
            if (resultCode == Activity.RESULT_OK && intent != null && ((ProjectInfo) intent.getSerializableExtra("ARG_RETURN")) != null) {
            }
        } else if (requestCode == requestCodeSecondary) {
            if (resultCode == Activity.RESULT_OK && intent != null && ((ProjectInfo) intent.getSerializableExtra("ARG_RETURN")) != null) {
            }
        } else if (requestCode == requestCodeTertiary) {
            // A DELETE result opens the delete dialog for the model
            // returned in the "object" bundle.
            if (resultCode == Activity.RESULT_OK) {
                // The extra is read only after RESULT_OK, and the intent must be non-null at this
                // point.
                String stringExtra = intent.getStringExtra("ARG_RETURN");
                if (!"DELETE".equals(stringExtra)) {
                } else {
                    try {
                        // The model arrives as the serializable object inside a bundle extra also
                        // named object. A missing bundle or a wrong type lands in the catch, which
                        // shows the delete-failed toast.
                        showDeleteProjectDialog((AllProjectModel) intent.getBundleExtra("object").getSerializable("object"));
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.toast_delete_failed), Toast.LENGTH_SHORT).show();
                        AppLogger.logError("{BlueProjectsFragment}", "Exception while deleting ", e);
                    }
                }
            }
        } else if (requestCode == requestCodeQuaternary) {
            // Same DELETE handling as the branch above, but with a photo-specific toast. UPDATE
            // instead opens the measurement list for the returned model.
            if (!(resultCode == Activity.RESULT_OK)) {
            } else {
            	String stringExtra2 = intent.getStringExtra("ARG_RETURN");
                AppLogger.logDebug("{BlueProjectsFragment}", "RC_FULL_SCREEN_PHOTO_VIEW result " + stringExtra2);

                if ("DELETE".equals(stringExtra2)) {
                    try {
                        showDeleteProjectDialog((AllProjectModel) intent.getBundleExtra("object").getSerializable("object"));
                    } catch (Exception e2) {
                        Toast.makeText(getActivity(), getString(R.string.toast_delete_attached_failed), Toast.LENGTH_SHORT).show();
                        AppLogger.logError("{BlueProjectsFragment}", "Exception while deleting photo ", e2);
                    }
                    return;
                }
                if ("UPDATE".equalsIgnoreCase(stringExtra2)) {
                    Bundle bundleExtra = intent.getBundleExtra("object");
                    Intent intent2 = new Intent(getActivity(), MeasurementListActivity.class);
                    AllProjectModel bleAllProjectModel = (AllProjectModel) bundleExtra.getSerializable("object");
                    // itemId must be a numeric string here; otherwise parseInt throws
                    // NumberFormatException, and this branch has no catch for it.
                    intent2.putExtra("_id", Integer.parseInt(bleAllProjectModel.itemId));
                    intent2.putExtra("type", 3);
                    intent2.putExtra("object", bleAllProjectModel);
                    startActivity(intent2);
                }
            }
        } else if (intent != null && requestCode == 201) {
            // Result of the CREATE_DOCUMENT request launched for message 201. Its data Uri is the
            // document the user picked, and the PDF already written under exportFileName is copied
            // into it. Only the presence of a data Uri and an activity is checked, not the result
            // code.
            AppLogger.logDebug("{BlueProjectsFragment}", "Result from Storage framework " + intent);

            if (intent.getData() != null && getActivity() != null) {
                final Uri fileUri = intent.getData();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() { try {
        // A failed copy is logged and reported; the viewer step below is skipped.
        MeasurementUtil.copyUriToFile(fileUri, exportFileName);
        } catch (IOException e) {
        AppLogger.logError("{BlueProjectsFragment}", "Unable to download file");
        Toast.makeText(getActivity(), getString(R.string.save_failed_other), Toast.LENGTH_SHORT).show();
        return;
        }
        // After 2000 ms the same file is offered to a viewer through the FileProvider authority
        // <package>.smfileprovider. Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets
        // the viewer read the Uri.
        handler.postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
					                       					                    try {
						                       					                        Uri uriForFile = FileProvider.getUriForFile(getContext(), SMApp.getAppContext().getPackageName() + ".smfileprovider", new File(getActivity().getFilesDir()+"/"+exportFileName));
						                       					                        Intent intent = new Intent("android.intent.action.VIEW", uriForFile);
						                       					                        intent.setFlags(1);
						                       					                        // The MIME type is looked up from the extension, so
						                       					                        // a name such as <uuid>.pdf yields application/pdf.
						                       					                        // If no app can view it, a long toast names the
						                       					                        // file.
						                       					                        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(uriForFile.toString());
						                       					                        intent.setDataAndType(uriForFile, MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl));
						                       					                        try {
						                       					                            startActivity(intent);
						                       					                        } catch (Exception e) {
						                       					                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.file_view_app_error)+exportFileName, Toast.LENGTH_LONG).show();
						                       					                        }
						                       					                    } catch (Exception e2) {
						                       					                        // Failures while building the Uri or the intent are
						                       					                        // only logged.
						                       					                        AppLogger.logError("{BlueProjectsFragment}", "activity not found for pdf create output");
						                       					                    }
						                       					                }
                                        }, 2000);
        }
        });
            }
        } else if (requestCode == 268) {
            // FolderSelectActivity returns here for both bulk and single-item moves. Whatever the
            // result code, selection ends and the list reloads.
            this.adapter.setSelectionMode(0);
            refreshProjectList();
        }
    }

    /**
     * Needs an attached activity and a created view. compareAndSet lets only one 233 request be
     * outstanding, so a second call before handleMessage clears the flag sends nothing.
     */
    public final void refreshScreen() {
        AppLogger.logDebug("{BlueProjectsFragment}", "refreshScreen");
        if (getActivity() != null) {
            if (this.titleView != null) {
                AppLogger.logDebug("{BlueProjectsFragment}", "refreshScreen");
                if (this.refreshing.compareAndSet(false, true)) {
                    AppLogger.logDebug("{BlueProjectsFragment}", "refreshScreen");
                    // The 233 answer stores the add-ons and then calls refreshProjectList, so this
                    // single request reloads the whole list.
                    this.bleHelper.sendRequest(233, null);
                }
            }
        }
    }

    /**
     * The menu of the folder shown (ProjectFilesActivity's options item): move, delete or rename.
     */
    public final void launchFolderOptionsDialog() {
        // Returns when there is no view, or when hasShownFragment reports PROJECTS_OPTIONS_DIALOG,
        // so repeated taps do not stack menus.
        if (this.titleView == null || hasShownFragment("PROJECTS_OPTIONS_DIALOG")) {
            return;
        }
        List<ListDialogFragmentModel> options = new ArrayList<>();
        options.add(new ListDialogFragmentModel("MOVE", getString(R.string.move_option_label), 0, false));
        options.add(new ListDialogFragmentModel("DELETE", getString(R.string.delete_option_label), 0, false));
        options.add(new ListDialogFragmentModel("RENAME", getString(R.string.rename_option_label), 0, false));
        // The same options list feeds both the adapter and ProjectOptionsListener, so a clicked
        // position resolves to the same entry. The fragment's project is passed as the dialog
        // model, and the dialog goes to the fragment manager rather than the child one.
        ListDialogFragment.newInstanceForProject(null, new ListPopupAdapter(options), new ProjectOptionsListener(this, options), this.project, getString(R.string.cancel)).show(getFragmentManager(), "PROJECTS_OPTIONS_DIALOG");
    }

    @Override
    public final void setInitialSavedState(Fragment.SavedState savedState) {
        super.setInitialSavedState(savedState);
        // Skipped until both the handler and bleHelper exist. Otherwise it issues the same 220
        // list request as refreshProjectList.
        if (this.handler == null || this.bleHelper == null) {
            return;
        }
        AllProjectModel bleAllProjectModel = new AllProjectModel();
        bleAllProjectModel.itemType = 0;
        if (this.projectId != null) {
            bleAllProjectModel.projectId = this.projectId;
        }
        showLoading();
        this.bleHelper.sendRequest(220, bleAllProjectModel);
    }

    @Override
    public final boolean handleMessage(Message message) {
        AppLogger.logDebug("{BlueProjectsFragment}", "handleMessage " + message.what);
        // Answers that arrive before the view exists are dropped. Every path of this method
        // returns false.
        if (this.titleView == null) {
            return false;
        }
        // Any answer clears the refresh guard, not only 233, so refreshScreen can send again after
        // any message.
        this.refreshing.set(false);
        switch (message.what) {
            // Generic success answers: a non-null result stamps SMApp's update time, shows success
            // and reloads the list. A null result only hides loading.
            case 22:
            case 26:
            case 222:
                hideLoading();
                if (message.obj != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    showSuccessDialog();
                    refreshProjectList();
                }
                break;
            // Boolean answers for name changes. False marks the name field as already in use and
            // leaves the dialog open. True shows success, reloads and closes RENAME_DIALOG. The
            // update time is stamped in both cases.
            case 24:
            case 212:
            case 219:
                hideLoading();
                if (message.obj != null) {
                    SMApp.setLastUpdateTime(new Date().getTime());
                    if (!((Boolean) message.obj).booleanValue()) {
                        if (!(this.groupNameInput == null)) {
                            this.groupNameInput.setError(getString(R.string.edit_name_exists_error_hint));
                        }
                        break;
                    }
                    showSuccessDialog();
                    refreshProjectList();
                    Fragment findFragmentByTag = getChildFragmentManager().findFragmentByTag("RENAME_DIALOG");
                    if (! (findFragmentByTag == null)) {
                        try {
                            ((AddItemDialog) findFragmentByTag).dismissAllowingStateLoss();
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
                break;
            // Export ready. With arg1 0 and a true obj, the system save picker opens for a PDF
            // named exportFileName, and the pick returns to onActivityResult with request code
            // 201. With arg1 1 the file is mailed instead. Both steps run 400 ms later through the
            // handler.
            case 201:
                if (this.handler == null) {
                    return false;
                }
                hideLoading();
                if (message.arg1 == 0) {
                    if (((Boolean) message.obj).booleanValue()) {
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    // The picker only lets the user choose a destination; the copy
                                    // happens in onActivityResult. A launch failure is only
                                    // logged.
                                    startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT").
                                            addCategory("android.intent.category.OPENABLE").
                                            setType("application/pdf").
                                            putExtra("android.intent.extra.TITLE", exportFileName), 201);
                                } catch (Exception e) {
                                    AppLogger.logError("{BlueProjectsFragment}", "Issue while pdf", e);
                                }
                            }
                        }, 400);
                    }
                } else if (message.arg1 == 1) {
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // The PDF is copied from the app files directory to the external
                                // cache directory before mailing. The mail subject is
                                // edit_measurement_label followed by exportTitle, and any failure
                                // is only logged.
                                MeasurementUtil.copyFile(new File(getActivity().getFilesDir()+"/"+exportFileName), new File(getActivity().getExternalCacheDir()+"/"+exportFileName));
                                Uri fromFile = Uri.fromFile(new File(getActivity().getExternalCacheDir()+"/"+exportFileName));
                                MeasurementUtil.sendEmail(ProjectsFragment.this.getString(R.string.edit_measurement_label) + exportTitle, fromFile, ProjectsFragment.this.getActivity());
                            } catch (Exception e) {
                                AppLogger.logError("{BlueProjectsFragment}", "Issue while sending email", e);
                            }
                        }
                    }, 400);
                }
                break;
            // Picture reference details are stored, and a waiting export (pendingRun) runs once
            // and is cleared. Loading stays visible in that case because the WebView export
            // continues; with no pending work, loading is hidden.
            case 210:
                if (message.obj != null) {
                    lastRefreshTime = new Date().getTime();
                    this.pictureReference = (PictureReferenceInfo) message.obj;
                    if (this.pendingRun != null) {
                        this.pendingRun.run();
                        this.pendingRun = null;
                        break;
                    }
                    hideLoading();
                }
                break;
            // Add answer. A non-null String stamps both the check and update times, then shows
            // success, reloads and closes ADD_DIALOG, but only while groupNameInput exists. A null
            // answer flags the name as already used.
            case 211:
                hideLoading();
                if (message.obj != null) {
                    SMApp.setLastCheckTime(new Date().getTime());
                    SMApp.setLastUpdateTime(SMApp.getLastCheckTime());
                    if (((String) message.obj) == null) {
                        if (!(this.groupNameInput == null)) {
                            this.groupNameInput.setError(getString(R.string.edit_name_exists_error_hint));
                        }
                    } else if (!(this.groupNameInput == null || this.groupNameInput == null)) {
                        showSuccessDialog();
                        refreshProjectList();
                        Fragment findFragmentByTag2 = getChildFragmentManager().findFragmentByTag("ADD_DIALOG");
                        if (! (findFragmentByTag2 == null)) {
                            try {
                                ((AddItemDialog) findFragmentByTag2).dismissAllowingStateLoss();
                                break;
                            } catch (Exception e2) {
                                break;
                            }
                        }
                    }
                } else if (this.groupNameInput != null) {
                    this.groupNameInput.setError(getString(R.string.edit_name_exists_error_hint));
                    break;
                }
                break;
            // Rename answer for a folder: true shows success, reloads and closes RENAME_DIALOG,
            // and false flags the name. For any non-null answer with a projectId set, a 215
            // request for that id follows, so the title picks up the stored name.
            case 213:
                hideLoading();
                if (message.obj != null) {
                    if (((Boolean) message.obj).booleanValue()) {
                        showSuccessDialog();
                        refreshProjectList();
                        Fragment findFragmentByTag3 = getChildFragmentManager().findFragmentByTag("RENAME_DIALOG");
                        if (! (findFragmentByTag3 == null)) {
                            try {
                                ((AddItemDialog) findFragmentByTag3).dismissAllowingStateLoss();
                            } catch (Exception e3) {
                            }
                        }
                    } else if (this.groupNameInput != null) {
                        this.groupNameInput.setError(getString(R.string.edit_name_exists_error_hint));
                    }
                    if (projectId != null) {
                        String groupId = projectId;
                        AllProjectModel bleAllProjectModel = new AllProjectModel();
                        bleAllProjectModel.itemType = 0;
                        bleAllProjectModel.projectId = groupId;
                        showLoading();
                        bleHelper.sendRequest(215, groupId);
                        break;
                    }
                }
                break;
            // Folder list used by the Move entries. It is stored even when empty, which hides
            // those entries.
            case 214:
                hideLoading();
                if (message.obj != null) {
                    this.folders = (List) message.obj;
                    break;
                }
                break;
            // Folder details are copied into project when present. Then projectName and the host
            // activity's title are set, in title case. The host must be a ProjectFilesActivity
            // here, otherwise the cast throws ClassCastException.
            case 215:
                hideLoading();
                if (message.obj != null) {
                    ProjectInfo project2 = (ProjectInfo) message.obj;
                    if (project2 != null) {
                        if (project != null) {
                            this.project.projectId = project2.getGroupId();
                            this.project.projectName = project2.getGroupName();
                            this.project.createDate = project2.getDateCreated();
                            this.project.updateDate = project2.getDateModified();
                        }
                        this.projectName = project2.getGroupName();
                        ProjectFilesActivity blueProjectFilesActivity = (ProjectFilesActivity) getActivity();
                        blueProjectFilesActivity.projectName = this.projectName;
                        if (blueProjectFilesActivity.titleView != null) {
                            blueProjectFilesActivity.titleView.setText(MeasurementUtil.toTitleCase(blueProjectFilesActivity.projectName));
                            return false;
                        }
                    }
                }
                break;
            // Bulk move or delete result. True leaves selection mode, stamps the update time,
            // shows success and reloads. False shows a bottom alert with the generic save-failed
            // text, and a failure to show that alert is only logged.
            case 217:
                hideLoading();
                if (message.obj != null) {
                    if (((Boolean) message.obj).booleanValue()) {
                        if (this.adapter != null) {
                            this.adapter.setSelectionMode(0);
                        }
                        SMApp.setLastUpdateTime(new Date().getTime());
                        showSuccessDialog();
                        refreshProjectList();
                    } else {
                        String string = getString(R.string.save_failed_other);
                        BottomAlertDialogFragment failureDialog = BottomAlertDialogFragment.newInstance(0);
                        failureDialog.setupListener = new ErrorDialogBinder(this, failureDialog, string);
                        failureDialog.positiveClickListener = new DismissDialogListener(this, failureDialog);
                        try {
                            failureDialog.show(getFragmentManager(), "FailureDialog");
                        } catch (Exception e4) {
                            AppLogger.logDebug("BleFoldersFragment", "failure dialog exception");
                        }
                    }
                }
                break;
            // Floor plan details for a Share pick, copied into shareProject, which that pick must
            // have set. The share dialog opens only while awaitingDetails is true, and this case
            // leaves the flag set.
            case 218:
                hideLoading();
                if (message.obj != null) {
    
                    FloorPlanInfo floorPlan = (FloorPlanInfo) message.obj;
                    this.shareProject.itemName = floorPlan.getFloorPlanName();
                    this.shareProject.updateDate = floorPlan.getUpdateTimeLine();
                    this.shareProject.projectId = floorPlan.getFpGroupId();
                    this.shareProject.imageName = floorPlan.getCanvasImageName();
                    this.shareProject.imageAttachmentName = floorPlan.getGalleryImageName();
                    this.shareProject.measure = floorPlan.getFpJson();
                    this.shareProject.measureMeta = floorPlan.getFpMetaJson();
                    this.shareProject.projectId = floorPlan.getFpGroupId();
                    AppLogger.logDebug("{BlueProjectsFragment}", "Got measure details2 ");
    
                    if (this.awaitingDetails) {
                        showShareDialog(this.shareProject);
                    }
                }
                break;
            // List answer: ends selection and stamps lastRefreshTime. For an empty list seen by
            // the user with help not shown, it also opens the new-item menu.
            case 220:
                hideLoading();
                if (message.obj != null) {
                    this.adapter.setSelectionMode(0);
                    lastRefreshTime = new Date().getTime();
                    List list = (List) message.obj;
                    if (list != null) {
                        if (list.isEmpty() && this.visibleToUser && !this.helpShown) {
                            showNewItemMenu(this.addOns);
                        }
                        // The old lists are emptied before the new one is installed as both
                        // allItems and items, so both fields then hold the same list object.
                        // Afterwards the 214 request fetches folders for the Move entries.
                        ProjectAdapter bleProjectAdapter = this.adapter;
                        if (!(bleProjectAdapter.allItems == null || bleProjectAdapter.allItems.isEmpty())) {
                            bleProjectAdapter.allItems.clear();
                        }
                        if (!(bleProjectAdapter.items == null)) {
                            bleProjectAdapter.items.clear();
                        }
                        bleProjectAdapter.selectable = false;
                        bleProjectAdapter.selectionMode = 0;
                        bleProjectAdapter.allItems = list;
                        bleProjectAdapter.items = list;
                        AppLogger.logDebug("BleProjListAdapter", "loadData");
                        bleProjectAdapter.notifyDataSetChanged();
                        bleHelper.sendRequest(214, null);
                    } else if (this.visibleToUser && !this.helpShown) {
                        showNewItemMenu(this.addOns);
                    }
                }
                break;
            // Only hides loading.
            case 226:
                hideLoading();
                return false;
            // Measurement details for a Share pick are stored in shareProject, and the share
            // dialog opens while they are awaited. awaitingDetails is cleared whether or not
            // details arrived.
            case 227:
                hideLoading();
                if (message.obj != null) {
                    ArrayList arrayList = (ArrayList) message.obj;
                    if (!(arrayList == null || this.shareProject == null)) {
                        this.shareProject.measurementDetails = arrayList;
                        AppLogger.logDebug("{BlueProjectsFragment}", "Got measure details1 " + this.shareProject.measurementDetails.size());
                        if (this.awaitingDetails) {
                            showShareDialog(this.shareProject);
                        }
                    }
                } else {
                    AppLogger.logDebug("{BlueProjectsFragment}", "No measure details ");
                }
                this.awaitingDetails = false;
                return false;
            // Add-ons answer. A null answer becomes an empty list, which is then sorted by
            // ascending add-on id through subtraction; for example, ids 5 and 2 give 3, so 2 comes
            // first. The list request follows.
            case 233:
                hideLoading();
                this.addOns = (ArrayList) message.obj;
                if (this.addOns == null) {
                    this.addOns = new ArrayList<>();
                }
                Collections.sort(this.addOns, new Comparator<AddOnInfo>() {
                    @Override
                    public final int compare(AddOnInfo first, AddOnInfo second) {
                        return first.getAdd_on_id() - second.getAdd_on_id();
                    }
                });
                refreshProjectList();
                break;
        }
        return false;
    }

    @Override
    public final void onClick(View view) {
        // The search clear icon only clears the text, which fires the watcher: it restores the
        // search icon and drops the filter.
        if (view.getId() == R.id.search_view_delete) {
            this.searchView.setText("");
            return;
        }
        // Any other click first hides the selection panel and ends select mode in the UI.
        this.selectButtonPanel.setVisibility(View.GONE);
        this.selectPositiveButton.setVisibility(View.GONE);
        this.selectCancelButton.setVisibility(View.GONE);
        // Bottom settings come back only when no projectId is set, matching onCreateView.
        if (this.projectId == null) {
            this.bottomSettings.setVisibility(View.VISIBLE);
        } else {
            this.bottomSettings.setVisibility(View.GONE);
        }
        int id = view.getId();
        if (id != R.id.htas_more_image) {
            if (id != R.id.select_cancel_button) {
                // The button's current text picks the action. Delete confirms over adapter.items.
                // Move sends adapter.items to FolderSelectActivity, whose result comes back as
                // request 268.
                if (id == R.id.select_positive_button) {
                    if (this.selectPositiveButton.getText().equals(getString(R.string.edit_delete_label))) {
                        confirmDeleteProjects(this.adapter.items);
                    } else if (this.selectPositiveButton.getText().equals(getString(R.string.move_option_label))) {
                        Intent intent = new Intent(getActivity(), FolderSelectActivity.class);
                        intent.putExtra("object", (ArrayList) this.adapter.items);
                        startActivityForResult(intent, 268);
                    }
                }
    
            } else {
                // Cancel only leaves selection mode; the panel is already hidden above.
                this.adapter.setSelectionMode(0);
            }
        } else {
            // The more button ends any selection first, then opens the options menu unless
            // hasShownFragment reports it is already there.
            this.adapter.setSelectionMode(0);
            if (this.titleView != null && !hasShownFragment("PROJECTS_OPTIONS_DIALOG")) {
                List arrayList = new ArrayList();
                ListDialogFragmentModel customImage = new ListDialogFragmentModel();
                arrayList.add(new ListDialogFragmentModel("NEW_FILE", getString(R.string.projects_add_new_file), 0, false));
                arrayList.add(new ListDialogFragmentModel("NEW_FOLDER", getString(R.string.projects_add_new_folder), 0, false));
                // Entries depend on the list. With items, DELETE is added, and MOVE only when
                // folders are known too. Example: three items and no folders give NEW_FILE,
                // NEW_FOLDER and DELETE; an empty list gives only the first two.
                if (this.adapter != null && this.adapter.getItemCount() > 0) {
                    if (this.folders != null && !this.folders.isEmpty()) {
                        arrayList.add(new ListDialogFragmentModel("MOVE", getString(R.string.move_option_label), 0, false));
                    }
                    arrayList.add(new ListDialogFragmentModel("DELETE", getString(R.string.delete_option_label), 0, false));
                }
                ListPopupAdapter projectOptionsAdapter  = new ListPopupAdapter(arrayList);
                final List options = arrayList;
                ListDialogFragment newInstanceForProject = ListDialogFragment.newInstanceForProject(getString(R.string.project_options), projectOptionsAdapter ,new ListDialogListener() {
                    @Override
                    public final void onItemSelected(int i, AllProjectModel model) {
                        // The position indexes the list the adapter shows, so it maps back to the
                        // entry picked.
                        if (options == null) {
                            return;
                        }
                        ListDialogFragmentModel listDialogFragmentModel = (ListDialogFragmentModel) options.get(i);
                        if (listDialogFragmentModel == null) {
                            return;
                        } else {
                            String str = listDialogFragmentModel.listId;
                            if ("NEW_FILE".equalsIgnoreCase(str)) {
                                ProjectsFragment.this.showNewFileOptions(ProjectsFragment.this.addOns);
                            } else if ("NEW_FOLDER".equalsIgnoreCase(str)) {
                                ProjectsFragment.this.showAddFolderDialog(ProjectsFragment.this.getString(R.string.new_folder_name_label));
                            } else if ("MOVE".equalsIgnoreCase(str)) {
                                // MOVE enters mode 3 only when hasItemIds is true. The positive
                                // button starts disabled and grey until onItemCheckChanged sees a
                                // selection, and bottom settings stay hidden while selecting.
                                if (!ProjectsFragment.this.adapter.hasItemIds()) {
                                } else {
                                    ProjectsFragment.this.selectButtonPanel.setVisibility(View.VISIBLE);
                                    ProjectsFragment.this.selectPositiveButton.setVisibility(View.VISIBLE);
                                    ProjectsFragment.this.selectPositiveButton.setEnabled(false);
                                    ProjectsFragment.this.selectPositiveButton.setText(ProjectsFragment.this.getString(R.string.move_option_label));
                                    ProjectsFragment.this.selectPositiveButton.setTextColor(ProjectsFragment.this.getResources().getColor(R.color.sm_inactive_gray));
                                    ProjectsFragment.this.selectCancelButton.setVisibility(View.VISIBLE);
                                    ProjectsFragment.this.bottomSettings.setVisibility(View.GONE);
                                    ProjectsFragment.this.adapter.setSelectionMode(3);
                                }
                            } else if ("DELETE".equalsIgnoreCase(str)) {
                                // DELETE enters mode 2 without the hasItemIds check, with the same
                                // disabled, grey positive button.
                                ProjectsFragment.this.selectButtonPanel.setVisibility(View.VISIBLE);
                                ProjectsFragment.this.selectPositiveButton.setVisibility(View.VISIBLE);
                                ProjectsFragment.this.selectPositiveButton.setEnabled(false);
                                ProjectsFragment.this.selectPositiveButton.setTextColor(ProjectsFragment.this.getResources().getColor(R.color.sm_inactive_gray));
                                ProjectsFragment.this.selectPositiveButton.setText(ProjectsFragment.this.getString(R.string.edit_delete_label));
                                ProjectsFragment.this.selectCancelButton.setVisibility(View.VISIBLE);
                                ProjectsFragment.this.bottomSettings.setVisibility(View.GONE);
                                ProjectsFragment.this.adapter.setSelectionMode(2);
                            }
                        }
                    }

                    @Override
                    public final void onCancel() {
                    }
                }, null, getString(R.string.cancel));
                try {
                    // A failure to show the menu is ignored.
                    newInstanceForProject.show(getFragmentManager(), "PROJECTS_OPTIONS_DIALOG");
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Adapter callbacks: a tap opens the item's option menu, and a check change decides whether
     * the positive selection button is enabled.
     */
    private ProjectActionListener adapterListener = new ProjectActionListener() {
        @Override
        public final void onItemClicked(AllProjectModel AllProjectModel) {
            if (ProjectsFragment.this.titleView == null) {
                return;
            }
            ProjectsFragment.this.showFileFolderOptions(AllProjectModel);

        }

        @Override
        public final void onItemCheckChanged(AllProjectModel project) {
            // hasSelection becomes false only when the scan below reaches the end without finding
            // a selected eligible item.
            boolean hasSelection = true;
            if (! (selectPositiveButton == null)) {
                if (project != null) {
                    // Delete mode is read from the positive button text, as in onClick.
                    boolean deleteMode = ProjectsFragment.this.selectPositiveButton.getText().equals(getString(R.string.edit_delete_label));
                    // In move mode folders (no item id) cannot be selected
                    if ((project.itemId == null && !deleteMode) || !project.isSelected) {
                        // Reached when an item is unchecked, or when a folder is checked in move
                        // mode. Neither adds a valid selection, so the list is rescanned. Checking
                        // an eligible item skips this and enables the button directly. Example: in
                        // move mode with one file checked, unchecking it finds no other selected
                        // file and greys the button.
                        if (ProjectsFragment.this.adapter.items != null) {
                            List arrayList = new ArrayList();
                            Iterator it = ProjectsFragment.this.adapter.items.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                        hasSelection = false;
                                    break;
                                    }
                                AllProjectModel bleAllProjectModel = (AllProjectModel) it.next();
                                // Eligible means having an item id, or any item at all in delete
                                // mode. The first selected eligible item stops the scan and leaves
                                // the button as it was.
                                if ((bleAllProjectModel.itemId != null || deleteMode) && bleAllProjectModel.isSelected) {
                                    break;
                                }
                                }
                            if (!hasSelection) {
                                ProjectsFragment.this.selectPositiveButton.setEnabled(false);
                                ProjectsFragment.this.selectPositiveButton.setTextColor(ProjectsFragment.this.getResources().getColor(R.color.sm_inactive_gray));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    ProjectsFragment.this.selectPositiveButton.setEnabled(true);
                    ProjectsFragment.this.selectPositiveButton.setTextColor(ProjectsFragment.this.getResources().getColor(R.color.black));
                }
            }
        }
    };

    /**
     * Needs a model, and no dialog already under saveDialogTag according to hasChildFragment.
     * Offers SAVE and MAIL, which build the same PDF and differ only in the mode passed to
     * writePlanPdfAsync: 0 for SAVE, 1 for MAIL.
     */
    private void showShareDialog(final AllProjectModel selectedModel) {
        if (selectedModel != null) {
            if (!hasChildFragment(this.saveDialogTag)) {
                ListPopupAdapter listPopupAdapter = new ListPopupAdapter();
                final List arrayList = new ArrayList();
                arrayList.add(new ListDialogFragmentModel("SAVE", MeasurementUtil.toTitleCase(getString(R.string.save_label).toLowerCase(Locale.getDefault())), 0, false));
                arrayList.add(new ListDialogFragmentModel("MAIL", getResources().getString(R.string.mail_image_label), 0, false));
                ListDialogFragment newInstanceForProject = ListDialogFragment.newInstanceForProject(getString(R.string.share_option_label), listPopupAdapter , new ListDialogListener() {
                    @Override
                    public final void onItemSelected(int i, AllProjectModel model) {
                        // The position indexes arrayList, which setModels below also gives to the
                        // adapter.
                        ListDialogFragmentModel listDialogFragmentModel = (ListDialogFragmentModel) arrayList.get(i);
                        if (listDialogFragmentModel == null) {
                            AppLogger.logError("BaseFragment", "NO ITEM CLICKED ");
                            return;
                        }
                        AppLogger.logDebug("{BlueProjectsFragment}", "ITEM CLICKED " + listDialogFragmentModel.listId);
                        String str = listDialogFragmentModel.listId;
                        try {
                            AppLogger.logDebug("{BlueProjectsFragment}", "onShare " + str);
                            if ("SAVE".equalsIgnoreCase(str)) {
                                // A fresh name per pick keeps exports from overwriting each other,
                                // and exportTitle keeps the item name for the mail subject.
                                exportFileName = UUID.randomUUID().toString()+".pdf";
                                exportTitle = selectedModel.itemName;
                                if (selectedModel.itemType == 2) {
                                    // Picture references are rendered in an offscreen WebView before the PDF is written
                                    bleHelper.sendRequest(210, new Integer(selectedModel.itemId));
                                    showLoading();
                                    final WebView webView = new WebView(getContext());
                                    pendingRun = new Runnable() {
                                        @Override
                                        public final void run() {
                                            // Sizes the WebView in pixels as the reference size
                                            // times display density; for example, 400 x 300 at
                                            // density 2.0 gives 800 x 600. layout is called by
                                            // hand because the view is not added to any layout
                                            // here.
                                            DisplayMetrics displayMetrics = new DisplayMetrics();
                                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					                    					                    int width = (int) (((float) pictureReference.getWidth()) * displayMetrics.density);
					                    					                    int height = (int) (((float) pictureReference.getHeight()) * displayMetrics.density);
					                    					                    android.widget.AbsoluteLayout.LayoutParams layoutParams = new android.widget.AbsoluteLayout.LayoutParams(width, height, 0, 0);
					                    					                    webView.setLayoutParams(layoutParams);
					                    					                    webView.layout(0, 0, width, height);
					                    					                    webView.loadUrl("file:///android_asset/editor_js_compiled/" + "pictureReference.html");
					                    					                }
                                        };
                                    // Exposed to the page as the JavaScript object Android. Each
                                    // save call renders the strokes over the reference image and
                                    // writes a JPEG at quality 85 to sm_markup_<count> in the app
                                    // files directory.
                                    webView.addJavascriptInterface(new Object() {
                                        int count = 0;
                                        boolean saved = false;

                                        @JavascriptInterface
                                        public final void save(String content, String strokes) {
                                            count++;
                                            Bitmap bitmap = NewCreatePictureReferenceActivity.renderAnnotatedImage(new File(pictureReference.getImagePath()), strokes);
					                    					                    FileOutputStream fileOutputStream;
					                    					                    try {
					                    					                        String markupPath = SMApp.getAppContext().getFilesDir().toString() + File.separator +"/sm_markup_";
					                    					                        fileOutputStream = new FileOutputStream(markupPath+count);
					                    					                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
					                    					                        fileOutputStream.close();
					                    					                        AppLogger.logDebug("{BlueProjectsFragment}", "Image File " + markupPath+count);
					                    					                    } catch (IOException e) {
					                    					                        e.printStackTrace();
					                    					                    }
					                    					                    // From the second save call on, PDF writing is
					                    					                    // posted to the handler, because interface methods
					                    					                    // run on a WebView background thread. The WebView is
					                    					                    // destroyed in that same posted step.
					                    					                    if (count >= 2) {
					                    					                        handler.post(new Runnable() {
					                    					                            @Override
					                    					                            public final void run() {
					                    					                                if (saved) {
					                    					                                    hideLoading();
					                    					                                } else {
					                    					                                    MeasurementUtil.writePlanPdfAsync(handler, getContext().getFilesDir() + "/" + exportFileName, 0, selectedModel);
					                    					                                }
					                    					                                webView.destroy();
					                    					                            }
					                    					                        });
					                    					                    }
					                    					                }
                                            }, "Android");
                                    webView.setWebChromeClient(new WebChromeClient() {
                                        private boolean loaded = false;

                                        @Override
                                        public final void onProgressChanged(WebView webView, int i) {
                                            super.onProgressChanged(webView, i);
                                            // Progress 100 can be reported more than once, so
                                            // loaded makes the export script run a single time.
                                            if (i == 100 && !loaded) {
                                                loaded = true;
					                    				                    String imageAnnotations = pictureReference.getJson();
					                    				                    String widthText = "" + pictureReference.getWidth();
					                    				                    String heightText = "" + pictureReference.getHeight();
					                    				                    String unit = session.getMeasureSystem();
					                    				                    String title = "javascript:exportImage(";
					                    				                    try {
					                    				                        int[] imageSize = MeasurementUtil.readImageSize(new File(pictureReference.getImagePath()));
					                    				                        // Builds a call like exportImage(<json>, {width:
					                    				                        // 400, height: 300, imageWidth:4000 ,
					                    				                        // imageHeight:3000}, '<unit>'); the JSON is
					                    				                        // inserted as is, so it must be a valid JavaScript
					                    				                        // expression.
					                    				                        webView.loadUrl(title + imageAnnotations + ", {width: " + widthText + ", height: " + heightText + ", imageWidth:" + imageSize[0] + " , imageHeight:" + imageSize[1] + "}, " + "'" + unit + "');");
					                    				                    } catch (IOException e) {
					                    				                        // If the image size cannot be read, loading is
					                    				                        // hidden and the export failure is reported.
					                    				                        hideLoading();
					                    				                        AppLogger.logError("{BlueProjectsFragment}", "Unable to read image size", e);
					                    				                        Toast.makeText(SMApp.getAppContext(), getString(R.string.save_failed_other), Toast.LENGTH_SHORT).show();
					                    				                    }
					                    				                }
                                        }

                                    });
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public final void onPageFinished(WebView webView, String str) {
                                            super.onPageFinished(webView, str);
                                        }
                                    });
                                    // Initial scale 0 leaves scaling to the WebView default.
                                    // JavaScript must be on for exportImage and the Android
                                    // interface. File access from file URLs lets the asset page
                                    // load local files, and cache mode 2 is
                                    // WebSettings.LOAD_NO_CACHE.
                                    webView.setInitialScale(0);
                                    webView.setVerticalScrollBarEnabled(false);
                                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.getSettings().setAllowFileAccessFromFileURLs(true);
                                    webView.getSettings().setCacheMode(2);
                                } else {
                                    // Other item types write the PDF at once in mode 0, with no
                                    // WebView step.
                                    MeasurementUtil.writePlanPdfAsync(handler, SMApp.getAppContext().getFilesDir()+"/"+exportFileName, 0, selectedModel);
                                }
                                AppLogger.logDebug("{BlueProjectsFragment}", "PDF triggered successfully!");
                            } else if ("MAIL".equalsIgnoreCase(str)) {
                                // Same pipeline as SAVE, including the 210 wait and the two save
                                // calls, but with mode 1 passed to writePlanPdfAsync in both
                                // branches.
                                exportFileName = UUID.randomUUID().toString()+".pdf";
                                exportTitle = selectedModel.itemName;
                                if (selectedModel.itemType == 2) {
                                    bleHelper.sendRequest(210, new Integer(selectedModel.itemId));
                                    showLoading();
                                    final WebView webView = new WebView(getContext());
                                    pendingRun = new Runnable() {
                                        @Override
                                        public final void run() {
                                            DisplayMetrics displayMetrics = new DisplayMetrics();
                                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					                    					                    int width = (int) (((float) pictureReference.getWidth()) * displayMetrics.density);
					                    					                    int height = (int) (((float) pictureReference.getHeight()) * displayMetrics.density);
					                    					                    android.widget.AbsoluteLayout.LayoutParams layoutParams = new android.widget.AbsoluteLayout.LayoutParams(width, height, 0, 0);
					                    					                    webView.setLayoutParams(layoutParams);
					                    					                    webView.layout(0, 0, width, height);
					                    					                    webView.loadUrl("file:///android_asset/editor_js_compiled/" + "pictureReference.html");
					                    					                }
                                        };
                                    // Same interface as in SAVE; markup files reuse the
                                    // sm_markup_<count> names.
                                    webView.addJavascriptInterface(new Object() {
                                        int count = 0;
                                        boolean saved = false;

                                        @JavascriptInterface
                                        public final void save(String content, String strokes) {
                                            count++;
                                            Bitmap bitmap = NewCreatePictureReferenceActivity.renderAnnotatedImage(new File(pictureReference.getImagePath()), strokes);
					                    					                    FileOutputStream fileOutputStream;
					                    					                    try {
					                    					                        String markupPath = SMApp.getAppContext().getFilesDir().toString() + File.separator +"/sm_markup_";
					                    					                        fileOutputStream = new FileOutputStream(markupPath+count);
					                    					                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
					                    					                        fileOutputStream.close();
					                    					                        AppLogger.logDebug("{BlueProjectsFragment}", "Image File " + markupPath+count);
					                    					                    } catch (IOException e) {
					                    					                        e.printStackTrace();
					                    					                    }
					                    					                    if (count >= 2) {
					                    					                        handler.post(new Runnable() {
					                    					                            @Override
					                    					                            public final void run() {
					                    					                                if (saved) {
					                    					                                    hideLoading();
					                    					                                } else {
					                    					                                    MeasurementUtil.writePlanPdfAsync(handler, getContext().getFilesDir() + "/" + exportFileName, 1, selectedModel);
					                    					                                }
					                    					                                webView.destroy();
					                    					                            }
					                    					                        });
					                    					                    }
					                    					                }
                                            }, "Android");
                                    webView.setWebChromeClient(new WebChromeClient() {
                                        private boolean loaded = false;

                                        @Override
                                        public final void onProgressChanged(WebView webView, int i) {
                                            super.onProgressChanged(webView, i);
                                            if (i == 100 && !loaded) {
                                                loaded = true;
					                    				                    String imageAnnotations = pictureReference.getJson();
					                    				                    String widthText = "" + pictureReference.getWidth();
					                    				                    String heightText = "" + pictureReference.getHeight();
					                    				                    String unit = session.getMeasureSystem();
					                    				                    String title = "javascript:exportImage(";
					                    				                    try {
					                    				                        int[] imageSize = MeasurementUtil.readImageSize(new File(pictureReference.getImagePath()));
					                    				                        webView.loadUrl(title + imageAnnotations + ", {width: " + widthText + ", height: " + heightText + ", imageWidth:" + imageSize[0] + " , imageHeight:" + imageSize[1] + "}, " + "'" + unit + "');");
					                    				                    } catch (IOException e) {
					                    				                        hideLoading();
					                    				                        AppLogger.logError("{BlueProjectsFragment}", "Unable to read image size", e);
					                    				                        Toast.makeText(SMApp.getAppContext(), getString(R.string.save_failed_other), Toast.LENGTH_SHORT).show();
					                    				                    }
					                    				                }
                                        }

                                    });
                                    webView.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public final void onPageFinished(WebView webView, String str) {
                                            super.onPageFinished(webView, str);
                                        }
                                    });
                                    webView.setInitialScale(0);
                                    webView.setVerticalScrollBarEnabled(false);
                                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.getSettings().setAllowFileAccessFromFileURLs(true);
                                    webView.getSettings().setCacheMode(2);
                                } else {
                                    MeasurementUtil.writePlanPdfAsync(handler, SMApp.getAppContext().getFilesDir()+"/"+exportFileName, 1, selectedModel);
                                }
                                AppLogger.logDebug("{BlueProjectsFragment}", "PDF triggered successfully!");
                            }
                        } catch (Exception e) {
                            // Any failure in either branch, including a non-numeric itemId, clears
                            // exportFileName and is logged.
                            exportFileName = null;
                            AppLogger.logError("{BlueProjectsFragment}", "onShare exception ", e);
                        }
                    }

                    @Override
                    public final void onCancel() {
                    }
                }, selectedModel, getString(R.string.cancel));
                // Models are set after the listener has captured arrayList and before show, so the
                // adapter and the listener share one list.
                listPopupAdapter.setModels(arrayList);
                newInstanceForProject.show(getFragmentManager(), this.saveDialogTag);
            } else {
                return;
            }
        }
    }

    /**
     * Opens the per-item menu, first dismissing any FOLDER_DIALOG still showing so only one is up.
     * Folders (null itemId) get View, Rename and Delete. Files get View, Edit, Share, Rename, Move
     * when folders are known, and Delete.
     */
    protected final void showFileFolderOptions(final AllProjectModel AllProjectModel) {
        AppLogger.logDebug("{BlueProjectsFragment}", "showFileFolderOptions");
        if (AllProjectModel != null && titleView != null) {
            Fragment findFragmentByTag = getFragmentManager().findFragmentByTag("FOLDER_DIALOG");
            if (findFragmentByTag != null) {
                try {
                    ((ListDialogFragment) findFragmentByTag).dismissAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            final List arrayList = new ArrayList();
            ListDialogFragmentModel listDialogFragmentModel;
            if (AllProjectModel.itemId == null) {
                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "VIEW";
                listDialogFragmentModel.title = getString(R.string.view_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);

                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "RENAME";
                listDialogFragmentModel.title = getString(R.string.rename_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);

                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "DELETE";
                listDialogFragmentModel.title = getString(R.string.delete_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);
                } else {
                // Type 3 items also log an analytics event when their menu opens.
                if (AllProjectModel.itemType == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "Projects");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings", bundle);
                }

                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "VIEW";
                listDialogFragmentModel.title = getString(R.string.view_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);

                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "EDIT";
                listDialogFragmentModel.title = getString(R.string.edit_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);

                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "SHARE";
                listDialogFragmentModel.title = getString(R.string.share_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);

                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "RENAME";
                listDialogFragmentModel.title = getString(R.string.rename_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);

                // Move appears only after a 214 answer has returned at least one folder.
                if (! (this.folders == null || this.folders.isEmpty())) {
                    listDialogFragmentModel = new ListDialogFragmentModel();
                    listDialogFragmentModel.listId = "MOVE";
                    listDialogFragmentModel.title = getString(R.string.move_option_label);
                    listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                    arrayList.add(listDialogFragmentModel);
                }

                listDialogFragmentModel = new ListDialogFragmentModel();
                listDialogFragmentModel.listId = "DELETE";
                listDialogFragmentModel.title = getString(R.string.delete_option_label);
                listDialogFragmentModel.titleTypeface = FontCache.getOpenSansBold();
                arrayList.add(listDialogFragmentModel);
            }
            ListPopupAdapter listPopupAdapter = new ListPopupAdapter(arrayList);
            // The listener acts on clickedModel as handed back by the dialog. arrayList and the
            // adapter share one list, so position i is the entry picked.
            ListDialogFragment optionsDialog = ListDialogFragment.newInstanceForProject(null, listPopupAdapter, new ListDialogListener() {
                @Override
                public final void onItemSelected(int i, AllProjectModel clickedModel) {
                    if (arrayList == null) {
                        return;
                    }
                    ListDialogFragmentModel listDialogFragmentModel = (ListDialogFragmentModel) arrayList.get(i);
                    if (listDialogFragmentModel == null) {
                        AppLogger.logError("{BlueProjectsFragment}", "NO ITEM CLICKED ");
                    } else {
                        String str = listDialogFragmentModel.listId;
                        Bundle bundle = new Bundle();
                        // View routes by type. A folder opens ProjectFilesActivity for its
                        // projectId; types 2, 3 and 1 open their detail screens with the parsed
                        // item id; any other type does nothing.
                        if (str.equals("VIEW")) {
                            if (clickedModel.itemId == null) {
                                ProjectsFragment.this.getActivity().startActivity(
                                        ProjectFilesActivity.newIntent(ProjectsFragment.this.getActivity(),
                                                clickedModel.projectId, clickedModel.projectName, clickedModel));
                            } else if (clickedModel.itemType == 2) {
                                Intent intent = new Intent(ProjectsFragment.this.getActivity(), PhotomarkupDetailActivity.class);
                                intent.putExtra("_id", Integer.parseInt(clickedModel.itemId));
                                intent.putExtra("type", 2);
                                intent.putExtra("object", clickedModel);
                                ProjectsFragment.this.startActivity(intent);
                            } else if (clickedModel.itemType == 3) {
                                bundle.putString("screen_name", "Projects");
                                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_View", bundle);
                                Intent intent2 = new Intent(ProjectsFragment.this.getActivity(), MeasurementDetailActivity.class);
                                intent2.putExtra("_id", Integer.parseInt(clickedModel.itemId));
                                intent2.putExtra("type", 3);
                                intent2.putExtra("object", clickedModel);
                                ProjectsFragment.this.startActivity(intent2);
                            } else if (clickedModel.itemType == 1) {
                                Intent intent3 = new Intent(ProjectsFragment.this.getActivity(), RoomplanDetailActivity.class);
                                intent3.putExtra("_id", Integer.parseInt(clickedModel.itemId));
                                intent3.putExtra("type", 1);
                                intent3.putExtra("object", clickedModel);
                                ProjectsFragment.this.startActivity(intent3);
                            }
    
                        } else if (str.equals("EDIT")) {
                            bundle.putString("screen_name", "Projects");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Edit", bundle);
                            if (clickedModel.itemType == 2) {
                                Intent intent4 = new Intent(ProjectsFragment.this.getActivity(), NewCreatePictureReferenceActivity.class);
                                intent4.putExtra("cf_id", Integer.parseInt(clickedModel.itemId));
                                intent4.putExtra("EDIT_MODE", 1);
                                ProjectsFragment.this.startActivity(intent4);
                            } else if (clickedModel.itemType == 3) {
                                Intent intent5 = new Intent(ProjectsFragment.this.getActivity(), MeasurementListActivity.class);
                                intent5.putExtra("_id", Integer.parseInt(clickedModel.itemId));
                                intent5.putExtra("type", 3);
                                intent5.putExtra("object", clickedModel);
                                intent5.putExtra("EDIT_MODE", 1);
                                ProjectsFragment.this.startActivity(intent5);
                            } else if (clickedModel.itemType == 1) {
                                Intent intent6 = new Intent(ProjectsFragment.this.getActivity().getApplicationContext(), NewCreateFloorPlanHomeActivity.class);
                                intent6.putExtra("cf_id", Integer.parseInt(clickedModel.itemId));
                                intent6.putExtra("cf_edit", true);
                                ProjectsFragment.this.startActivity(intent6);
                            }
    
                        } else if (str.equals("DELETE")) {
                            if (clickedModel.itemType == 2) {
                                ProjectsFragment.this.showDeleteProjectDialog(clickedModel);
                                return;
                            } else if (clickedModel.itemType == 3) {
                                ProjectsFragment.this.showDeleteProjectDialog(clickedModel);
                                return;
                            } else if (clickedModel.itemType == 1) {
                                ProjectsFragment.this.showDeleteProjectDialog(clickedModel);
                                return;
                            } else if (clickedModel.itemId == null) {
                                ProjectsFragment.this.showDeleteProjectDialog(clickedModel);
                                return;
                            }
                        } else if (str.equals("RENAME")) {
                            AppLogger.logDebug("{BlueProjectsFragment}", "RENAME");
                            bundle.putString("screen_name", "Projects");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Rename", bundle);
                            // Folder and file renames differ only in the dialog label.
                            if (clickedModel.itemId == null) {
                                ProjectsFragment.this.showRenameDialog(clickedModel, ProjectsFragment.this.getString(R.string.rename_project_label));
                            } else {
                                ProjectsFragment.this.showRenameDialog(clickedModel, ProjectsFragment.this.getString(R.string.rename_file_label));
                            }
                        } else if (str.equalsIgnoreCase("MOVE")) {
                            bundle.putString("screen_name", "Projects");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Move", bundle);
                            // A single-item move reuses FolderSelectActivity with a one-element
                            // list. Its result comes back as request 268, like a bulk move.
                            List moveList = new ArrayList();
                            moveList.add(clickedModel);
                            Intent intent7 = new Intent(ProjectsFragment.this.getActivity(), FolderSelectActivity.class);
                            intent7.putExtra("object", (ArrayList) moveList);
                            intent7.putExtra("check_if_selected", false);
                            intent7.putExtra("from_projects_fragment", true);
                            ProjectsFragment.this.startActivityForResult(intent7, 268);
                        } else if (str.equals("SHARE")) {
                            bundle.putString("screen_name", "Projects");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Share", bundle);
                            // Types 3 and 1 first fetch details (227 or 218), and the share dialog
                            // opens from that answer; other types open it now. awaitingDetails is
                            // set after either path, and on the direct path it stays true until a
                            // 227 answer clears it.
                            if (clickedModel != null) {
                                ProjectsFragment.this.shareProject = clickedModel;
                                if (ProjectsFragment.this.shareProject.itemType == 3) {
                                    int parseInt = Integer.parseInt(clickedModel.itemId);
                                    ProjectsFragment.this.bleHelper.sendRequest(227, Integer.valueOf(parseInt));
                                } else if (ProjectsFragment.this.shareProject.itemType == 1) {
                                    ProjectsFragment.this.bleHelper.sendRequest(218, new Integer(clickedModel.itemId));
                                } else {
                                    ProjectsFragment.this.showShareDialog(ProjectsFragment.this.shareProject);
                                }
                                ProjectsFragment.this.awaitingDetails = true;
                            }
                        }
                    }
                }

                @Override
                public final void onCancel() {
                }
            }, AllProjectModel, getString(R.string.cancel));
            try {
                // A failure to show the menu is ignored.
                optionsDialog.show(getFragmentManager(), "FOLDER_DIALOG");
            } catch (Exception e2) {
            }
        }
    }
}
