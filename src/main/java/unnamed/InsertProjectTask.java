/*
 * Creates a group row from a ProjectInfo and posts its generated id under code 211. It posts null
 * when there is no project or name, or when the insert fails. The id is the SHA-1 hex of the
 * trimmed, lower-cased name. Names that differ only in case or surrounding spaces, such as "
 * Kitchen" and "kitchen", therefore get the same id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.util.Date;

final class InsertProjectTask implements Runnable {
    final SaveDispatcher dispatcher;
    final ProjectInfo project;

    InsertProjectTask(SaveDispatcher saveDispatcher, ProjectInfo projectInfo) {
        this.dispatcher = saveDispatcher;
        this.project = projectInfo;
    }

    @Override
    public final void run() {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = new SmartMeasureDbHelper(SMApp.getAppContext()).getWritableDatabase();
            if (project != null && project.getGroupName() != null) {
                ContentValues contentValues = new ContentValues();
                String sha1Hex = MeasurementUtil.sha1Hex(this.project.getGroupName().trim().toLowerCase());
                contentValues.put("group_id", sha1Hex);
                contentValues.put("name", this.project.getGroupName().trim());
                if (project.getGroupType() != null) {
                    contentValues.put("type", project.getGroupType());
                }
                contentValues.put("create_dt", Long.valueOf(new Date().getTime()));
                contentValues.put("update_dt", Long.valueOf(new Date().getTime()));
                // insertOrThrow turns a failed insert into an exception, which reaches the catch
                // and ends in the null result instead of a success.
                writableDatabase.insertOrThrow("groups", null, contentValues);
                this.dispatcher.store.postResult(211, sha1Hex);
                // Returning here still runs the finally that closes the database, and skips the
                // null result posted at the end.
                return;
            }
        } catch (Exception e) {
            AppLogger.error("BleDbState", "Exception ", e);
        } finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
        AppLogger.warn("BleDbState", "Exception returning false");
        this.dispatcher.store.postResult(211, null);
    }
}
