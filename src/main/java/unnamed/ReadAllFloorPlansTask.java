/*
 * Reads every floor plan through a new MeasureDataSource built on the app context and posts the
 * list to the dispatcher's store under code 25.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.FloorPlanInfo;

import java.util.List;

/**
 * Loads all floor plans and passes them to the dispatcher's store.
 */
final class ReadAllFloorPlansTask implements Runnable {

    final SaveDispatcher dispatcher;

    ReadAllFloorPlansTask(SaveDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {

        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            List<FloorPlanInfo> allFloorPlans = dataSource.getAllFloorPlans();
            dispatcher.store.postResult(25, allFloorPlans);
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            // On any exception the task still posts under code 25, with null in place of the list,
            // so a listener waiting on that code gets an answer rather than nothing.
            dispatcher.store.postResult(25, null);
        }
    }
}
