/*
 * Deletes one floor plan through MeasureDataSource on whichever thread runs it, and posts result
 * 26 to the dispatcher's store: true when the delete returns, false when anything throws.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;

import java.util.Date;

/**
 * Deletes the floor plan with the given id and reports whether it succeeded.
 */
final class DeleteFloorPlanTask implements Runnable {

    final SaveDispatcher dispatcher;
    final int floorPlanId;

    DeleteFloorPlanTask(SaveDispatcher dispatcher, int floorPlanId) {
        this.dispatcher = dispatcher;
        this.floorPlanId = floorPlanId;
    }

    @Override
    public final void run() {

        try {
            MeasureDataSource dataSource = new MeasureDataSource(SMApp.getAppContext());
            dataSource.deleteFloorPlan(floorPlanId);
            dispatcher.store.postResult(26, Boolean.valueOf(true));

            // The last update time moves only after a delete that did not throw; on the failure
            // path it stays as it was.
            SMApp.setLastUpdateTime(new Date().getTime());
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            dispatcher.store.postResult(26, Boolean.valueOf(false));
        }
    }
}
