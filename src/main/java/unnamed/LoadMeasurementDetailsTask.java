/*
 * Reads every detail row of one measurement from smart_measure_dtl, maps each row into a
 * MeasurementDetail, and posts the list under result code 227. A database helper is created per
 * run, and the cursor and database are closed in finally. Any Exception ends the read early, but
 * the rows gathered so far are still posted. An empty list means no rows matched or the first row
 * failed.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

final class LoadMeasurementDetailsTask implements Runnable {
    final SaveDispatcher dispatcher;

    final Integer measureId;

    LoadMeasurementDetailsTask(SaveDispatcher dispatcher, Integer measureId) {
        this.dispatcher = dispatcher;
        this.measureId = measureId;
    }

    @Override public final void run() {

        List<MeasurementDetail> mDetailsList = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor= null;
        try {
            SmartMeasureDbHelper mSmartMeasureDbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            db = mSmartMeasureDbHelper.getReadableDatabase();

            AppLogger.debug("BleDbState","get measure detail for "+measureId);
            // The id is joined straight into the SQL text. Rows come back newest-modified first,
            // which sets the order of the posted list.
            cursor = db.rawQuery("Select _id,measure_id,measure,unit,measure_name,comment,timestamp,timestamp_modified,stts,measure_device," +
                    "imperial_format,metric_format" +
                    " FROM smart_measure_dtl WHERE measure_id=" + measureId + " ORDER BY timestamp_modified DESC",null);
            while (cursor.moveToNext()) {
                MeasurementDetail measureDetail = new MeasurementDetail();
                // Column positions follow the SELECT list above, so adding or reordering a column
                // there means shifting every index here.
                measureDetail.set_id(cursor.getInt(0) + "");
                measureDetail.setMeasureId(cursor.getInt(1));
                measureDetail.setMeasure(cursor.getString(2));
                measureDetail.setUnit(cursor.getString(3));
                measureDetail.setName(cursor.getString(4));
                measureDetail.setComments(cursor.getString(5));
                // Both timestamps are read as long values and passed to java.sql.Date as
                // milliseconds since the epoch.
                measureDetail.setTimeLine(new Date(cursor.getLong(6)));
                measureDetail.setUpdateDate(new Date(cursor.getLong(7)));
                // A null or non-numeric stts value makes parseInt throw. The catch below stops the
                // loop, and the rows already added are kept.
                measureDetail.setStatus(Integer.parseInt(cursor.getString(8)));
                measureDetail.setMeasureDeviceType(cursor.getString(9));
                measureDetail.setImperialFormat(cursor.getString(10));
                measureDetail.setMetricFormat(cursor.getString(11));

                AppLogger.debug("BleDbState","Measurement unit GET "+measureDetail.getMeasure()+": = "+measureDetail.getImperialFormat()+", "+measureDetail.getMetricFormat());

                mDetailsList.add(measureDetail);
            }

        } catch (Exception e) {
            // The exception is only logged. Execution falls through to the post, so callers cannot
            // tell a failed read from a shorter list.
            AppLogger.error("BleDbState","Exception ",e);
        } finally {
            // The cursor is closed before the database it reads from, and each is checked for null
            // because the failure may come before either is opened.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        // Reached only when no Error was thrown; Errors propagate without a result
        dispatcher.store.postResult(227, mDetailsList);

    }
}
