/*
 * Forwards a click to the static MeasurementDetailActivity.onMeasureAgainAdded. It holds only the
 * dialog and no activity reference.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener that passes the dialog to MeasurementDetailActivity.onMeasureAgainAdded.
 */
public final class DialogDismissActionListener implements View.OnClickListener {

    private final BottomAlertDialogFragment dialog;

    public DialogDismissActionListener(BottomAlertDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MeasurementDetailActivity.onMeasureAgainAdded(dialog);
    }
}
