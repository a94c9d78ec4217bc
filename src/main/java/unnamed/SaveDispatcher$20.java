package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;

import java.util.List;

/**
 * Loads all picture references and passes them to the dispatcher's store.
 */
final class SaveDispatcher$20 implements Runnable {

    final SaveDispatcher dispatcher;

    SaveDispatcher$20(SaveDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {

        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            List<PictureReferenceInfo> allPictureRefs = dataSource.getAllPictureReferences();
            dispatcher.store.handleEvent(28, allPictureRefs);
        } catch (Exception e) {
            Logger2.logError("BleDbState", "Exception ", e);
            // Null marks an exception; receivers of this event must accept both a list and null.
            dispatcher.store.handleEvent(28, null);
        }
    }
}
