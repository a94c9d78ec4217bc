package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Dialog click listener for the "I'm done" action in continue measuring flow.
 */
public final class MeasureAgainDoneClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public MeasureAgainDoneClickListener(MeasurementDetailActivity activity,
                                         BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Measure");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_MeasureAgain_Done", bundle);
        // A null or empty itemId takes the naming path. When an itemId is present, the click only
        // logs the event and closes the dialog.
        if (activity.fileModel.itemId == null || activity.fileModel.itemId.isEmpty()) {
            // An existing non-empty itemName is saved straight away. Otherwise showAddNameDialog
            // asks the user for a name.
            if (activity.fileModel.itemName != null && !activity.fileModel.itemName.isEmpty()) {
                activity.saveMeasureName(activity.fileModel.itemName);
            } else {
                activity.showAddNameDialog();
            }
        }
        dialog.dismissAllowingStateLoss();
    }
}
