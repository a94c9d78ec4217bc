/*
 * Reacts to a tap in a per-measure options list. The tapped position picks a
 * ListDialogFragmentModel from options, and its listId chooses whether the measure is edited,
 * deleted or renamed. Each branch rebuilds a MeasurementDetail from the AllProjectModel fields and
 * hands it to the owning MeasurementDetailActivity: to onMeasureChosen, to deleteSingleMeasure, or
 * to an AddItemDialog whose save callback sends the new name through the activity's requestHelper.
 * The edit and rename branches log their analytics event before they check the model, so the event
 * is sent even when the model is null or its itemId is empty.
 */
package com.synefen.smartmeasure.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.util.ArrayList;

import unnamed.AddItemDialog;
import unnamed.ListDialogListener;
import unnamed.AppLogger;
import unnamed.MeasurementUtil;
import unnamed.ProjectSaveCallback;

/**
 * Handles the per-measure UPDATE, DELETE and RENAME options. The chosen option is read from
 * options at the tapped position.
 */
public final class MeasureOptionsListener implements ListDialogListener {
    /**
     * Owning screen. The rename save callback overwrites its nameInput field and reads its
     * requestHelper to send the change.
     */
    final MeasurementDetailActivity activity;

    /**
     * Raw list indexed by the position passed to onItemSelected. Each element is cast to
     * ListDialogFragmentModel, so an element of any other type throws ClassCastException.
     */
    final ArrayList options;

    /**
     * Keeps the caller's list by reference, so later changes to that list change what a position
     * maps to.
     */
    public MeasureOptionsListener( MeasurementDetailActivity activity,  ArrayList arrayList) {
        this.activity = activity;
        this.options = arrayList;
    }

