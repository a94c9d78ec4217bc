/*
 * Inserts one measurement through MeasureDataSource, bumps the session's user state counter, and
 * posts the new row id under result code 23. Null is posted when no measurement was given or the
 * insert throws.
 */
package unnamed;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementInfo;

final class SaveMeasurementTask implements Runnable {
    final SaveDispatcher dispatcher;

    final MeasurementInfo measurement;
    SaveMeasurementTask(SaveDispatcher dispatcher, MeasurementInfo measurement) {
        this.dispatcher = dispatcher;
        this.measurement = measurement;
    }

    @Override public final void run() {
        try{
            if(measurement != null) {
                MeasureDataSource datasource = new MeasureDataSource(SMApp.getAppContext());
                long _id = datasource.addMeasure(measurement);

                UserSession session = new UserSession(SMApp.getAppContext());
                // The counter goes up by one for each save that passes addMeasure without an
                // exception.
                session.setUserState(session.getUserState() + 1);

                // The long row id is narrowed to int, so ids above Integer.MAX_VALUE would wrap.
                dispatcher.store.postResult(23, new Integer((int)_id));
                return;
            }

        } catch (Exception e) {
            AppLogger.error("BleDbState","Exception ",e);
        }
        // This is reached only for a null measurement or after an Exception, because the success
        // path returns early.
        dispatcher.store.postResult(23, null);
    }
}
