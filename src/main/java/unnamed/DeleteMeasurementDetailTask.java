/*
 * Deletes one row of smart_measure_dtl by the detail's _id and posts result 228 to the
 * dispatcher's store: true after the delete call returns, false otherwise. When a database was
 * opened, it is always closed.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.util.Date;

/**
 * Deletes the given {@link MeasurementDetail} and reports whether it succeeded.
 */
final class DeleteMeasurementDetailTask implements Runnable {

    final SaveDispatcher dispatcher;
    final MeasurementDetail detail;

    DeleteMeasurementDetailTask(SaveDispatcher dispatcher, MeasurementDetail detail) {
        this.dispatcher = dispatcher;
        this.detail = detail;
    }

    @Override
    public final void run() {

        SQLiteDatabase database = null;
        try {
            boolean success = false;

            // A detail with a null or empty id posts false at once, before any database is opened,
            // so the finally block has nothing to close.
            if (detail == null || detail.get_id() == null || detail.get_id().isEmpty()) {
                dispatcher.store.postResult(228, Boolean.valueOf(success));
                return;
            }

            SmartMeasureDbHelper dbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            database = dbHelper.getWritableDatabase();

            database.delete("smart_measure_dtl", "_id = ?", new String[] { detail.get_id() });

            success = true;

            dispatcher.store.postResult(228, Boolean.valueOf(success));

            SMApp.setLastUpdateTime(new Date().getTime());
            // Returning here skips the trailing false post, and the finally block still closes the
            // database.
            return;

        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // Failure is reported after the database has been closed
        dispatcher.store.postResult(228, Boolean.valueOf(false));
    }
}
