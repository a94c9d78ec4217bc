/*
 * Inserts a list of measurement details into smart_measure_dtl over one writable connection, one
 * insert per entry, with the same defaults and timestamps as the single-row save. Null entries and
 * entries with a measure id of 0 or less are skipped silently. A Boolean is posted under code 231:
 * true once the loop finishes and false if anything throws. The database is closed in finally
 * either way.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.util.Date;
import java.util.List;

/**
 * Inserts every valid {@link MeasurementDetail} of the given list and reports whether it succeeded.
 */
final class SaveMeasurementDetailsTask implements Runnable {

    final SaveDispatcher dispatcher;
    final List details;

    SaveMeasurementDetailsTask(SaveDispatcher dispatcher, List details) {
        this.dispatcher = dispatcher;
        this.details = details;
    }

    @Override
    public final void run() {

        SQLiteDatabase database = null;
        try {
            boolean success = false;

            SmartMeasureDbHelper dbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            database = dbHelper.getWritableDatabase();

            // This is an unchecked cast of the raw list. A null list or a non-MeasurementDetail
            // element throws here, and the catch turns that into a false report. Rows inserted
            // before the failure remain, since no transaction wraps the loop.
            for (MeasurementDetail detail : (List<MeasurementDetail>) details) {
                if (detail == null || detail.getMeasureId() <= 0) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put("measure", detail.getMeasure());
                values.put("stts", detail.getStatus());
                values.put("measure_id", detail.getMeasureId());

                if (detail.getName() != null) {
                    values.put("measure_name", detail.getName());
                }

                if (detail.getUnit() != null) {
                    values.put("unit", detail.getUnit());
                }

                if (detail.getComments() != null) {
                    values.put("comment", detail.getComments());
                }

                if (detail.getMeasureDeviceType() != null) {
                    values.put("measure_device",
                                    detail.getMeasureDeviceType());
                } else {
                    values.putNull("measure_device");
                }

                // Each row gets its own clock reads, so timestamps can differ across the rows of
                // one batch.
                values.put("timestamp", new Date().getTime());
                values.put("timestamp_modified", new Date().getTime());

                if (detail.getImperialFormat() != null) {
                    values.put("imperial_format",
                                    detail.getImperialFormat());
                } else {
                    values.put("imperial_format", "ft_16");
                }

                if (detail.getMetricFormat() != null) {
                    values.put("metric_format",
                                    detail.getMetricFormat());
                } else {
                    values.put("metric_format", "m_3");
                }

                // Updated once per written row, ahead of that row's insert.
                SMApp.setLastUpdateTime(new Date().getTime());
                // The returned row id is discarded, and insert returns -1 instead of throwing. A
                // row that fails to insert therefore neither stops the loop nor changes the
                // reported result.
                database.insert("smart_measure_dtl", null, values);
            }
            // Set after the loop no matter how many rows were written. An empty list, or one
            // holding only skipped entries, still reports true.
            success = true;

            dispatcher.store.postResult(231, Boolean.valueOf(success));
            return;
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // Only reached when an exception was caught.
        dispatcher.store.postResult(231, Boolean.valueOf(false));
    }
}
