/*
 * Holds the shared behaviour of fragments that list projects and send requests through bleHelper.
 * It creates the handler and helper once, keeps one static full-screen progress dialog, and builds
 * the delete, new-item, new-file, add-folder, rename and success dialogs. Dialog actions send
 * their requests through bleHelper and MeasurementUtil, often after showLoading, so setupHandler
 * must run before any of them. Every dialog builder checks its tag first, and most also do nothing
 * while titleView is null. Constants.currentLabel is carried across recreation through the
 * saved-state bundle.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.ProjectInfo;
import com.synefen.smartmeasure.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base fragment with shared progress and project dialog helpers.
 *
 */
public class ProjectListFragment extends BlueBaseFragment {

    /**
     * Set after the new-item menu is shown; nothing in this class clears it.
     */
    protected boolean helpShown=false;
    /**
     * Static, so one progress dialog is shared by every instance of this fragment and its
     * subclasses. Null means none is showing as far as showLoading and hideLoading can tell.
     */
    protected static FullScreenProgressDialog progressDialog;
    /**
     * Not assigned in this class. The dialog builders treat a null titleView as not ready and
     * return without showing anything, and the folder and rename save callbacks return false while
     * it is null.
     */
    protected TextView titleView;
    /**
     * Overwritten on each save in the folder and rename dialogs with that dialog's name field.
     */
    protected EditText groupNameInput;
    /**
     * Fixed codes kept for subclasses; nothing in this class reads them.
     */
    protected final int requestCodePrimary = 209;
    protected final int requestCodeSecondary = 210;
    protected final int requestCodeTertiary = 101;
    protected final int requestCodeQuaternary = 102;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so nothing queued on the
        // handler runs after the fragment is destroyed. Any exception here is swallowed.
        try{
            if(handler!=null)
                handler.removeCallbacksAndMessages(null);
        }catch(Exception e){

        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState!=null){
            // When the bundle holds no saved label, the current static value is left as it is.
            if(savedInstanceState.getString("BLE_ADDR")==null)
                return;
            Constants.currentLabel=savedInstanceState.getString("BLE_ADDR");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null label is stored, which pairs with the null check on restore.
        if(Constants.currentLabel !=null){
            outState.putString("BLE_ADDR", Constants.currentLabel);
        }


    }

    @Override
    protected final void setupHandler(Handler.Callback callback){
        // Creates the helper and handler only once. Later calls, even with a different callback,
        // are ignored, and an existing handler is reused rather than replaced.
        if(bleHelper==null){
            bleHelper=new ValueWrapper(null);
            if(handler==null)
                handler=new Handler(callback);
            bleHelper.setHandler(handler);
        }
    }

