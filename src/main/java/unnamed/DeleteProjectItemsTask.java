/*
 * Deletes a batch of project list entries in one pass over a single writable database. Each entry
 * is either one item of a project or a whole project. An entry with a non-empty item id removes
 * one row chosen by its type. An entry without one removes the project and every row under its
 * group id. When the whole batch succeeds, the app's last-update time is refreshed and true is
 * posted under code 217; an exception stops the loop and posts false.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;

import java.util.Date;
import java.util.List;

final class DeleteProjectItemsTask implements Runnable {
    final SaveDispatcher dispatcher;
    final List items;

    DeleteProjectItemsTask(SaveDispatcher saveDispatcher, List items) {
        this.dispatcher = saveDispatcher;
        this.items = items;
    }

    @Override
    public final void run() {
        SQLiteDatabase database = null;
        boolean failed = false;
        try {
            database = new SmartMeasureDbHelper(SMApp.getAppContext()).getWritableDatabase();
            // The list is raw and each element is cast to AllProjectModel, so an element of any
            // other type throws and ends the batch as a failure.
            for (AllProjectModel allProjectModel : (List<AllProjectModel>) this.items) {
                if (allProjectModel.itemId != null && !allProjectModel.itemId.isEmpty()) {
                    // a single item of a project
                    if (allProjectModel.itemType == 2) {
                        // Item type picks the table: 2 is a picture reference, 3 a measurement
                        // with its details, 1 a floor plan. Any other type deletes nothing.
                        database.delete("picture_reference", "_id = ?", new String[]{allProjectModel.itemId + ""});
                    } else if (allProjectModel.itemType == 3) {
                        // Detail rows keyed by the measure id go first, then the measurement row
                        // itself; the logged number is the count of detail rows removed.
                        AppLogger.debug("BleDbState", "deleted dtl #" + database.delete("smart_measure_dtl", "measure_id = ?", new String[]{String.valueOf(allProjectModel.itemId.trim())}));
                        database.delete("smart_measure", "_id = ?", new String[]{String.valueOf(allProjectModel.itemId.trim())});
                    } else if (allProjectModel.itemType == 1) {
                        database.delete("floor_plan", "_id = ?", new String[]{allProjectModel.itemId + ""});
                    }
                } else {
                    // a whole project with all of its items
                    database.delete("picture_reference", "group_id = ?", new String[]{allProjectModel.projectId.trim()});
                    // Details are found through smart_measure, so they must be deleted before
                    // those rows are removed on the next line.
                    database.delete("smart_measure_dtl", "measure_id IN (SELECT _id FROM smart_measure WHERE group_id = ?)", new String[]{allProjectModel.projectId.trim()});
                    database.delete("smart_measure", "group_id = ?", new String[]{allProjectModel.projectId.trim()});
                    database.delete("floor_plan", "group_id = ?", new String[]{allProjectModel.projectId.trim()});
                    database.delete("groups", "group_id = ?", new String[]{allProjectModel.projectId.trim()});
                }
            }
            // Reached only when every entry was processed without an exception; a failure skips
            // this refresh.
            SMApp.setLastUpdateTime(new Date().getTime());
            this.dispatcher.store.postResult(217, true);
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
            this.dispatcher.store.postResult(217, false);
        }
    }
}
