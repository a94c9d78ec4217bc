/*
 * Base fragment that runs the Bluetooth tool dialogs (forget, rename, pairing, connect retry and
 * contact) and a new-file naming dialog that starts the editor activity for the chosen item type.
 * Each dialog is a BottomAlertDialogFragment or AddItemDialog whose text setter and click
 * listeners are assigned before show. The pairing, retry and new-file dialogs are found again by
 * fixed tags, so a second copy is not opened. The static pairingSuccess flag and the retryCount
 * field tie the pairing and retry flows together: showRetryDialog stays silent while
 * pairingSuccess is set and turns to a contact prompt on its third call.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BaseActivity;
import com.synefen.smartmeasure.activities.MeasurementListActivity;
import com.synefen.smartmeasure.activities.NewCreateFloorPlanHomeActivity;
import com.synefen.smartmeasure.activities.PhotoMarkupUpldActivity;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.ble.StanleyToolAttributes;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.utils.network.ServiceError;
import com.synefen.smartmeasure.utils.network.ServiceResponseListener;

import java.util.List;

public class BlueBaseFragment extends Fragment implements Handler.Callback, ServiceResponseListener {


    /**
     * Static, so one value is shared by every fragment of this class. showPairingDialog clears it
     * and pairTool sets it; while it is true, showRetryDialog opens neither the retry prompt nor
     * the contact prompt.
     */
    public static boolean pairingSuccess = false;
    /**
     * Log tag shared with sendOverlayEvent and SendEmailClickListener; handleMessage and
     * showLoading declare a local tag that hides it.
     */
    static final String TAG = "awq";


    /**
     * Used by PairingDialogTexts; it sets the title, the description and the positive button only,
     * and leaves the negative button's text as it is.
     */
    final static void setDialogTexts(final BottomAlertDialogFragment dialog,
                                     final String title,
                                     final String desc,
                                     final String posBtnText) {
        dialog.titleView.setText(title);
        dialog.descView.setText(desc);
        dialog.positiveButton.setText(posBtnText);
    }


    /**
     * Counts showRetryDialog calls since the last reset, including calls that return early; the
     * value 3 selects the contact prompt. RetryClickListener reports it to analytics, and
     * onActivityCreated, SkipRetryClickListener and the contact branch reset it to 0.
     */
    int retryCount = 0;
    /**
     * Created lazily by setupHandler; onDestroy drops anything still queued on it.
     */
    protected Handler handler;
    /**
     * Read by sendOverlayEvent for analytics; null and empty are both reported as no paired
     * device.
     */
    protected List<BleDeviceRecord> tools;
    /**
     * Stays null until setupHandler runs; once it is non-null, later setupHandler calls do
     * nothing.
     */
    public ValueWrapper bleHelper;


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                // A null token removes every pending callback and message, so none is delivered
                // after the fragment is destroyed; any exception here is ignored.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retry budget restarts each time the host activity is created, so the next
        // showRetryDialog call shows a retry prompt again.
        retryCount = 0;
    }

    /**
     * Logs the message code and returns false, which tells the Handler the message was not
     * consumed, so its own handleMessage runs as well; subclasses can override this and pass
     * themselves to setupHandler.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        final String TAG = "BaseFragment";
        AppLogger.logDebug(TAG, "handleMessage " + msg.what);
        return false;
    }

    /**
     * The body runs once per fragment, guarded by bleHelper. An existing handler is reused, so the
     * callback is applied only when no handler exists yet. Handler(Callback) binds to the calling
     * thread's Looper, so this must be called on a thread that has one, such as the main thread.
     */
    protected void setupHandler(final Handler.Callback callback) {
        if (bleHelper == null) {
            bleHelper = new ValueWrapper(null);
            if (handler == null) {
                handler = new Handler(callback);
            }
            bleHelper.setHandler(handler);
        }
    }

    @Override
    public void onSuccess(final Object o) {
    }

    /**
     * Forwards to the host activity; the cast requires the fragment to be attached to a
     * BaseActivity.
     */
    @Override
    public void onFailure(final ServiceError e) {
        ((BaseActivity) getActivity()).onFailure(e);
    }

    /**
     * Synchronized on this fragment, like hideLoading, so the two do not interleave on one
     * instance; both return without effect while the fragment is detached.
     */
    public synchronized void showLoading() {
        if (getActivity() == null) {
            return;
        }
        final String TAG = "BaseFragment";
        final BaseActivity activity = ((BaseActivity) this.getActivity());
        if (activity != null) {
            activity.showProgress();
        } else
            AppLogger.logDebug(TAG, "Not Base Activity");
    }


    public synchronized void hideLoading() {
        if (getActivity() == null) {
            return;
        }
        final BaseActivity activity = ((BaseActivity) getActivity());
        if (activity != null) {
            activity.dismissProgress();
        }
    }

    /**
     * Asks whether to forget a tool. Confirming disconnects the tool's device, removes it from the
     * toolbox and re-runs onResume on a ToolboxFragment found in either container; cancelling only
     * dismisses. The texts are written in onReady rather than here.
     */
    public final void showForgetToolDialog(final BleDeviceRecord tool) {
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
        dialog.setupListener = new BottomAlertDialogFragment.OnDialogReadyListener() {

            @Override
            public void onReady() {
                dialog.titleView.setText(BlueBaseFragment.this.getString(R.string.forget_tool_alert_title));
                dialog.descView.setText(BlueBaseFragment.this.getString(R.string.forget_tool_alert_text));
                dialog.positiveButton.setText(BlueBaseFragment.this.getString(R.string.forget_tool_pos_button));
                dialog.negativeButton.setText(BlueBaseFragment.this.getString(R.string.forget_tool_neg_button));
            }

        };
        dialog.positiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // With a null tool the click returns before dismissDialog, so the dialog stays
                // open.
                if (tool == null) {
                    return;
                }
                try {
                    // The device to disconnect is the one the toolbox holds under this bleAddress;
                    // a record with no device is skipped, and removeDevice still runs with the
                    // passed tool.
                    final BleDeviceRecord<StanleyToolAttributes> toolRecord = (BleDeviceRecord) BlueBLEConstants.getBleToolbox().getDevices().get(tool.bleAddress);
                    if (toolRecord != null && toolRecord.getDevice() != null) {
                        toolRecord.getDevice().disconnect();
                    }
                    BlueBLEConstants.getBleToolbox().removeDevice(tool);
                    // The ToolboxFragment may sit in the landing container or, failing that, in
                    // the project files container; any other fragment found there is left alone.
                    Fragment fragment = getFragmentManager().findFragmentById(R.id.landing_fragment_container);
                    if (fragment == null)
                        fragment = BlueBaseFragment.this.getFragmentManager().findFragmentById(R.id.project_files_fragment_container);
                    if (fragment != null && fragment instanceof ToolboxFragment)
                        fragment.onResume();
                } catch (Exception e) {
                    AppLogger.logError(TAG, "Issue on tool remove", e);
                }
                // Runs after either success or a logged exception.
                dismissDialog(dialog);
            }
        };
        dialog.negativeClickListener = new CancelDialogClickListener(dialog);
        try {
            // An exception from show is logged, and the dialog is simply not shown.
            dialog.show(getFragmentManager(), "ConfirmForgetTool");
        } catch (Exception e) {
            AppLogger.logDebug("BaseFragment", "delete dialog exception");
        }
    }

    /**
     * dismissAllowingStateLoss lets the dialog close even after the host has saved its state; the
     * method is static so the listener classes can call it.
     */
    final static void dismissDialog(final BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Opens a rename dialog prefilled with the tool's alias. validate logs Rename_Tool_Cancel with
     * the field text and returns true. save returns true without renaming when the view or
     * activity is null and returns false for empty text. Otherwise it logs Rename_Tool_Save,
     * stores the new userLabel, passes the tool to queueDevice and updates an open device details
     * dialog. A null tool throws while the dialog is built and ends in the catch below, so nothing
     * is shown.
     */
    public final void showRenameToolDialog(final BleDeviceRecord tool) {
        try {
            final AddItemDialog dialog = AddItemDialog.newInstanceWithButtons(getString(R.string.rename_tool_label),
                    getString(R.string.rename_tool_label),
                    MeasurementUtil.getDeviceAliasName(tool.userLabel),
                    new ProjectSaveCallback() {
                        @Override
                        public boolean validate(View v) {
                            EditText filename = (EditText) v.findViewById(R.id.edit_group_name_id);
                            String MLName = filename.getText().toString();
                            String categoryLabel = MeasurementUtil.getCategoryLabel(tool.categories);
                            String modelName = tool.modelName;
                            Bundle params = new Bundle();
                            params.putString("screen_name", "Overlay Screen");
                            params.putString("tool_category", categoryLabel);
                            params.putString("tool_model", modelName);
                            params.putString("textfield_update",MLName);
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Rename_Tool_Cancel", params);

                            return true;
                        }

                        @Override
                        public boolean save(View v, Activity activity, AllProjectModel item) {
                            if (v == null || activity == null) {
                                return true;
                            }
                            final EditText editText = v.findViewById(R.id.edit_group_name_id);
                            final String text = editText.getText().toString();
                            if (text.isEmpty()) {
                                return false;
                            }
                            String MLName = text;
                            String categoryLabel = MeasurementUtil.getCategoryLabel(tool.categories);
                            String modelName = tool.modelName;
                            Bundle params = new Bundle();
                            params.putString("screen_name", "Overlay Screen");
                            params.putString("tool_category", categoryLabel);
                            params.putString("tool_model", modelName);
                            params.putString("textfield_update",MLName);
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Rename_Tool_Save", params);
                            // The label is set on the record before queueDevice, so the queued
                            // record carries the new name.
                            tool.userLabel = text;
                            BlueBLEConstants.getBleToolbox().queueDevice(tool);
                            // A device details dialog shown under DEVICE_DIALOG gets the new alias
                            // in its description at once; a missing dialog or text view is
                            // skipped.
                            final Fragment deviceFragment = getFragmentManager().findFragmentByTag("DEVICE_DIALOG");
                            if (deviceFragment != null && deviceFragment instanceof DeviceDetailsDialog) {
                                try {
                                    final DeviceDetailsDialog deviceDetailsDialog = (DeviceDetailsDialog) deviceFragment;
                                    if (deviceDetailsDialog.descriptionText != null)
                                        deviceDetailsDialog.descriptionText.setText(MeasurementUtil.getDeviceAliasName(text));
                                } catch (Exception e) {
                                    AppLogger.logError("BlueBaseFragment", "error while closing device dialog", e);
                                }
                            }
                            return true;
                        }
                    },
                    getString(R.string.edit_save),
                    getString(R.string.cancel));
            dialog.show(getFragmentManager(), "dialogAddGroup");
        } catch (Exception e) {
            AppLogger.logWarning("BlueBaseFragment", "rename tool error");
        }
    }

    /**
     * Returns at once if a pairing prompt is already shown under its tag. pairingSuccess is
     * cleared before showing, which re-enables retry prompts until the user confirms. Only the
     * positive button gets a listener, and that listener leads to pairTool.
     */
    public final void showPairingDialog(final BleDeviceRecord tool) {
        if (getFragmentManager().findFragmentByTag("PairingToolDialog") != null) {
            return;
        }
        pairingSuccess = false;
        final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(0);
        dialog.setupListener = new PairingDialogTexts(this, dialog, tool);
        dialog.positiveClickListener = new PairingConfirmClickListener(tool, dialog);
        try {
            dialog.show(getFragmentManager(), "PairingToolDialog");
        } catch (Exception e) {
            AppLogger.logDebug("BlueBaseFragment", "delete dialog exception");
        }
    }

    /**
     * A null tool only closes the dialog. Otherwise pairingSuccess is set before the device is
     * disconnected, so showRetryDialog stays silent until the next showPairingDialog clears the
     * flag.
     */
    final static void pairTool(final BleDeviceRecord tool,
                               final BottomAlertDialogFragment dialog) {
        if (tool == null) {
            dismissDialog(dialog);
            return;
        }
        pairingSuccess = true;
        tool.getDevice().disconnect();
        dismissDialog(dialog);
    }

    /**
     * Closes the prompt that showPairingDialog shows, if one is found under its tag; the type
     * check guards the cast, and any exception is logged.
     */
    protected final void dismissPairingDialog() {
        try {
            final Fragment pairingFragment = getFragmentManager().findFragmentByTag("PairingToolDialog");
            if (pairingFragment != null && pairingFragment instanceof BottomAlertDialogFragment) {
                final BottomAlertDialogFragment dialog = (BottomAlertDialogFragment) pairingFragment;
                dialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            AppLogger.logError("BlueBaseFragment", "error while closing pairing alert dialog", e);
        }
    }

    /**
     * Searches the fragment manager this fragment's dialogs are shown on.
     */
    protected final boolean hasShownFragment(String tag) {
        // False while the fragment has no fragment manager, such as when it is detached.
        return getFragmentManager() != null && getFragmentManager().findFragmentByTag(tag) != null;
    }

    /**
     * Searches the child fragment manager, where showNewItemDialog places its dialog. An exception
     * from the lookup is logged, and the result stays false.
     */
    protected final boolean hasChildFragment(String tag) {
        boolean result = false;
        try {
            final Fragment alertDialog = getChildFragmentManager().findFragmentByTag(tag);
            if (alertDialog != null) {
                result = true;
            }
        } catch (Exception e) {
            AppLogger.logError("BlueBaseFragment", "error while closing pairing alert dialog", e);
        }
        return result;
    }

    /**
     * Passing null makes showNewItemDialog build a default name from the item type.
     */
    protected final void showAddFileDialog(int projectType) {
        showNewItemDialog(projectType, null);
    }

    /**
     * Opens a naming dialog for a new item and, on save, starts the editor activity for its type.
     * The dialog sits in the child fragment manager under ADD_FILE_NAME_DIALOG, so a second call
     * while it is shown does nothing.
     */
    protected final void showNewItemDialog(int projectType, String projectName) {
        if (hasChildFragment("ADD_FILE_NAME_DIALOG")) {
            return;
        }

        final AllProjectModel project = new AllProjectModel();
        project.itemType = projectType;
        final UserSession session = new UserSession(SMApp.getAppContext());
        // item types: 3 = measurement, 2 = photo markup, 1 = room plan
        if (projectName == null) {
            // A default name is the type's label, a space and a count from UserSession. For
            // example, type 2 with a picture count of 4 gives the picture label followed by " 4".
            if (project.itemType == 3) {
                projectName = getString(R.string.project_filter_measurement_label) + " " + session.getMeasurementCount();
            } else if (project.itemType == 2) {
                projectName = getString(R.string.project_filter_picture_ref_label) + " " + session.getPictureCount();
            } else if (project.itemType == 1) {
                projectName = getString(R.string.project_filter_fp_label) + " " + session.getFloorPlanCount();
            } else {
                projectName = "Name";
            }
        }
        // Kept so that save can tell whether the user changed the suggested name; an unchanged
        // name and a changed one log different NameField events.
        final String originalName = projectName;
        project.itemName = projectName;
        final long timeStamp = System.currentTimeMillis();
        final AddItemDialog dialog = AddItemDialog.newInstanceForProject(getString(R.string.add_new_file_name_label),
                project.itemName,
                project,
                new ProjectSaveCallback() {
                    @Override
                    public boolean validate(View v) {
                        if (project.itemType == 3) {
                            sendOverlayEvent(BlueBaseFragment.this,"Measure_NewFile_Cancel","Measure");
                        } else if (project.itemType == 2) {
                            sendOverlayEvent(BlueBaseFragment.this,"PM_NewFile_Cancel","Photo Markup");
                        } else if (project.itemType == 1) {
                            sendOverlayEvent(BlueBaseFragment.this,"RP_NewFile_Cancel","Room Plan");
                        }
                        return true;
                    }

                    @Override
                    public boolean save(final View v, final Activity activity, final AllProjectModel item) {
                        if (activity == null) {
                            return false;
                        }
                        EditText editLastName = (EditText) v.findViewById(R.id.edit_group_name_id);
                        if (editLastName == null) {
                            return false;
                        }
                        project.itemName = editLastName.getText().toString();
                        if (project.itemType == 3) {
                            if(originalName.equals(project.itemName)) {
                                sendOverlayEvent(BlueBaseFragment.this,"Measure_NewFile_NameField_NoVal","Measure");
                            } else {
                                sendOverlayEvent(BlueBaseFragment.this,"Measure_NewFile_NameField_Value","Measure");

                            }
                            sendOverlayEvent(BlueBaseFragment.this,"Measure_NewFile_Add","Measure");
                            // The measurement list receives the whole project under "object"; the
                            // other two types receive only the name.
                            Intent intent = new Intent(getActivity(), MeasurementListActivity.class);
                            intent.putExtra("object", project);
                            startActivity(intent);
                        } else if (project.itemType == 2) {
                            if(originalName.equals(project.itemName)) {
                                sendOverlayEvent(BlueBaseFragment.this,"PM_NewFile_NameField_NoValue","Photo Markup");
                            } else {
                                sendOverlayEvent(BlueBaseFragment.this,"PM_NewFile_NameField_Value","Photo Markup");
                            }
                            sendOverlayEvent(BlueBaseFragment.this,"PM_NewFile_Add","Photo Markup");

                            Intent intent = new Intent(getActivity(), PhotoMarkupUpldActivity.class);
                            intent.putExtra("fileName", project.itemName);
                            startActivity(intent);
                        } else if (project.itemType == 1) {
                            if(originalName.equals(project.itemName)) {
                                sendOverlayEvent(BlueBaseFragment.this,"RP_NewFile_NameField_NoValue","Room Plan");
                            } else {
                                sendOverlayEvent(BlueBaseFragment.this,"RP_NewFile_NameField_Value","Room Plan");
                            }
                            sendOverlayEvent(BlueBaseFragment.this,"RP_NewFile_Add","Room Plan");

                            Intent intent = new Intent(getActivity(), NewCreateFloorPlanHomeActivity.class);
                            intent.putExtra("cf_edit", false);
                            intent.putExtra("fileName", project.itemName);
                            startActivity(intent);
                        }

                        return true;
                    }
                },
                MeasurementUtil.toTitleCase(getString(R.string.new_plan_add_label).toLowerCase()),
                getString(R.string.cancel));
        try {
            // Shown on the child fragment manager, which is where hasChildFragment looked at the
            // top; exceptions from show are logged.
            dialog.show(getChildFragmentManager(), "ADD_FILE_NAME_DIALOG");
        } catch (Exception e) {
            AppLogger.logDebug("BlueBaseFragment", "Exception while getting file name", e);
        }
    }


    /**
     * Counts the call first, then picks a prompt: calls 1 and 2 may show a retry prompt, and call
     * 3 shows the contact prompt and resets the count. Trace from 0: the first call makes 1
     * (retry), the second makes 2 (retry), the third makes 3 (contact, back to 0). Calls that
     * return early still use up a count.
     */
    public final void showRetryDialog(final BleDeviceRecord tool) {
        retryCount++;
        if (retryCount <= 2) {
            if (getActivity() != null) {
                // A visible micLayer in the host activity suppresses the prompt.
                final View micLayer = getActivity().findViewById(R.id.micLayer);
                if (micLayer != null) {
                    if (micLayer.getVisibility() == View.VISIBLE) {
                        return;
                    }
                }
            }
            if (!isAdded()) {
                return;
            }

            // The retry and contact prompts share this tag, so either one already shown blocks a
            // new retry prompt.
            if (getFragmentManager().findFragmentByTag("BlueBleRetryDialog") != null) {
                return;
            }

            if (pairingSuccess) {
                return;
            }

            final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
            // A null or connected tool gets no prompt, but the count has already advanced.
            if (tool != null && !tool.connected) {
                // Retry disconnects the tool and, through ConnectionCallback, may open the pairing
                // prompt; Skip resets retryCount.
                dialog.setupListener = new RetryDialogTexts(this, dialog);
                dialog.positiveClickListener = new RetryClickListener(this, tool, dialog);
                dialog.negativeClickListener = new SkipRetryClickListener(this, dialog);
                try {
                    dialog.show(getFragmentManager(), "BlueBleRetryDialog");
                } catch (Exception e) {
                    AppLogger.logDebug("BaseFragment", "ble error", e);
                }
            }
        } else {
            // The contact prompt skips the micLayer and isAdded checks. It is not shown while
            // pairingSuccess is set or while a prompt exists under the shared tag.
            final BottomAlertDialogFragment dialog = BottomAlertDialogFragment.newInstance(1);
            dialog.setupListener = new ContactUsDialogTexts(this, dialog);
            dialog.positiveClickListener = new SendEmailClickListener(this);
            dialog.negativeClickListener = new CloseDialogClickListener(dialog);
            try {
                if (!pairingSuccess && getFragmentManager().findFragmentByTag("BlueBleRetryDialog") == null) {
                    dialog.show(getFragmentManager(), "BlueBleRetryDialog");
                }
            } catch (Exception e) {
                AppLogger.logDebug("BaseFragment", "ble error", e);
            }
            // The count returns to 0 even when the contact prompt was not shown.
            retryCount = 0;
        }
    }

    /**
     * Same as dismissDialog, as is dismissAlertDialog below, which CloseDialogClickListener calls.
     */
    static final void dismissRetryDialog(final BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    static final void dismissAlertDialog(final BottomAlertDialogFragment dialog) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Static; it reads the given fragment's tools. Per-tool values are joined with commas in list
     * order. For example, two tools whose connected flags are false and true give connection_enabled
     * "false,true". A null or empty list logs "N/A" and paired_device "false".
     */
    static void sendOverlayEvent(BlueBaseFragment fragment, String eventTag, String addOn) {
        AppLogger.logDebug(TAG, "sendOverlayEvent");
        List<BleDeviceRecord> tools = fragment.tools;
        String modelName = "";
        String categoryLabel = "";
        String connectedLabel = "";
        Bundle params = new Bundle();
        if (tools != null && !tools.isEmpty()) {
            int N = tools.size();
            for (int i = 0; i < N; i++) {
                modelName += tools.get(i).modelName;
                categoryLabel += MeasurementUtil.getCategoryLabel(tools.get(i).categories);
                // A boolean appended to a String becomes "true" or "false".
                connectedLabel += tools.get(i).connected;
                // Adds a comma after every element but the last, so a single tool gives no comma.
                if (N > 1 && i < N - 1) {
                    modelName += ",";
                    categoryLabel += ",";
                    connectedLabel += ",";
                }
            }
            params.putString("tool_model", modelName);
            params.putString("tool_category", categoryLabel);
            params.putString("paired_device", "true");
            params.putString("connection_enabled", connectedLabel);
        } else {
            params.putString("tool_model", "N/A");
            params.putString("tool_category", "N/A");
            params.putString("paired_device", "false");
            params.putString("connection_enabled", "N/A");
        }
        // These two values are set on every event, whichever branch ran; screen_name is the same
        // whatever eventTag is.
        params.putString("screen_name", "Add New File Overlay");
        params.putString("addon_name", addOn);
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent(eventTag, params);
    }
}
