/*
 * Deletes the rows of the groups table whose group_id matches the stored id and posts true or
 * false to the dispatcher's store under code 216; the database is opened writable for each run and
 * closed in the finally block on every path.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;

import java.util.Date;

/**
 * Deletes the group with the given group id and reports whether it succeeded.
 */
final class ReadGroupsTask implements Runnable {

    final SaveDispatcher dispatcher;
    final String groupId;

    ReadGroupsTask(SaveDispatcher dispatcher, String groupId) {
        this.dispatcher = dispatcher;
        this.groupId = groupId;
    }

    @Override
    public final void run() {

        SQLiteDatabase database = null;
        try {
            boolean success = false;

            SmartMeasureDbHelper dbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            database = dbHelper.getWritableDatabase();

            // The id is trimmed first, so " 12 " matches a stored "12"; a null id throws here, is
            // logged, and ends in the false result below.
            database.delete("groups", "group_id = ?", new String[] { groupId.trim() });

            // Success only means no exception was thrown: a delete that matches no row still
            // reports true.
            success = true;
            dispatcher.store.postResult(216, Boolean.valueOf(success));

            SMApp.setLastUpdateTime(new Date().getTime());
            // Returning here skips the false result below, while the finally block still closes
            // the database.
            return;

        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        dispatcher.store.postResult(216, Boolean.valueOf(false));
    }
}
