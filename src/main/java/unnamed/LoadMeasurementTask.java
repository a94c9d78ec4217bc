/*
 * Loads one measurement row from smart_measure by _id into a MeasurementInfo and posts it under
 * result code 221. The object is created before the query, so something is posted even when
 * nothing is found or the read fails. The cursor and database are closed in finally before the
 * post.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementInfo;

import java.sql.Date;

final class LoadMeasurementTask implements Runnable {
    final SaveDispatcher dispatcher;

    final Integer measureId;

    LoadMeasurementTask(SaveDispatcher dispatcher, Integer measureId) {
        this.dispatcher = dispatcher;
        this.measureId = measureId;
    }

    @Override public final void run() {
        MeasurementInfo measurement = new MeasurementInfo();

        SQLiteDatabase db = null;
        Cursor cursor= null;
        try {
            SmartMeasureDbHelper mSmartMeasureDbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            db = mSmartMeasureDbHelper.getReadableDatabase();

            UserSession session = new UserSession(SMApp.getAppContext());
            cursor = db.rawQuery("Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,timestamp_modified,group_id FROM smart_measure WHERE _id=" + measureId, null);
            // If several rows matched, each one overwrites the fields of the same object, so the
            // last row wins. If no row matched, the blank object is posted.
            while (cursor.moveToNext()) {
                // The id column is read as a string and parsed. A value that does not parse
                // throws, and the catch keeps the fields already set.
                measurement.set_id(Integer.parseInt(cursor.getString(0)));
                measurement.setMeasure(cursor.getString(1));
                measurement.setMetaJson(cursor.getString(2));
                measurement.setUnit(cursor.getString(3));
                measurement.setName(cursor.getString(4));
                measurement.setImageName(cursor.getString(5));
                measurement.setComments(cursor.getString(6));
                measurement.setName(cursor.getString(4));
                measurement.setTimeLine(new Date(cursor.getLong(7)));
                measurement.setUpdateDate(new Date(cursor.getLong(8)));
                measurement.setGroupId(cursor.getString(9));
            }
        } catch (Exception e) {
            // After the error is logged, the object is posted with whatever fields were filled, so
            // a partly filled measurement can reach the store.
            AppLogger.error("BleDbState","Exception ",e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        // Reached only when no Error was thrown; Errors propagate without a result
        dispatcher.store.postResult(221, measurement);

    }
}
