/*
 * Reads every picture reference through a new MeasureDataSource built on the app context and posts
 * the list to the dispatcher's store under code 28.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

import java.util.List;

/**
 * Loads all picture references and passes them to the dispatcher's store.
 */
final class ReadAllPictureReferencesTask implements Runnable {

    final SaveDispatcher dispatcher;

    ReadAllPictureReferencesTask(SaveDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {

        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            List<PictureReferenceInfo> allPictureRefs = dataSource.getAllPictureReferences();
            dispatcher.store.postResult(28, allPictureRefs);
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            // Any exception from opening the source or from the query is logged and answered with
            // null under the same code 28, so the caller can tell a failed read from a list.
            dispatcher.store.postResult(28, null);
        }
    }
}
