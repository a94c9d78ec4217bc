/*
 * Stores the given image name on the activity's fileModel. If the file already has an itemId, it
 * also sends an update request carrying that id, the image name and the project id.
 */
package unnamed;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;
import com.synefen.smartmeasure.domain.MeasurementInfo;

/**
 * Runnable responsible for dispatching shared image updates.
 */
public final class SendImageUpdateRunnable implements Runnable {

    private final MeasurementDetailActivity activity;
    private final String imageName;

    public SendImageUpdateRunnable(MeasurementDetailActivity activity, String imageName) {
        this.activity = activity;
        this.imageName = imageName;
    }

    @Override
    public void run() {
        AppLogger.debug("BleMeasurementDetailActivity", "Send image update " + imageName);
        if (activity.fileModel != null) {
            // The name is stored locally even when the file has no itemId yet, so nothing is sent
            // in that case.
            activity.fileModel.imageAttachmentName = imageName;
            if (activity.fileModel.itemId != null && !activity.fileModel.itemId.isEmpty()
                    && activity.fileModel != null) {
                MeasurementInfo info = new MeasurementInfo();
                // itemId must hold a decimal integer here. Integer.parseInt throws
                // NumberFormatException otherwise.
                info.set_id(Integer.parseInt(activity.fileModel.itemId));
                info.setImageName(imageName);
                info.setGroupId(activity.fileModel.projectId);
                // activity.requestHelper must not be null on this path, because the request is
                // sent through it.
                activity.requestHelper.sendRequest(24, info);
            }
        }
    }
}
