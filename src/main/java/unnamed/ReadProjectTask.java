/*
 * Looks up one group by its trimmed id and posts it as a ProjectInfo under code 215. When no row
 * matches or the query fails, an empty ProjectInfo is posted, so a caller receives an object
 * rather than null.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.ProjectInfo;

final class ReadProjectTask implements Runnable {
    final SaveDispatcher dispatcher;
    final String groupId;

    ReadProjectTask(SaveDispatcher saveDispatcher, String groupId) {
        this.dispatcher = saveDispatcher;
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        ProjectInfo projectInfo = new ProjectInfo();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SmartMeasureDbHelper(SMApp.getAppContext()).getReadableDatabase();
            cursor = database.rawQuery("Select group_id, name, type, create_dt, update_dt FROM groups WHERE group_id = ?", new String[]{this.groupId.trim()});
            // Every matching row is copied into the same object, so if several rows matched, the
            // last one read would be the one posted.
            while (cursor.moveToNext()) {
                projectInfo.setGroupId(cursor.getString(0));
                projectInfo.setGroupName(cursor.getString(1));
                projectInfo.setGroupType(cursor.getString(2));
                projectInfo.setDateCreated(new java.sql.Date(cursor.getLong(3)));
                projectInfo.setDateModified(new java.sql.Date(cursor.getLong(4)));
            }
            // The app's last-update time is refreshed only when the query finished without an
            // exception.
            SMApp.setLastUpdateTime(new java.util.Date().getTime());
        } catch (Exception e) {
            AppLogger.error("BleDbState", "Exception ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        this.dispatcher.store.postResult(215, projectInfo);
    }
}
