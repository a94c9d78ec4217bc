/*
 * Changes the name and type of a group row found by its id, and posts true or false under code
 * 213. If SaveDispatcher.groupExists reports the new name, the task posts false before the
 * database is opened. The stored name is trimmed and lower-cased, and update_dt is set to the
 * current time.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.util.Date;

final class UpdateProjectTask implements Runnable {
    final SaveDispatcher dispatcher;
    final ProjectInfo project;

    UpdateProjectTask(SaveDispatcher saveDispatcher, ProjectInfo projectInfo) {
        this.dispatcher = saveDispatcher;
        this.project = projectInfo;
    }

    @Override
    public final void run() {
        SQLiteDatabase writableDatabase = null;
        try {
            if (project != null && project.getGroupName() != null && SaveDispatcher.groupExists(this.project.getGroupName())) {
                this.dispatcher.store.postResult(213, false);
                return;
            }
            writableDatabase = new SmartMeasureDbHelper(SMApp.getAppContext()).getWritableDatabase();
            // With no project or no name, the task falls through to post false at the end; the
            // database was still opened and is closed by the finally.
            if (project != null && project.getGroupName() != null) {
                ContentValues contentValues = new ContentValues();
                // The name is written only when it has text after trimming, and the type only when
                // it is non-null. A blank name therefore leaves the stored name unchanged.
                if (!(project.getGroupName() == null || this.project.getGroupName().trim().isEmpty())) {
                    contentValues.put("name", this.project.getGroupName().trim().toLowerCase());
                }
                if (project.getGroupType() != null) {
                    contentValues.put("type", project.getGroupType());
                }
                contentValues.put("update_dt", Long.valueOf(new Date().getTime()));
                // The row is matched by the project's group id, not by its name, so the id stays
                // the same after a rename, even though the insert task derived it from the
                // original name.
                writableDatabase.update("groups", contentValues, "group_id = ?", new String[]{this.project.getGroupId().trim()});
                this.dispatcher.store.postResult(213, true);
                return;
            }
        } catch (Exception e) {
            AppLogger.error("BleDbState", "Exception ", e);
        } finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
        this.dispatcher.store.postResult(213, false);
    }
}
