/*
 * Removes a group and every row filed under it from the SQLite database, then posts true or false
 * under code 225. Rows are deleted child-first: measurement details, measurements, floor plans,
 * picture references and finally the group row, all matched on the trimmed group id. Each delete
 * runs as its own statement, so any done before an exception stay done.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;

final class DeleteGroupTask implements Runnable {
    final SaveDispatcher dispatcher;
    final String groupId;

    DeleteGroupTask(SaveDispatcher saveDispatcher, String groupId) {
        this.dispatcher = saveDispatcher;
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        SQLiteDatabase database = null;
        boolean failed = false;
        try {
            database = new SmartMeasureDbHelper(SMApp.getAppContext()).getWritableDatabase();
            // Details must go before their parent measurements, because the subquery finds them
            // through the smart_measure rows that the next statement deletes.
            database.delete("smart_measure_dtl", "measure_id IN (SELECT _id FROM smart_measure WHERE group_id = ?)", new String[]{this.groupId.trim()});
            database.delete("smart_measure", "group_id = ?", new String[]{this.groupId.trim()});
            database.delete("floor_plan", "group_id = ?", new String[]{this.groupId.trim()});
            database.delete("picture_reference", "group_id = ?", new String[]{this.groupId.trim()});
            database.delete("groups", "group_id = ?", new String[]{this.groupId.trim()});
            this.dispatcher.store.postResult(225, true);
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
            this.dispatcher.store.postResult(225, false);
        }
    }
}