    @Override
    public final synchronized void showLoading(){
        // A recorded dialog means loading is already up, so repeated calls do not add dialogs. If
        // show throws, the exception is dropped and the field keeps the new instance until
        // hideLoading clears it.
        if(progressDialog!=null)
            return;
        if(progressDialog==null){
            try {
                AppLogger.logDebug("BaseActivity","show progress");
                progressDialog = FullScreenProgressDialog.newInstance();
                progressDialog.show(getFragmentManager(),"progressDialog");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final synchronized void hideLoading(){
        try {
            AppLogger.logDebug("BaseActivity","dismissFullScreenProgressBar");
            if (progressDialog != null) {
                // Dismissing is skipped once the activity is destroyed, but the field is still
                // cleared so the next showLoading can create a new dialog. A null activity throws
                // inside the try, and the catch clears the field too.
                if (!getActivity().isDestroyed()) {
                    progressDialog.dismissAllowingStateLoss();
                }
                progressDialog = null;
            }
        }catch (Exception e){
            AppLogger.logError("BaseActivity", "dismissFullScreenProgressBar exception", e);
            progressDialog = null;
        }
    }

    protected void refreshProjectList(){
        // Sends request 220 with a new model whose itemType is 0, after loading is shown.
        // bleHelper must already exist from setupHandler, since it is used here without a null
        // check.
        AllProjectModel root = new AllProjectModel();
        root.itemType = 0;
        showLoading();
        bleHelper.sendRequest(220, root);
    }


    protected final void confirmDeleteProjects(final List<AllProjectModel> list) {
        // A null or empty list never opens the dialog: the user gets a toast and the list is
        // requested again.
        if (list == null || list.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.toast_nothing_to_delete), Toast.LENGTH_SHORT).show();
            refreshProjectList();
            return;
        }
        // Returns silently when titleView is not set or a fragment tagged DELETE_DIALOG is already
        // found.
        if (titleView == null || hasShownFragment("DELETE_DIALOG")) {
            return;
        }
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
        // Sets the same texts as DeleteDialogBinder, written inline. It reads the dialog's views,
        // so it only works once those views exist.
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {
            @Override
            public final void onReady() {
                dialog.titleView.setText(getString(R.string.delete_option_label));
                dialog.descView.setText(getString(R.string.delete_confirmation_message));
                dialog.negativeButton.setText(getString(R.string.cancel_dialog_button));
                dialog.positiveButton.setText(getString(R.string.edit_delete_label));
            }
        };

        dialog.positiveClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Without a helper the click is ignored and the dialog stays open.
                if (bleHelper == null) {
                    return;
                }
                // The list is the final reference checked on entry. If it has since been emptied,
                // the dialog is dismissed here, the loop finds nothing, and the toast-and-refresh
                // branch still runs.
                if (list == null || list.isEmpty()) {
                    dialog.dismissAllowingStateLoss();
                }
                // Only selected items are sent. For example, three items with one marked
                // isSelected produce a one-item list, and three unselected items take the
                // toast-and-refresh path.
                List<AllProjectModel> deleteItems = new ArrayList<>();
                for (AllProjectModel item : list) {
                    if (item != null && item.isSelected) {
                        deleteItems.add(item);
                    }
                }
                if (!deleteItems.isEmpty()) {
                    // Loading stays up after the dialog closes, until hideLoading is called.
                    showLoading();
                    MeasurementUtil.sendItemList(bleHelper, deleteItems);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_nothing_to_delete), Toast.LENGTH_SHORT).show();
                    refreshProjectList();
                }
                dialog.dismissAllowingStateLoss();
            }
        };
        dialog.negativeClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancelling also requests the list again before closing.
                refreshProjectList();
                dialog.dismissAllowingStateLoss();
            }
        };
        try {
            // show commits a fragment transaction, which can throw once state has been saved. The
            // failure is only logged, and no dialog appears.
            dialog.show(getFragmentManager(), "DELETE_DIALOG");
        } catch (Exception e) {
            AppLogger.logDebug("BleFoldersFragment", "delete dialog exception");
        }
    }


    protected final void showNewItemMenu(final List<AddOnInfo> addOns) {
        // The menu is shown under the HELP_DIALOG tag, so this check and the tag passed to show
        // must stay the same.
        if (titleView != null && !hasShownFragment("HELP_DIALOG")) {
            final List<ListDialogFragmentModel> items = new ArrayList<>();


            // Title
            final ListDialogFragmentModel listModel1 = new ListDialogFragmentModel();
            // The heading row is disabled, and its listId matches neither branch of the selection
            // listener, so picking it would do nothing.
            listModel1.listId = "TITLE";
            listModel1.title = getString(R.string.projects_none_created_title).toUpperCase(Locale.getDefault());
            listModel1.titleTypeface = FontCache.getOpenSansBold();
            listModel1.subTitle = getString(R.string.projects_none_created_desc);
            listModel1.isSubTitleVisible = true;
            listModel1.isEnabled = false;
            items.add(listModel1);

            // The new-file row appears only when there are add-ons, which shifts positions: with
            // no add-ons, position 1 is the new-folder row.
            if (addOns != null && !addOns.isEmpty()) {
                final ListDialogFragmentModel listModel2 = new ListDialogFragmentModel();
                listModel2.listId = "NEW_FILE";
                listModel2.title = getString(R.string.projects_add_new_file);
                listModel2.rightImgId = R.drawable.arrow_right;
                listModel2.isRightImgVisible = true;
                items.add(listModel2);
            }

            final ListDialogFragmentModel listModel3 = new ListDialogFragmentModel();
            listModel3.listId = "NEW_FOLDER";
            listModel3.title = getString(R.string.projects_add_new_folder);
            listModel3.rightImgId = R.drawable.arrow_right;
            listModel3.isRightImgVisible = true;
            items.add(listModel3);


            final ListPopupAdapter adapter = new ListPopupAdapter(items);

            final ListDialogListener listDialogListener = new ListDialogListener() {
                @Override
                public final void onItemSelected(int position, AllProjectModel item) {
                    if (items == null)
                        return;

                    // position indexes items directly, so the row order built above decides the
                    // action.
                    final ListDialogFragmentModel selectedModel = items.get(position);
                    if (selectedModel == null)
                        return;

                    final String listId = selectedModel.listId;

                    if ("NEW_FILE".equalsIgnoreCase(listId)) {
                        showNewFileOptions(addOns);
                    } else if ("NEW_FOLDER".equalsIgnoreCase(listId)) {
                        showAddFolderDialog(getString(R.string.new_folder_name_label));
                    }
                }

                @Override
                public final void onCancel() {

                }
            };

            ListDialogFragment dialog = ListDialogFragment.newInstanceForProject(null, adapter, listDialogListener, null, getString(R.string.forget_tool_neg_button));

            dialog.show(getFragmentManager(), "HELP_DIALOG");
            helpShown = true;
        }
    }




    protected final void showNewFileOptions(final List<AddOnInfo> addOns) {
        if (hasShownFragment("NEW_FILE_OPTIONS_DIALOG")) {
            return;
        }
        final List<ListDialogFragmentModel> items = new ArrayList<>();

        // Each add-on id maps to one row, in add-on order: 1 gives a measurement row, 2 markup and
        // 3 room, while other ids add nothing. For example, ids 3 then 1 give NEW_ROOM then
        // NEW_MEASUREMENT, so position 1 picks the measurement. A null list yields an empty menu.
        for (int i = 0; addOns != null && !addOns.isEmpty() && i < addOns.size(); i++) {
            switch (addOns.get(i).getAdd_on_id()) {
                case 1:
                    final ListDialogFragmentModel listModel4 = new ListDialogFragmentModel();
                    listModel4.listId = "NEW_MEASUREMENT";
                    listModel4.title = getString(R.string.project_filter_measurement_label);
                    listModel4.rightImgId = R.drawable.arrow_right;
                    listModel4.isRightImgVisible = false;
                    items.add(listModel4);
                    break;
                case 2:
                    // Markup
                    final ListDialogFragmentModel listModel2 = new ListDialogFragmentModel();
                    listModel2.listId = "NEW_MARKUP";
                    listModel2.title = getString(R.string.project_filter_picture_ref_label);
                    listModel2.rightImgId = R.drawable.arrow_right;
                    listModel2.isRightImgVisible = false;
                    items.add(listModel2);
                    break;
                case 3:
                    final ListDialogFragmentModel listModel3 = new ListDialogFragmentModel();
                    listModel3.listId = "NEW_ROOM";
                    listModel3.title = getString(R.string.project_filter_fp_label);
                    listModel3.rightImgId = R.drawable.arrow_right;
                    listModel3.isRightImgVisible = false;
                    items.add(listModel3);
                    break;
            }
        }


        final ListPopupAdapter adapter = new ListPopupAdapter(items);

        final ListDialogListener listDialogListener = new ListDialogListener() {
            @Override
            public final void onItemSelected(int position, AllProjectModel item) {
                if (items == null) {
                    return;
                }

                final ListDialogFragmentModel selectedModel = items.get(position);
                if (selectedModel == null) {
                    return;
                }

                final String listId = selectedModel.listId;

                if ("NEW_MEASUREMENT".equalsIgnoreCase(listId)) {
                    // asynchronously fetch the stored measures to compute the next default file name
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(
                            new Runnable() {
                        @Override
                        public void run() {
                            final String nextName = MeasurementUtil.getNextMeasurementName(new MeasureDataSource(getContext()).getAllMeasures());
                            // The result is dropped if the fragment has no activity when the read
                            // finishes. Otherwise the next step runs back on the UI thread, where
                            // views may be touched.
                            final Activity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onItemFetched(nextName);
                                    }
                                });
                            }
                        }
                    });
                } else if ("NEW_MARKUP".equalsIgnoreCase(listId)) {
                    // Markup calls showAddFileDialog with 2 and room with 1, while a measurement
                    // goes to showNewItemDialog with 3 and the computed name.
                    showAddFileDialog(2);
                } else if ("NEW_ROOM".equalsIgnoreCase(listId)) {
                    showAddFileDialog(1);
                }
            }

            // Despite its parameter name, it receives the single computed next name and passes it
            // to showNewItemDialog.
            private void onItemFetched(String alreadyDefinedMeasureNames) {
                showNewItemDialog(3, alreadyDefinedMeasureNames);
            }

            @Override
            public final void onCancel() {

            }
        };

        // The header string is lowercased, then title-cased.
        ListDialogFragment dialog = ListDialogFragment.newInstanceForProject(MeasurementUtil.toTitleCase(getString(R.string.new_file_dialog_header).toLowerCase(Locale.getDefault())), adapter, listDialogListener, null, getString(R.string.cancel));

        dialog.show(getFragmentManager(), "NEW_FILE_OPTIONS_DIALOG");
    }


    protected final void showDeleteProjectDialog(final AllProjectModel project) {
        // Single-project variant of confirmDeleteProjects, wired with the separate listener
        // classes instead of inline ones. It checks the same DELETE_DIALOG tag.
        if (titleView == null || hasShownFragment("DELETE_DIALOG")) {
            return;
        }
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
        dialog.setupListener = new DeleteDialogBinder(this, dialog);

        dialog.positiveClickListener = new DeleteClickListener(this, project, dialog);

        dialog.negativeClickListener = new DismissClickListener(dialog);

        try {
            // The open event is logged inside the try, so an analytics failure also skips showing
            // the dialog.
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Projects");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Delete", bundle);

            dialog.show(getFragmentManager(), "DELETE_DIALOG");
        } catch (Exception e) {
            AppLogger.logDebug("BleFoldersFragment", "delete dialog exception");
        }
    }

    /**
     * Static, so DismissClickListener can call it with only the dialog; it logs the cancel event
     * before dismissing.
     */
    static final void logDeleteCancel(BottomAlertDialogFragment dialog) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Projects");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Del_Cncl", bundle);
        dialog.dismissAllowingStateLoss();
    }


    protected final void showAddFolderDialog(String title) {
        // Checks the child fragment manager, which is also where this dialog is shown.
        if (titleView == null || hasChildFragment("ADD_DIALOG")) {
            return;
        }
        AddItemDialog dialog = AddItemDialog.newInstanceForProject(title, null, null, new ProjectSaveCallback() {

            @Override
            public final boolean validate(View dialogView) {
                return true;
            }

            @Override
            public final boolean save(View dialogView, Activity callingActivity, AllProjectModel newProject) {
                if (titleView == null) {
                    return false;
                }
                // The name field is looked up in the dialog's own view. If it is missing, nothing
                // is sent.
                groupNameInput = (EditText) dialogView.findViewById(R.id.edit_group_name_id);
                if (groupNameInput == null) {
                    return false;
                }
                ProjectInfo group = new ProjectInfo();
                // The typed text becomes the group name of a new ProjectInfo sent through
                // bleHelper, and then the add event is logged.
                group.setGroupName(groupNameInput.getText().toString());
                MeasurementUtil.sendProjectInfo(bleHelper, group);

                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Projects");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Add_foldername", bundle);
                // The dialog stays open: reply 211 closes it, or marks a name that exists.
                return false;
            }
        }, MeasurementUtil.toTitleCase(getString(R.string.new_plan_add_label).toLowerCase()), getString(R.string.cancel));

        dialog.show(getChildFragmentManager(), "ADD_DIALOG");
    }

    protected final void showRenameDialog(final AllProjectModel item, String title) {
        if (item == null || titleView == null || hasChildFragment("RENAME_DIALOG")) {
            return;
        }
        // The name handed to the dialog is projectName when itemId is null and itemName otherwise,
        // the same test that picks the send call in save.
        final AddItemDialog dialog = AddItemDialog.newInstance(title, null, item.itemId == null ? item.projectName : item.itemName, item, new ProjectSaveCallback() {

            @Override
            public final boolean validate(final View dialogView) {
                // Logs the rename-cancel event and always accepts the input.
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Projects");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Renm_Cncl", bundle);

                return true;
            }

            @Override
            public final boolean save(View dialogView, Activity callingActivity, AllProjectModel newProject) {
                // The save event is logged before any check, so it is recorded even when nothing
                // is sent.
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Projects");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Rename_Sav", bundle);

                if (titleView == null) {
                    return false;
                }
                groupNameInput = (EditText) dialogView.findViewById(R.id.edit_group_name_id);
                if (groupNameInput == null) {
                    return false;
                }
                String inputString = groupNameInput.getText().toString();
                // An empty name is rejected, and nothing is sent.
                if (inputString == null || inputString.isEmpty()) {
                    return false;
                }
                // A copy is edited so the shown item is not changed here. Any field added to
                // AllProjectModel must also be copied here, or the sent model will lack it.
                AllProjectModel updatedItem = new AllProjectModel();
                updatedItem.itemId = item.itemId;
                updatedItem.itemName = item.itemName;
                updatedItem.itemType = item.itemType;
                updatedItem.projectId = item.projectId;
                updatedItem.projectName = item.projectName;
                updatedItem.imageAttachmentName = item.imageAttachmentName;
                updatedItem.imageName = item.imageName;
                updatedItem.isSelected = item.isSelected;
                updatedItem.measure = item.measure;
                updatedItem.measurementDetails = item.measurementDetails;
                updatedItem.measureMeta = item.measureMeta;
                // A null itemId renames projectName through sendItemGroupInfo; otherwise itemName
                // changes and sendItemInfo is used. For example, renaming an item with an itemId
                // to Kitchen sends a copy whose itemName is Kitchen and whose projectName is
                // unchanged.
                if (item.itemId == null) {
                    updatedItem.projectName = inputString;
                    MeasurementUtil.sendItemGroupInfo(bleHelper, updatedItem);
                } else {
                    updatedItem.itemName = inputString;
                    MeasurementUtil.sendItemInfo(bleHelper, updatedItem);
                }
                // The dialog stays open: the reply closes it, or marks a name that exists.
                return false;
            }
        });

        dialog.show(getChildFragmentManager(), "RENAME_DIALOG");

    }

    protected final void showSuccessDialog() {
        // Skipped when the tag is already found; a failure to show is logged and swallowed.
        if (hasChildFragment("SUCCESS_DIALOG")) {
            return;
        }
        SuccessDialogFragment dialog = new SuccessDialogFragment();
        try {
            dialog.show(getFragmentManager(), "SUCCESS_DIALOG");
        } catch (Exception e) {
            AppLogger.logDebug("BleFoldersFragment", "Error while showing success dialog");
        }
    }

}
