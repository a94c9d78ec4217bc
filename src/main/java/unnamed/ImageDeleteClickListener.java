/*
 * Confirm button of the photo-delete dialog. It sends the cleared-image request for the current
 * file, clears the file's image name in memory and closes the dialog.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Detaches the photo from the measurement file (request 24 with no image name).
 */
public final class ImageDeleteClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;
    private final BottomAlertDialogFragment dialog;

    public ImageDeleteClickListener(MeasurementDetailActivity activity, BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        MeasurementUtil.sendItemClearedImage(activity.requestHelper, activity.fileModel);
        // Cleared in memory right after the request is sent, without waiting for its reply.
        activity.fileModel.imageAttachmentName = null;
        dialog.dismissAllowingStateLoss();
    }
}
