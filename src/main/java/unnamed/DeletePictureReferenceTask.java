/*
 * Deletes one row of picture_reference by _id and posts result 222 to the dispatcher's store: true
 * when the delete call returns, false when anything throws.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.synefen.smartmeasure.SMApp;

import java.util.Date;

/**
 * Deletes the picture reference with the given id and reports whether it succeeded.
 */
final class DeletePictureReferenceTask implements Runnable {

    final SaveDispatcher dispatcher;
    final Integer pictureRefId;

    DeletePictureReferenceTask(SaveDispatcher dispatcher, Integer pictureRefId) {
        this.dispatcher = dispatcher;
        this.pictureRefId = pictureRefId;
    }

    @Override
    public final void run() {

        SQLiteDatabase database = null;
        try {
            boolean success = false;

            SmartMeasureDbHelper dbHelper = new SmartMeasureDbHelper(SMApp.getAppContext());
            database = dbHelper.getWritableDatabase();

            // The id is bound as text, and a null pictureRefId becomes the string "null" through
            // String.valueOf(Object).
            database.delete("picture_reference",
                            "_id = ?",
                            new String[] { "" + String.valueOf(pictureRefId) });

            success = true;

            dispatcher.store.postResult(222, Boolean.valueOf(success));

            SMApp.setLastUpdateTime(new Date().getTime());
            return;

        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        // This line runs only after an exception was caught and the finally block has closed the
        // database, so false is posted once.
        dispatcher.store.postResult(222, Boolean.valueOf(false));
    }
}
