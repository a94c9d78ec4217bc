/*
 * Fetches the single picture reference whose id was given at construction from a new
 * MeasureDataSource and posts it to the dispatcher's store under code 210.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

/**
 * Loads the picture reference with the given id and passes it to the dispatcher's store.
 */
final class ReadPictureReferenceTask implements Runnable {

    final SaveDispatcher dispatcher;
    final int pictureRefId;

    ReadPictureReferenceTask(SaveDispatcher dispatcher, int pictureRefId) {
        this.dispatcher = dispatcher;
        this.pictureRefId = pictureRefId;
    }

    @Override
    public final void run() {

        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            PictureReferenceInfo pictureRefInfo = dataSource.getPictureReference(pictureRefId);
            dispatcher.store.postResult(210, pictureRefInfo);
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            // Any exception from opening the source or from the lookup is logged under the
            // "BleDbState" tag and still answered, with null, under code 210.
            dispatcher.store.postResult(210, null);
        }
    }
}
