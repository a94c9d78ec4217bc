/*
 * Reads every group row, most recently updated first, into ProjectInfo objects and posts the list
 * under code 214. The list is posted even after an exception. It then holds whatever rows were
 * read before the failure, possibly none, and the cursor and database are closed first.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

final class ReadAllProjectsTask implements Runnable {
    final SaveDispatcher dispatcher;

    ReadAllProjectsTask(SaveDispatcher saveDispatcher) {
        this.dispatcher = saveDispatcher;
    }

    @Override
    public final void run() {
        List<ProjectInfo> arrayList = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = new SmartMeasureDbHelper(SMApp.getAppContext()).getReadableDatabase();
            // The column indexes read below follow this select list: 0 group_id, 1 name, 2 type, 3
            // create_dt, 4 update_dt.
            cursor = database.rawQuery("Select group_id, name, type, create_dt, update_dt FROM groups ORDER BY update_dt DESC", null);
            while (cursor.moveToNext()) {
                ProjectInfo projectInfo = new ProjectInfo();
                projectInfo.setGroupId(cursor.getString(0));
                projectInfo.setGroupName(cursor.getString(1));
                projectInfo.setGroupType(cursor.getString(2));
                // The insert task writes create_dt and update_dt as epoch milliseconds from
                // Date.getTime(), and they are wrapped here in java.sql.Date.
                projectInfo.setDateCreated(new java.sql.Date(cursor.getLong(3)));
                projectInfo.setDateModified(new java.sql.Date(cursor.getLong(4)));
                arrayList.add(projectInfo);
            }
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
        this.dispatcher.store.postResult(214, arrayList);
    }
}
