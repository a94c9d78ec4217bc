/*
 * Looks up the single floor plan whose id was fixed at construction, using a new
 * MeasureDataSource, and posts it to the dispatcher's store under code 218.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.FloorPlanInfo;

/**
 * Loads the floor plan with the given id and passes it to the dispatcher's store.
 */
final class ReadFloorPlanTask implements Runnable {

    final SaveDispatcher dispatcher;
    final int floorPlanId;

    ReadFloorPlanTask(SaveDispatcher dispatcher, int floorPlanId) {
        this.dispatcher = dispatcher;
        this.floorPlanId = floorPlanId;
    }

    @Override
    public final void run() {
        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            FloorPlanInfo floorPlanInfo = dataSource.getFloorPlan(floorPlanId);
            dispatcher.store.postResult(218, floorPlanInfo);
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            // Errors from opening the source or from the lookup are logged and reported as null
            // under the same code 218, so the listener always learns the read ended.
            dispatcher.store.postResult(218, null);
        }
    }
}
