/*
 * Loads all measurements through MeasureDataSource and posts the list under code 21. If loading
 * throws, the error is logged and null is posted instead.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementInfo;

import java.util.List;

final class ReadMeasurementsTask implements Runnable {
    final SaveDispatcher dispatcher;

    ReadMeasurementsTask(SaveDispatcher saveDispatcher) {
        this.dispatcher = saveDispatcher;
    }

    @Override
    public final void run() {
        try {
            List<MeasurementInfo> measurements = new MeasureDataSource(SMApp.getAppContext()).getAllMeasures();
            this.dispatcher.store.postResult(21, measurements);
        } catch (Exception e) {
            AppLogger.error("BleDbState", "Exception ", e);
            this.dispatcher.store.postResult(21, null);
        }
    }
}
