/*
 * Writes changes to an existing measurement through MeasureDataSource and posts result code 24
 * with true on success. False is posted when no measurement was given or updateMeasure throws.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementInfo;

final class UpdateMeasurementTask implements Runnable {
    final SaveDispatcher dispatcher;
    final MeasurementInfo measurement;

    UpdateMeasurementTask(SaveDispatcher dispatcher, MeasurementInfo measurement) {
        this.dispatcher = dispatcher;
        this.measurement = measurement;
    }

    @Override public final void run() {
        try{
            if(measurement != null) {
                MeasureDataSource datasource = new MeasureDataSource(SMApp.getAppContext());
                datasource.updateMeasure(measurement);
                dispatcher.store.postResult(24, true);
                return;
            }

        } catch (Exception e) {
            AppLogger.error("BleDbState","Exception ",e);
        }
        // Both failure cases end here, since the success path returns before this post.
        dispatcher.store.postResult(24, false);


    }
}
