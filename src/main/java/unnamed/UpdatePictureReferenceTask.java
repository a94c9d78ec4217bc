/*
 * Updates one picture reference through a fresh data source and posts a Boolean under code 212.
 * The result is true after updatePictureReference returns, and false for a null reference or a
 * caught exception.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

/**
 * Updates the given picture reference and reports whether it succeeded.
 */
final class UpdatePictureReferenceTask implements Runnable {

    final SaveDispatcher dispatcher;
    final PictureReferenceInfo pictureRef;

    UpdatePictureReferenceTask(SaveDispatcher dispatcher, PictureReferenceInfo pictureRef) {
        this.dispatcher = dispatcher;
        this.pictureRef = pictureRef;
    }

    @Override
    public final void run() {
        try {
            // A null reference never reaches the data source and falls through to the false reply.
            if (pictureRef != null) {
                MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
                dataSource.updatePictureReference(pictureRef);
                // The update's own result is not inspected; true reflects only that no exception
                // was thrown.
                dispatcher.store.postResult(212, Boolean.valueOf(true));
                return;
            }
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        }
        dispatcher.store.postResult(212, Boolean.valueOf(false));
    }
}
