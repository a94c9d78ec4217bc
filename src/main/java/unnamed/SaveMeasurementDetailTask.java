/*
 * Inserts one measurement detail row into smart_measure_dtl through a writable database opened
 * from a new helper. Unset columns get defaults, and the row is stamped with creation and
 * modification times. Only a non-null detail with a positive measure id is written. On success the
 * row id is posted under code 229; when the detail is rejected or an exception is caught, null is
 * posted under the same code. The database is closed in finally on every path.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.util.Date;

/**
 * Inserts the given {@link MeasurementDetail} and reports the new row id, or null on failure.
 */
final class SaveMeasurementDetailTask implements Runnable {

    final SaveDispatcher dispatcher;
    final MeasurementDetail detail;

    SaveMeasurementDetailTask(SaveDispatcher dispatcher, MeasurementDetail detail) {
        this.dispatcher = dispatcher;
        this.detail = detail;
    }

    @Override
    public final void run() {

        // Declared outside the try so the finally block can close it even when an exception is
        // thrown after it opens.
        SQLiteDatabase database = null;
        try {
            int insertedId = -1;

            SmartMeasureDbHelper dbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            database = dbHelper.getWritableDatabase();

            // An invalid detail falls through to the failure report below
            if (detail != null && detail.getMeasureId() > 0) {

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
                // Written as an explicit SQL NULL rather than omitted, so any column default for
                // measure_device does not apply.
                if (detail.getMeasureDeviceType() != null) {
                    values.put("measure_device", detail.getMeasureDeviceType());
                } else {
                    values.putNull("measure_device");
                }
                // The two stamps come from separate clock reads, so on a new row they can differ
                // by a millisecond.
                values.put("timestamp", new Date().getTime());
                values.put("timestamp_modified", new Date().getTime());

                // Unset display formats fall back to "ft_16" and "m_3", so every inserted row
                // carries both formats.
                if (detail.getImperialFormat() != null) {
                    values.put("imperial_format", detail.getImperialFormat());
                } else {
                    values.put("imperial_format", "ft_16");
                }

                if (detail.getMetricFormat() != null) {
                    values.put("metric_format", detail.getMetricFormat());
                } else {
                    values.put("metric_format", "m_3");
                }

                AppLogger.logDebug("BleDbState",
                              "Measurement unit " + detail.getImperialFormat() + ", "
                                              + detail.getMetricFormat());

                // The app-wide last-update time is set before the insert, so it moves even if the
                // insert then fails.
                SMApp.setLastUpdateTime(new Date().getTime());
                // SQLiteDatabase.insert returns -1 rather than throwing on a failed insert, so the
                // posted id can be -1 as well as a real row id.
                insertedId = (int)database.insert("smart_measure_dtl", null, values);

                // Posted before the return. The finally block then closes the database after the
                // listener has been called.
                dispatcher.store.postResult(229, Integer.valueOf(insertedId));
                return;
            }
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // Reached for a null detail, a measure id of 0 or less, or any caught exception. The reply
        // here is null, not -1.
        dispatcher.store.postResult(229, null);
    }
}
