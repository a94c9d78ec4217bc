/*
 * Fills in the texts of an error dialog, showing the caller's message unchanged as the
 * description. Only the title and positive button get resource strings, and the negative button is
 * left as it is.
 */
package unnamed;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Binds text for the error dialog variant.
 */
public final class SorryDialogTextBinder implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;
    private final String message;

    public SorryDialogTextBinder(MeasurementDetailActivity activity,
                                 BottomAlertDialogFragment dialog,
                                 String message) {
        this.activity = activity;
        this.dialog = dialog;
        this.message = message;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.dialog_sorry_label));
        // The message is set as given, so a null message leaves the description empty through
        // TextView.setText.
        dialog.descView.setText(message);
        dialog.positiveButton.setText(activity.getString(R.string.login_skip_button));
    }
}
