/*
 * Deletes one measurement by its id on whichever thread runs this task, then posts result code 22
 * through the dispatcher's store with true on success or false when any Exception is thrown.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;

final class DeleteMeasurementTask implements Runnable {
    final SaveDispatcher dispatcher;

    final int measureId;

    DeleteMeasurementTask(SaveDispatcher dispatcher, int measureId) {
        this.dispatcher = dispatcher;
        this.measureId = measureId;
    }

    @Override public final void run() {
        try{
            MeasureDataSource datasource = new MeasureDataSource(SMApp.getAppContext());
            datasource.deleteMeasure(measureId);
            dispatcher.store.postResult(22, true);
        }
        catch (Exception e) {
            AppLogger.error("BleDbState","Exception ",e);
            // Code 22 is posted on both paths, so whoever reads it always gets an answer.
            dispatcher.store.postResult(22, false);
        }
    }
}
