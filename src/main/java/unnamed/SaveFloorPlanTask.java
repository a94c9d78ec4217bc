/*
 * Saves one floor plan through a fresh data source built on the application context and posts the
 * outcome to the dispatcher's store under code 27. The new id is posted on success and -1 on
 * failure.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.FloorPlanInfo;

/**
 * Saves the given floor plan and reports the new id, or -1 on failure.
 */
final class SaveFloorPlanTask implements Runnable {

    final SaveDispatcher dispatcher;
    final FloorPlanInfo floorPlan;

    SaveFloorPlanTask(SaveDispatcher dispatcher, FloorPlanInfo floorPlan) {
        this.dispatcher = dispatcher;
        this.floorPlan = floorPlan;
    }

    @Override
    public final void run() {
        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            // The returned id is narrowed from long to int before boxing.
            int createdId = (int)dataSource.addFloorPlan(floorPlan);
            dispatcher.store.postResult(27, Integer.valueOf(createdId));
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            // Any exception from building the data source or adding the plan ends here, so a
            // listener still gets a reply under the same code.
            dispatcher.store.postResult(27, Integer.valueOf(-1));
        }
    }
}