    /**
     * allProjectModel carries one measure here. itemId holds its measure id and projectId holds
     * its detail _id.
     */
    public final void onItemSelected(int i,  AllProjectModel allProjectModel) {
         // get throws IndexOutOfBoundsException for a position outside the list, so only a null
         // element reaches the null check below.
         ListDialogFragmentModel item = (ListDialogFragmentModel) this.options.get(i);
        if (item == null) {
            AppLogger.logError("BaseFragment", "NO ITEM CLICKED ");
            return;
        }
        AppLogger.logDebug(MeasurementDetailActivity.TAG, "ITEM CLICKED " + item.listId);
        // A listId that matches none of the three branches falls through and does nothing.
        if (item.listId.equals("UPDATE")) {
            AppLogger.logDebug(MeasurementDetailActivity.TAG, "UPDATE " + (allProjectModel != null ? allProjectModel.itemId : " allprojectmodel1 is null"));
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Measure");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_EditValue_Change", bundle);
            // itemId must be non-empty and parse as an int, or nothing happens.
            if (allProjectModel != null && allProjectModel.itemId != null && !allProjectModel.itemId.isEmpty()) {
                MeasurementDetail detail = new MeasurementDetail();
                // Integer.parseInt throws NumberFormatException on a non-numeric itemId such as
                // "12a"; the null and empty checks above do not catch that.
                detail.setMeasureId(Integer.parseInt(allProjectModel.itemId));
                detail.set_id(allProjectModel.projectId);
                detail.setMeasure(allProjectModel.measure);
                detail.setName(allProjectModel.itemName);
                // measureMeta must hold at least two comma-separated parts; for example "a,b"
                // gives imperial "a" and metric "b".
                detail.setImperialFormat(allProjectModel.measureMeta.split(",")[0]);
                // With no comma, split returns a single element and index 1 throws
                // ArrayIndexOutOfBoundsException. Extra parts are ignored: "x,y,z" gives "x" and
                // "y".
                detail.setMetricFormat(allProjectModel.measureMeta.split(",")[1]);
                this.activity.onMeasureChosen(detail);
            }
        } else if (item.listId.equals("DELETE")) {
            // Delete needs no measureMeta, only the ids, value and name.
            if (allProjectModel != null && allProjectModel.itemId != null && !allProjectModel.itemId.isEmpty()) {
                MeasurementDetail detail = new MeasurementDetail();
                detail.setMeasureId(Integer.parseInt(allProjectModel.itemId));
                detail.set_id(allProjectModel.projectId);
                detail.setMeasure(allProjectModel.measure);
                detail.setName(allProjectModel.itemName);
                // This is the only branch that logs no analytics event.
                this.activity.deleteSingleMeasure(detail);
            }
        } else if (item.listId.equals("RENAME")) {
            // The rename event is logged before the model is checked, so it is sent even when
            // nothing is renamed.
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Measure");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_EditValue_Rename", bundle);
            if (allProjectModel != null && allProjectModel.itemId != null && !allProjectModel.itemId.isEmpty()) {
                MeasurementDetail detail = new MeasurementDetail();
                detail.setMeasureId(Integer.parseInt(allProjectModel.itemId));
                detail.set_id(allProjectModel.projectId);
                detail.setMeasure(allProjectModel.measure);
                detail.setName(allProjectModel.itemName);
                // The formats are set on this detail, but the dialog model built below carries
                // only the ids, value and name, so save never sees them.
                detail.setImperialFormat(allProjectModel.measureMeta.split(",")[0]);
                detail.setMetricFormat(allProjectModel.measureMeta.split(",")[1]);
                // Only one rename dialog at a time, keyed by renameMeasureDialogTag.
                if (!this.activity.hasFragment(MeasurementDetailActivity.renameMeasureDialogTag)) {
                    // The dialog model repeats the mapping: itemId holds the measure id and
                    // projectId the detail _id, and save reads them back that way.
                    AllProjectModel allProjectModel2 = new AllProjectModel();
                    allProjectModel2.measure = detail.getMeasure();
                    allProjectModel2.itemName = detail.getName();
                    // The int goes back to a string by concatenation, for example 42 becomes "42",
                    // so it can be parsed again with parseInt.
                    allProjectModel2.itemId = detail.getMeasureId() + "";
                    allProjectModel2.projectId = detail.get_id();
                    AddItemDialog.newInstance(this.activity.getString(R.string.rename_measure_label), this.activity.getString(R.string.dialog_title_measure_name), detail.getName(), allProjectModel2, new ProjectSaveCallback() {
                        // Always returns true and only logs the Measure_File_EditValue_Renm_Cncl
                        // event; nothing in view is checked.
                        public final boolean validate(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("screen_name", "Measure");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_EditValue_Renm_Cncl", bundle);
                            return true;
                        }

                        // Returns false, sending nothing, when the name field cannot be found in
                        // view or is empty. Otherwise it builds one detail, sends it and returns
                        // true.
                        public final boolean save(View view, Activity activity, AllProjectModel holder) {
                            Bundle bundle = new Bundle();
                            bundle.putString("screen_name", "Measure");
                            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_EditValue_Renm_Save", bundle);

                            // The field is stored on the activity rather than in a local variable,
                            // so each save replaces it and the activity keeps the last one found.
                            MeasureOptionsListener.this.activity.nameInput = (EditText) view.findViewById(R.id.edit_group_name_id);
                            if (MeasureOptionsListener.this.activity.nameInput == null) {
                                return false;
                            }
                            String value = MeasureOptionsListener.this.activity.nameInput.getText().toString();
                            // An empty name returns false and sends nothing.
                            if (value == null || value.isEmpty()) {
                                return false;
                            }
                            // Only the ids, the value and the new name are sent; the unit formats
                            // are not set.
                            MeasurementDetail holder2 = new MeasurementDetail();
                            holder2.setMeasureId(Integer.parseInt(holder.itemId));
                            holder2.set_id(holder.projectId);
                            holder2.setMeasure(holder.measure);
                            holder2.setName(value);
                            // The change goes out through the activity's requestHelper; this
                            // callback does not update any list on screen itself.
                            MeasurementUtil.sendMeasurementDetail(MeasureOptionsListener.this.activity.requestHelper, holder2);
                            return true;
                        }
                    }).show(this.activity.getSupportFragmentManager(), MeasurementDetailActivity.renameMeasureDialogTag);
                }
            }
        }
    }

    /**
     * Dismissing the options list needs no action.
     */
    @Override
    public void onCancel() {

    }
}
