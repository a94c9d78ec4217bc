/*
 * Reacts to a tap on a measurement row by logging an analytics event and, in edit mode, opening a
 * list dialog with rename, update and delete options. Before the new options dialog is shown, it
 * dismisses any dialog already open under the same tag. It then copies the tapped row into an
 * AllProjectModel and hands that model to ListDialogFragment. The option list itself goes to
 * MeasureOptionsListener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;
import com.synefen.smartmeasure.activities.MeasureOptionsListener;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.util.ArrayList;

/**
 * Listener triggered when a measurement detail is tapped to edit, rename or delete.
 */
public final class EditMeasurementListener implements MeasureDetailAdapter.OnDetailClickListener {

    private final MeasurementDetailActivity activity;

    public EditMeasurementListener(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDetailClicked(MeasurementDetail detailModel) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Measure");
        // The analytics event is logged on every tap, even when the row is null or editMode is not
        // 1 and nothing else happens.
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_EditValue", bundle);
        if (detailModel != null && activity.editMode == 1 && detailModel != null) {
            // Any earlier options dialog under optionsDialogTag is closed first, so that two
            // option sheets are not stacked. An exception while dismissing it is ignored.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(activity.optionsDialogTag);
            if (fragment != null) {
                try {
                    ((ListDialogFragment) fragment).dismissAllowingStateLoss();
                } catch (Exception e) {
                    // an already shown dialog that cannot be dismissed is ignored
                }
            }
            AllProjectModel model = new AllProjectModel();
            model.measure = detailModel.getMeasure();
            model.itemName = detailModel.getName();
            // itemId is stored as text. For example, measureId 42 becomes "42".
            model.itemId = "" + detailModel.getMeasureId();
            model.projectId = detailModel.get_id();
            // measureMeta joins the trimmed imperial and metric formats with a comma. For example,
            // " X " and "Y" give "X,Y". If either format is null, the fixed default is used
            // instead.
            if (detailModel.getImperialFormat() != null && detailModel.getMetricFormat() != null) {
                model.measureMeta = detailModel.getImperialFormat().trim() + "," + detailModel.getMetricFormat().trim();
            } else {
                model.measureMeta = "ft_16,m_3";
            }
            ArrayList<ListDialogFragmentModel> list = new ArrayList<>();
            // The option keys are RENAME, UPDATE and DELETE, in that order. MeasureOptionsListener
            // receives this same list, so it can act on the chosen key.
            list.add(new ListDialogFragmentModel("RENAME",
                    activity.getResources().getString(R.string.rename_measure_label), 0, false));
            list.add(new ListDialogFragmentModel("UPDATE",
                    activity.getResources().getString(R.string.update_measurement_option_label), 0, false));
            list.add(new ListDialogFragmentModel("DELETE",
                    activity.getResources().getString(R.string.delete_measurement_option_label), 0, false));
            ListPopupAdapter adapter = new ListPopupAdapter(list);
            ListDialogFragment dialog = ListDialogFragment.newInstanceForProject(activity.getString(R.string.edit_measurement_title),
                    adapter, new MeasureOptionsListener(activity, list), model, activity.getString(R.string.cancel));
            adapter.setModels(list);
            dialog.show(activity.getSupportFragmentManager(), activity.optionsDialogTag);
        }
    }
}
