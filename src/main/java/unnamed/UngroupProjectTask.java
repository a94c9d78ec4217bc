/*
 * Dissolves a group but keeps its contents. Measurements, floor plans and picture references lose
 * their group id and get a fresh modified time, then the group row is deleted. The result goes out
 * under code 224: true after all four statements succeed, or false, once the database is closed,
 * if any of them throws.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;

import java.util.Date;

final class UngroupProjectTask implements Runnable {
    final SaveDispatcher dispatcher;
    final String groupId;

    UngroupProjectTask(SaveDispatcher saveDispatcher, String groupId) {
        this.dispatcher = saveDispatcher;
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        SQLiteDatabase database = null;
        boolean failed = false;
        try {
            database = new SmartMeasureDbHelper(SMApp.getAppContext()).getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // putNull writes SQL NULL into group_id, which detaches the rows from the group
            // instead of deleting them. A separate ContentValues is built for each table, each
            // holding the same two columns.
            contentValues.putNull("group_id");
            contentValues.put("timestamp_modified", Long.valueOf(new Date().getTime()));
            database.update("smart_measure", contentValues, "group_id = ?", new String[]{this.groupId.trim()});
            ContentValues contentValues2 = new ContentValues();
            contentValues2.putNull("group_id");
            contentValues2.put("timestamp_modified", Long.valueOf(new Date().getTime()));
            database.update("floor_plan", contentValues2, "group_id = ?", new String[]{this.groupId.trim()});
            ContentValues contentValues3 = new ContentValues();
            contentValues3.putNull("group_id");
            contentValues3.put("timestamp_modified", Long.valueOf(new Date().getTime()));
            database.update("picture_reference", contentValues3, "group_id = ?", new String[]{this.groupId.trim()});
            // The group row is removed last, after its rows in the three tables above have been
            // detached. An exception in an earlier step leaves the group row in place.
            database.delete("groups", "group_id = ?", new String[]{this.groupId.trim()});
            this.dispatcher.store.postResult(224, true);
        } catch (Exception e) {
            AppLogger.error("BleDbState", "Exception ", e);
            failed = true;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // the failure is reported only after the database has been closed
        if (failed) {
            this.dispatcher.store.postResult(224, false);
        }
    }
}
