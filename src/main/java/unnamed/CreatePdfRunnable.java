/*
 * Opens the system document picker so the user can choose where a PDF named after
 * activity.pdfFileName will be created. The chosen location comes back to the activity's
 * onActivityResult under request code 201.
 */
package unnamed;

import android.content.Intent;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Runnable that asks the user where to create the PDF document.
 */
public final class CreatePdfRunnable implements Runnable {

    private final MeasurementDetailActivity activity;

    public CreatePdfRunnable(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Any failure to launch the picker is only logged, and nothing else is done.
            activity.startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT")
                    .addCategory("android.intent.category.OPENABLE").setType("application/pdf")
                    .putExtra("android.intent.extra.TITLE", activity.pdfFileName), 201);
            return;
        } catch (Exception e) {
            AppLogger.error("BleMeasurementDetailActivity", "Issue while pdf", e);
            return;
        }
    }
}
