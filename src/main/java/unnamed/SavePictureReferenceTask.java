/*
 * Saves one picture reference through a fresh data source and posts its new id, narrowed to int,
 * under code 29. A null reference or any caught exception posts -1 under the same code.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

/**
 * Saves the given picture reference and reports the new id, or -1 on failure.
 */
final class SavePictureReferenceTask implements Runnable {

    final SaveDispatcher dispatcher;
    final PictureReferenceInfo pictureRef;

    SavePictureReferenceTask(SaveDispatcher dispatcher, PictureReferenceInfo pictureRef) {
        this.dispatcher = dispatcher;
        this.pictureRef = pictureRef;
    }

    @Override
    public final void run() {
        try {
            // A null reference skips the data source entirely and falls through to the -1 reply
            // below.
            if (pictureRef != null) {
                MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
                int opReturn = (int)dataSource.addPictureReference(pictureRef);
                dispatcher.store.postResult(29, new Integer(opReturn));
                return;
            }
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        }
        dispatcher.store.postResult(29, Integer.valueOf(-1));
    }
}
