/*
 * Rewrites one row of smart_measure_dtl, matched by the detail's _id, sending only the columns the
 * detail sets, and posts a Boolean under code 230. A null detail, or one with a measure id of 0 or
 * less, is rejected before any write. The database comes from a new helper and is closed in
 * finally on every path.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.util.Date;

/**
 * Updates the given {@link MeasurementDetail} and reports whether it succeeded.
 */
final class UpdateMeasurementDetailTask implements Runnable {

    final SaveDispatcher dispatcher;
    final MeasurementDetail detail;

    UpdateMeasurementDetailTask(SaveDispatcher dispatcher, MeasurementDetail detail) {
        this.dispatcher = dispatcher;
        this.detail = detail;
    }

    @Override
    public final void run() {

        SQLiteDatabase database = null;
        try {
            boolean success = false;

            SmartMeasureDbHelper dbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            database = dbHelper.getWritableDatabase();

            // An invalid detail falls through to the failure report below
            if (detail != null && detail.getMeasureId() > 0) {

                ContentValues values = new ContentValues();
                // Unlike the insert tasks, measure and the two formats are left out when null, so
                // the stored values are kept rather than reset to defaults. measure_device, by
                // contrast, is written as NULL when unset, which clears any stored device.
                if (detail.getMeasure() != null) {
                    values.put("measure", detail.getMeasure());
                }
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
                    values.put("measure_device", detail.getMeasureDeviceType());
                } else {
                    values.putNull("measure_device");
                }
                // Only the modification time is sent; the creation timestamp is left out, so it
                // keeps the value set at insert.
                values.put("timestamp_modified", new Date().getTime());

                if (detail.getImperialFormat() != null) {
                    values.put("imperial_format", detail.getImperialFormat());
                }

                if (detail.getMetricFormat() != null) {
                    values.put("metric_format", detail.getMetricFormat());
                }

                AppLogger.logDebug("BleDbState", "Measurement unit " + detail.getImperialFormat()
                              + ", " + detail.getMetricFormat());

                SMApp.setLastUpdateTime(new Date().getTime());
                // The row is chosen by _id, not by measure_id. The count of affected rows is
                // ignored, so a detail whose _id matches no row still reports true.
                database.update("smart_measure_dtl", values,
                                "_id = ?", new String[] { String.valueOf(detail.get_id()) });

                // True here only means that update returned without throwing.
                success = true;

                dispatcher.store.postResult(230, Boolean.valueOf(success));
                return;
            }
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // Reached for a rejected detail or a caught exception.
        dispatcher.store.postResult(230, Boolean.valueOf(false));
    }
}
