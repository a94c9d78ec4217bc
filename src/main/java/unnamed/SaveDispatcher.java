/*
 * Routes numbered events to background tasks on one worker thread, and supplies the SQLite reads
 * for the project listing and group-name checks. handleEvent takes a static lock, wraps the
 * event's payload in a task object that also gets this dispatcher, and posts it to the worker
 * Handler. The worker thread's Looper runs the posted tasks one at a time in posting order, so a
 * later event's task never runs before an earlier one's. queryProjects builds one combined list:
 * group rows first, then measurement, floor-plan and picture rows, each part ordered by newest
 * update. groupExists counts groups whose name matches.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.FloorPlanInfo;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.MeasurementInfo;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class SaveDispatcher implements EventSink {

    /**
     * Static, so every SaveDispatcher instance shares this one monitor and posts from different
     * threads or instances never interleave inside handleEvent.
     */
    public static final Object lock = new Object();
    /**
     * Posts onto workerThread's Looper; it is created in the constructor and never reassigned.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;
    /**
     * Package-private so that task objects built with this dispatcher can reach the wrapped value.
     */
    ValueWrapper store;

    public SaveDispatcher(ValueWrapper valueWrapper) {
        this.store = valueWrapper;
        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        this.workerThread = new HandlerThread("Unlocked Save Thread");
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper());
    }

    @Override
    public final boolean handleDefault() {
        // The default action is event 233, which posts a ReadAllAddOnsTask exactly as
        // handleEvent(233, null) would.
        return handleEvent(233, null);
    }

    @Override
    public final boolean handleEvent(int eventId, Object data) {
        // Only the posting happens under the lock; the task itself runs later on the worker
        // thread, after the lock has been released.
        synchronized (lock) {
            // Every listed case posts one task and returns false. An id with no case, such as 1 or
            // 236, posts nothing and also returns false, so the return value never tells a caller
            // whether anything was queued.
            switch (eventId) {
                case 21:
                    workerHandler.post(new ReadMeasurementsTask(this));
                    return false;
                case 22:
                    // The cast unboxes data, so this event needs a non-null Integer payload; null
                    // would throw NullPointerException here, while still inside the lock.
                    workerHandler.post(new DeleteMeasurementTask(this, (int) data));
                    return false;
                case 23:
                    // The payload is cast, not copied, so the task gets the caller's own
                    // MeasurementInfo object.
                    workerHandler.post(new SaveMeasurementTask(this, (MeasurementInfo) data));
                    return false;
                case 24:
                    workerHandler.post(new UpdateMeasurementTask(this, (MeasurementInfo) data));
                    return false;
                case 25:
                    workerHandler.post(new ReadAllFloorPlansTask(this));
                    return false;
                case 26:
                    workerHandler.post(new DeleteFloorPlanTask(this, (int) data));
                    return false;
                case 27:
                    workerHandler.post(new SaveFloorPlanTask(this, (FloorPlanInfo) data));
                    return false;
                case 28:
                    workerHandler.post(new ReadAllPictureReferencesTask(this));
                    return false;
                case 29:
                    workerHandler.post(new SavePictureReferenceTask(this, (PictureReferenceInfo) data));
                    return false;
                case 210:
                    workerHandler.post(new ReadPictureReferenceTask(this, (int) data));
                    return false;
                case 211:
                    workerHandler.post(new InsertProjectTask(this, (ProjectInfo) data));
                    return false;
                case 212:
                    workerHandler.post(new UpdatePictureReferenceTask(this, (PictureReferenceInfo) data));
                    return false;
                case 213:
                    workerHandler.post(new UpdateProjectTask(this, (ProjectInfo) data));
                    return false;
                case 214:
                    workerHandler.post(new ReadAllProjectsTask(this));
                    return false;
                case 215:
                    workerHandler.post(new ReadProjectTask(this, (String) data));
                    return false;
                case 216:
                    workerHandler.post(new ReadGroupsTask(this, (String) data));
                    return false;
                case 217:
                    workerHandler.post(new DeleteProjectItemsTask(this, (List<AllProjectModel>) data));
                    return false;
                case 218:
                    workerHandler.post(new ReadFloorPlanTask(this, (int) data));
                    return false;
                case 219:
                    workerHandler.post(new UpdateFloorPlanTask(this, (FloorPlanInfo) data));
                    return false;
                case 220:
                    // Null data is accepted here and gives item type 0 and a null project id. For
                    // example, a model with itemType 1 and projectId "7" posts a
                    // ReadProjectItemsTask with 1 and "7".
                    AllProjectModel model = (data != null) ? (AllProjectModel) data : null;
                    workerHandler.post(new ReadProjectItemsTask(this,
                            (model != null) ? model.itemType : 0,
                            (model != null) ? model.projectId : null));
                    return false;
                case 221:
                    // Unlike the (int) casts above, this keeps the boxed Integer, so a null
                    // payload reaches the task rather than failing here.
                    workerHandler.post(new LoadMeasurementTask(this, (Integer) data));
                    return false;
                case 222:
                    workerHandler.post(new DeletePictureReferenceTask(this, (Integer) data));
                    return false;
                case 223:
                    workerHandler.post(new CheckGroupNameTask(this, (String) data));
                    return false;
                case 224:
                    workerHandler.post(new UngroupProjectTask(this, (String) data));
                    return false;
                case 225:
                    workerHandler.post(new DeleteGroupTask(this, (String) data));
                    return false;
                case 226:
                    workerHandler.post(new ReadAllGroupsTask(this));
                    return false;
                case 227:
                    workerHandler.post(new LoadMeasurementDetailsTask(this, (Integer) data));
                    return false;
                case 228:
                    workerHandler.post(new DeleteMeasurementDetailTask(this, (MeasurementDetail) data));
                    return false;
                case 229:
                    workerHandler.post(new SaveMeasurementDetailTask(this, (MeasurementDetail) data));
                    return false;
                case 230:
                    workerHandler.post(new UpdateMeasurementDetailTask(this, (MeasurementDetail) data));
                    return false;
                case 231:
                    workerHandler.post(new SaveMeasurementDetailsTask(this, (List<MeasurementDetail>) data));
                    return false;
                case 232:
                    workerHandler.post(new CreateAddOnTask(this, (AddOnInfo) data));
                    return false;
                case 233:
                    workerHandler.post(new ReadAllAddOnsTask(this));
                    return false;
                case 234:
                    workerHandler.post(new UpdateAddOnTask(this, (AddOnInfo) data));
                    return false;
                case 235:
                    workerHandler.post(new DeleteAddOnTask(this, (AddOnInfo) data));
                    return false;
            }


            // Reached only for ids with no matching case.
            return false;
        }
    }

    // groupId "-1" selects every item regardless of its group; null or empty selects ungrouped items only
    final List<AllProjectModel> queryProjects(
            int itemType,
            String groupId,
            boolean excludeMeasurements) {
        // Holds group rows and, at the end, receives the sorted item rows after them; it is
        // returned even when every query fails, in which case it may be empty.
        List<AllProjectModel> projects = new ArrayList<>();
        SQLiteDatabase database = null;
        try {
            // A fresh helper and database handle are opened on each call and closed in the outer
            // finally. An exception from opening the database is not caught and propagates to the
            // caller.
            database = new SmartMeasureDbHelper(SMApp.getAppContext()).getReadableDatabase();
            // the last group name read is given to every item as its project name
            String groupName = null;
            // With "-1" the groups table is skipped entirely, so groupName stays null and no item
            // gets a project name.
            if (groupId == null || !groupId.equals("-1")) {
                String groupQuery = "Select group_id, name, type, create_dt, update_dt FROM groups";
                String[] groupArgs = null;
                // The id is trimmed before binding, so " 5 " matches group_id 5. A whitespace-only
                // id counts as non-empty and binds as an empty string.
                if (groupId != null && !groupId.isEmpty()) {
                    groupQuery = "Select group_id, name, type, create_dt, update_dt FROM groups WHERE group_id= ?";
                    groupArgs = new String[]{groupId.trim()};
                }
                Cursor cursor = null;
                try {
                    // Passing null args with the unfiltered query is valid for rawQuery because
                    // that query has no placeholders.
                    cursor = database.rawQuery(groupQuery, groupArgs);
                    while (cursor.moveToNext()) {
                        groupName = cursor.getString(1);
                        // a requested group only supplies its name
                        if (groupId != null && !groupId.isEmpty()) {
                            continue;
                        }
                        // Reached only when no group id was given, so each group becomes its own
                        // listing row. Its itemType is not set here.
                        AllProjectModel allProjectModel = new AllProjectModel();
                        allProjectModel.projectId = cursor.getString(0);
                        allProjectModel.projectName = groupName;
                        // Stored values are taken as epoch milliseconds and wrapped in
                        // java.sql.Date.
                        allProjectModel.createDate = new Date(cursor.getLong(3));
                        allProjectModel.updateDate = new Date(cursor.getLong(4));
                        projects.add(allProjectModel);
                    }
                } catch (Exception e) {
                    // A failed group query is logged and swallowed, so the item queries below
                    // still run with whatever groupName was read so far.
                    AppLogger.logError("BleDbState", "Exception ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // Collected separately so items can be sorted on their own and appended after all
            // group rows.
            List<AllProjectModel> items = new ArrayList<>();
            // itemType 0 means all kinds, and 3, 1 and 2 select one kind each. excludeMeasurements
            // overrides the type, so itemType 3 with it set runs none of the three item queries
            // and returns only group rows.
            if ((itemType == 0 || itemType == 3) && !excludeMeasurements) {
                String measureQuery = "Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,timestamp_modified,group_id FROM smart_measure";
                String[] measureArgs = null;
                // Three cases: a real id filters by that group, null or empty keeps only rows
                // whose group_id is NULL or '', and "-1" falls through to the unfiltered query set
                // above.
                if (groupId != null && !groupId.isEmpty() && !groupId.equals("-1")) {
                    measureQuery = "Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,timestamp_modified,group_id FROM smart_measure WHERE group_id=?";
                    measureArgs = new String[]{groupId.trim()};
                } else if (groupId == null || !groupId.equals("-1")) {
                    measureQuery = "Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,timestamp_modified,group_id FROM smart_measure WHERE group_id is NULL or group_id=''";
                }
                Cursor cursor = null;
                try {
                    // Each of the three item queries has its own cursor and catch, so one failing
                    // table leaves out only that kind of item.
                    cursor = database.rawQuery(measureQuery, measureArgs);
                    while (cursor.moveToNext()) {
                        AllProjectModel allProjectModel = new AllProjectModel();
                        allProjectModel.itemType = 3;
                        allProjectModel.itemId = cursor.getString(0);
                        allProjectModel.measure = cursor.getString(1);
                        allProjectModel.itemName = cursor.getString(4);
                        allProjectModel.imageAttachmentName = cursor.getString(5);
                        allProjectModel.createDate = new Date(cursor.getLong(7));
                        allProjectModel.updateDate = new Date(cursor.getLong(8));
                        // Items keep their own group_id as projectId, while projectName comes from
                        // the shared groupName.
                        allProjectModel.projectId = cursor.getString(9);
                        allProjectModel.projectName = groupName;
                        items.add(allProjectModel);
                    }
                } catch (Exception e) {
                    AppLogger.logError("BleDbState", "Exception ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // The floor-plan rows use columns of their own: name from project_name and images from
            // the ca_image_name and gallery_image_name columns.
            if (itemType == 0 || itemType == 1) {
                String floorPlanQuery = "Select _id, project_name, sf_height, sf_width, meta, json, timestamp, timestamp_modified, type, ca_image_name, gallery_image_name, group_id FROM floor_plan";
                String[] floorPlanArgs = null;
                if (groupId != null && !groupId.isEmpty() && !groupId.equals("-1")) {
                    floorPlanQuery = "Select _id, project_name, sf_height, sf_width, meta, json, timestamp, timestamp_modified, type, ca_image_name, gallery_image_name, group_id FROM floor_plan WHERE group_id=?";
                    floorPlanArgs = new String[]{groupId.trim()};
                } else if (groupId == null || !groupId.equals("-1")) {
                    floorPlanQuery = "Select _id, project_name, sf_height, sf_width, meta, json, timestamp, timestamp_modified, type, ca_image_name, gallery_image_name, group_id FROM floor_plan WHERE group_id is NULL or group_id=''";
                }
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(floorPlanQuery, floorPlanArgs);
                    while (cursor.moveToNext()) {
                        AllProjectModel allProjectModel = new AllProjectModel();
                        allProjectModel.itemType = 1;
                        allProjectModel.itemId = cursor.getString(0);
                        allProjectModel.itemName = cursor.getString(1);
                        // Here measure takes the meta column (index 4) and measureMeta the json
                        // column (index 5); the picture branch below maps the same two fields the
                        // other way round.
                        allProjectModel.measure = cursor.getString(4);
                        allProjectModel.measureMeta = cursor.getString(5);
                        allProjectModel.imageName = cursor.getString(9);
                        allProjectModel.imageAttachmentName = cursor.getString(10);
                        allProjectModel.updateDate = new Date(cursor.getLong(7));
                        allProjectModel.createDate = new Date(cursor.getLong(6));
                        allProjectModel.projectId = cursor.getString(11);
                        allProjectModel.projectName = groupName;
                        items.add(allProjectModel);
                    }
                } catch (Exception e) {
                    AppLogger.logError("BleDbState", "Exception ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Picture rows set no imageAttachmentName; imageName comes from ca_image_name at index
            // 8.
            if (itemType == 0 || itemType == 2) {
                String pictureQuery = "Select _id, project_name, sf_height, sf_width, json, timestamp, timestamp_modified, imagename, ca_image_name, group_id, meta FROM picture_reference";
                String[] pictureArgs = null;
                if (groupId != null && !groupId.isEmpty() && !groupId.equals("-1")) {
                    pictureQuery = "Select _id, project_name, sf_height, sf_width, json, timestamp, timestamp_modified, imagename, ca_image_name, group_id, meta FROM picture_reference WHERE group_id=?";
                    pictureArgs = new String[]{groupId.trim()};
                } else if (groupId == null || !groupId.equals("-1")) {
                    pictureQuery = "Select _id, project_name, sf_height, sf_width, json, timestamp, timestamp_modified, imagename, ca_image_name, group_id, meta FROM picture_reference WHERE group_id is NULL or group_id=''";
                }
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(pictureQuery, pictureArgs);
                    while (cursor.moveToNext()) {
                        AllProjectModel allProjectModel = new AllProjectModel();
                        allProjectModel.itemType = 2;
                        allProjectModel.itemId = cursor.getString(0);
                        allProjectModel.itemName = cursor.getString(1);
                        // measure is read from json (index 4) and measureMeta from meta (index
                        // 10), the reverse of the floor-plan mapping.
                        allProjectModel.measure = cursor.getString(4);
                        allProjectModel.measureMeta = cursor.getString(10);
                        allProjectModel.imageName = cursor.getString(8);
                        allProjectModel.updateDate = new Date(cursor.getLong(6));
                        allProjectModel.createDate = new Date(cursor.getLong(5));
                        allProjectModel.projectId = cursor.getString(9);
                        allProjectModel.projectName = groupName;
                        items.add(allProjectModel);
                    }
                } catch (Exception e) {
                    AppLogger.logError("BleDbState", "Exception ", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // The comparator compares the second argument to the first, which sorts by updateDate
            // descending; updates at 100 and 200 ms come out as 200 then 100. A null updateDate
            // cannot occur for these rows because each one gets a Date built from a long.
            if (!projects.isEmpty()) {
                Collections.sort(projects, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o1) {
                        AllProjectModel allProjectModel = (AllProjectModel) o;
                        return ((AllProjectModel) o1).updateDate.compareTo(allProjectModel.updateDate);
                    }
                });
            }
            // Items of all three kinds are merged into one order by update time rather than being
            // grouped by kind.
            if (!items.isEmpty()) {
                Collections.sort(items, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o1) {
                        AllProjectModel allProjectModel = (AllProjectModel) o;
                        return ((AllProjectModel) o1).updateDate.compareTo(allProjectModel.updateDate);
                    }
                });
                // Appending after the sort keeps every group row ahead of every item row, whatever
                // their dates.
                projects.addAll(items);
            }
            return projects;
        } finally {
            // The database is closed even on the early exits from uncaught exceptions, but only if
            // it was actually opened.
            if (database != null) {
                database.close();
            }
        }
    }

    static boolean groupExists(String name) {

        Cursor cursor = null;
        SQLiteDatabase database = null;
        int count;
        try {
            database = new SmartMeasureDbHelper(SMApp.getAppContext()).getReadableDatabase();
            // The name is trimmed before binding, so a null name throws NullPointerException
            // inside the try and is reported as false. The match is exact and depends on how
            // SQLite compares the name column.
            cursor = database.rawQuery("Select group_id FROM groups WHERE name= ?", new String[]{name.trim()});
            // Only the row count is used; the group_id values themselves are never read.
            count = cursor.getCount();
        } catch (Exception e) {
            AppLogger.logError("BleDbState", "Exception ", e);
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
                return false;
            }
            return false;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            throw throwable;
        }
        // True when at least one group has the name, so duplicate names also give true; every
        // branch below closes whatever was opened before returning.
        if (count > 0) {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
            return true;
        } else if (cursor != null) {
            cursor.close();
            if (database != null) {
                database.close();
                return false;
            }
            return false;
        } else {
            if (database != null) {
                database.close();
                return false;
            }
            return false;
        }
    }
}
