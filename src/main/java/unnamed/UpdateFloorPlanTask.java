/*
 * Updates one floor plan through a fresh data source and posts a Boolean under code 219. The
 * result is true once updateFloorPlan returns, and false when building the data source or running
 * the update throws.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.FloorPlanInfo;

/**
 * Updates the given floor plan and reports whether it succeeded.
 */
final class UpdateFloorPlanTask implements Runnable {

    final SaveDispatcher dispatcher;
    final FloorPlanInfo floorPlan;

    UpdateFloorPlanTask(SaveDispatcher dispatcher, FloorPlanInfo floorPlan) {
        this.dispatcher = dispatcher;
        this.floorPlan = floorPlan;
    }

    @Override
    public final void run() {
        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            // The call's own outcome is not inspected, so true only means no exception was thrown.
            dataSource.updateFloorPlan(floorPlan);
            dispatcher.store.postResult(219, Boolean.valueOf(true));
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            dispatcher.store.postResult(219, Boolean.valueOf(false));
        }
    }
}
