/*
 * Copies the generated PDF, named by activity.pdfFileName, from internal storage into the external
 * cache and then passes a file Uri to MeasurementUtil.sendEmail. The subject is built from the
 * activity's label and fileTitle.
 */
package unnamed;

import android.net.Uri;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

import java.io.File;

/**
 * Runnable that copies the PDF to the external cache and sends it by e-mail.
 */
public final class SendEmailRunnable implements Runnable {

    private final MeasurementDetailActivity activity;

    public SendEmailRunnable(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The copy runs before the Uri is built, so the mail points at the cached copy. If the
            // copy throws, no mail is sent.
            MeasurementUtil.copyFile(new File(activity.getFilesDir() + "/" + activity.pdfFileName),
                    new File(activity.getExternalCacheDir() + "/" + activity.pdfFileName));
            Uri uri = Uri.fromFile(new File(activity.getExternalCacheDir() + "/" + activity.pdfFileName));
            // The subject is the label string followed directly by fileTitle, with no separator
            // added here.
            MeasurementUtil.sendEmail(activity.getString(R.string.edit_measurement_label) + activity.fileTitle, uri, activity);
            return;
        } catch (Exception e) {
            AppLogger.error("BleMeasurementDetailActivity", "Issue while sending email", e);
            return;
        }
    }
}
