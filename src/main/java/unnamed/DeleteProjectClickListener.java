/*
 * Confirm button of the delete-file dialog. It logs an analytics event, sends request 22 with the
 * file's numeric id, then closes the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;
import com.synefen.smartmeasure.domain.AllProjectModel;

/**
 * Deletes the whole measurement file (request 22); the reply closes the screen.
 */
public final class DeleteProjectClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final AllProjectModel model;
    private final BottomAlertDialogFragment dialog;

    public DeleteProjectClickListener(MeasurementDetailActivity activity, AllProjectModel model, BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // The event is logged before the checks below, so every confirm tap is counted, even one
        // that sends nothing.
        bundle.putString("screen_name", "Measure");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Measure_File_Settings_Del_Confirm", bundle);
        // A null model or a null or empty itemId sends no request, but the dialog still closes. A
        // non-numeric id makes Integer.valueOf throw NumberFormatException before the dismiss line
        // is reached.
        if (model != null && model.itemId != null && !model.itemId.isEmpty()) {
            activity.requestHelper.sendRequest(22, Integer.valueOf(model.itemId));
        }
        dialog.dismissAllowingStateLoss();
    }
}
