/*
 * Stores measurements, their detail rows, floor plans, picture references and add-on records in a
 * local SQLite database reached through SmartMeasureDbHelper. Writes turn domain objects into
 * ContentValues, and reads map cursor rows back by column position. Data methods call openDatabase
 * first, which reopens the shared handle when an earlier call closed it, and most close that
 * handle again in a finally block. Writes that carry a group id also stamp update_dt on the
 * matching groups row, and several writes record the current time through SMApp.setLastUpdateTime.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;
import com.synefen.smartmeasure.domain.FloorPlanInfo;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.MeasurementInfo;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;
import com.synefen.smartmeasure.utils.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MeasureDataSource {
	private final Resources resources;
	/**
	 * Supplies the writable handle that openDatabase stores in the database field.
	 */
	private SmartMeasureDbHelper dbHelper;
	/**
	 * Shared handle reused while it stays open; because methods close it on exit, it is usually
	 * closed between calls and openDatabase replaces it.
	 */
	private SQLiteDatabase database;

	public MeasureDataSource(Context context) {
		// Only the helper is created here; no database is opened until the first data method runs.
		dbHelper = new SmartMeasureDbHelper(context);
		resources = context.getResources();
	}

	/**
	 * Opens lazily, whenever the field is null or its handle has been closed. Otherwise the same
	 * handle is reused.
	 */
	private void openDatabase() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Any exception from closing the helper is caught and logged at debug level, so calling this
	 * twice or after a failure does not throw.
	 */
	public final void close() {
		try {
			dbHelper.close();
		} catch (Exception e) {
			AppLogger.logDebug("Measure -DataSource", "already closed", e);
		}
	}
	
	//*****************MEASURES********************
	public final long addMeasure(MeasurementInfo measurementInfo) {
		// Returns the row id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row
		// rather than an exception.
		try {
		openDatabase();
		AppLogger.logDebug("Measure -DataSource", "addMeasure " + measurementInfo.getMeasure());
		ContentValues values = new ContentValues();
		values.put("measure", measurementInfo.getMeasure());
		if(measurementInfo.getMetaJson() != null){
			values.put("meta", measurementInfo.getMetaJson());
		}
		// Creation and modification times both start as now, but each comes from its own Date, so
		// the two can differ by a millisecond.
		values.put("timestamp", (new Date()).getTime());
		values.put("timestamp_modified", (new Date()).getTime());
		values.put("unit", measurementInfo.getUnit());
		// Meta, comment, group, name and image are put only when non-null, so an absent value
		// leaves that column out of the insert.
		if(measurementInfo.getComments() != null){
			values.put("comment", measurementInfo.getComments());
		}

		if(measurementInfo.getGroupId() != null){
			values.put("group_id", measurementInfo.getGroupId());
			ContentValues cv = new ContentValues();
			cv.put("update_dt", (new Date()).getTime());
			// Stamps the owning group's update_dt before the insert; the lookup uses the trimmed
			// id while group_id above is stored exactly as given.
			database.update("groups", cv,
					"group_id=?", new String[] { measurementInfo.getGroupId().trim() });
		}

		if(measurementInfo.getName() != null){
			values.put("measure_name", measurementInfo.getName());
		}
		
		if(measurementInfo.getImageName() != null){
			values.put("imagename", measurementInfo.getImageName());
		}
		
		// The last-update time is recorded before the insert runs, so it is set even if the insert
		// then returns -1.
		SMApp.setLastUpdateTime((new Date()).getTime());
		
		return database.insert("smart_measure", null, values);
		}
		finally{
			database.close();
		}
	}

	/**
	 * Returns every detail row of one measure, newest modification first; on any exception it logs
	 * and returns the rows read so far, possibly an empty list, instead of throwing.
	 */
	public final ArrayList<MeasurementDetail> getMeasureDetails(int measureId) {
		ArrayList<MeasurementDetail> measureDetails= new ArrayList<MeasurementDetail>();
		Cursor cursor = null;
		try {
			openDatabase();
			String query = "Select _id,measure_id,measure,unit,measure_name,comment,timestamp,timestamp_modified,stts,measure_device,imperial_format,metric_format FROM smart_measure_dtl WHERE measure_id="
					+ measureId + " ORDER BY timestamp_modified DESC";
			cursor = database.rawQuery(query, null);
			while (cursor.moveToNext()) {
				MeasurementDetail measurementDetail= new MeasurementDetail();
				// _id is read as an int and kept as a string, e.g. 7 becomes "7".
				measurementDetail.set_id(cursor.getInt(0)+"");
				measurementDetail.setMeasureId(cursor.getInt(1));
				measurementDetail.setMeasure(cursor.getString(2));
				measurementDetail.setUnit(cursor.getString(3));
				measurementDetail.setName(cursor.getString(4));
				measurementDetail.setComments(cursor.getString(5));
				measurementDetail.setTimeLine(new java.sql.Date(cursor.getLong(6)));
				measurementDetail.setUpdateDate(new java.sql.Date(cursor.getLong(7)));
				// stts is parsed from its text form; a null or non-numeric value throws, which the
				// catch below turns into a shortened result.
				measurementDetail.setStatus(Integer.parseInt(cursor.getString(8)));
				measurementDetail.setMeasureDeviceType(cursor.getString(9));
				measurementDetail.setImperialFormat(cursor.getString(10));
				measurementDetail.setMetricFormat(cursor.getString(11));
				measureDetails.add(measurementDetail);
			}
		}catch(Exception e) {
			AppLogger.logError("Measure -DataSource", "Exception ", e);
		}finally {
			if(cursor != null)
				cursor.close();
			if(database != null)
				database.close();
		}
		return measureDetails;
	}

	public final long addMeasureDetail(MeasurementDetail measurementDetail) {
		try {
		openDatabase();
		AppLogger.logDebug("Measure -DataSource", "addMeasureDetail");
		// One time value feeds both timestamp columns, so here creation and modification are
		// always equal.
		long date=(new Date()).getTime();
		ContentValues values = new ContentValues();
		// measure_id and stts are always written; every other column is put only when the object
		// holds a non-null value.
		values.put("measure_id", measurementDetail.getMeasureId());
		if(measurementDetail.getMeasure() != null){
			values.put("measure", measurementDetail.getMeasure());
		}
		if(measurementDetail.getUnit() != null){
			values.put("unit", measurementDetail.getUnit());
		}
		if(measurementDetail.getName() != null){
			values.put("measure_name", measurementDetail.getName());
		}
		if(measurementDetail.getMeasureDeviceType() != null){
			values.put("measure_device", measurementDetail.getMeasureDeviceType());
		}
		if(measurementDetail.getComments() != null){
			values.put("comment", measurementDetail.getComments());
		}
		if(measurementDetail.getImperialFormat() != null){
			values.put("imperial_format", measurementDetail.getImperialFormat());
		}
		if(measurementDetail.getMetricFormat() != null){
			values.put("metric_format", measurementDetail.getMetricFormat());
		}
			values.put("timestamp", date);
			values.put("timestamp_modified", date);
			values.put("stts", measurementDetail.getStatus());
		return database.insert("smart_measure_dtl", null, values);
		}
		finally{
			database.close();
		}
	}

	/**
	 * Returns true whether or not a row matched; the count from delete is discarded.
	 */
	public final boolean deleteMeasureDetail(String measure_detail_id) {
		try {
		openDatabase();
		String where = "_id = ?";
		// String.valueOf on a null id yields the text "null", which is bound as the argument.
		database.delete("smart_measure_dtl", where, new String[] { String.valueOf(measure_detail_id) });
		}
		finally{
			database.close();
		}
		return true;
	}
	
	/**
	 * Returns the new row id, -1 when insert rejects the row, or 0 when any exception is thrown in
	 * the body.
	 */
	public final long addFloorPlan(FloorPlanInfo floorPlanInfo) {
		try {
			openDatabase();
			long r = 0L;
			ContentValues values = new ContentValues();
			values.put("project_name", floorPlanInfo.getFloorPlanName());
			values.put("timestamp", (new Date()).getTime());
			values.put("timestamp_modified", (new Date()).getTime());
			values.put("sf_height",floorPlanInfo.getScaleFactorHeight());
			values.put("sf_width", floorPlanInfo.getScaleFactorWidth());
			values.put("json", floorPlanInfo.getFpJson());
			if(floorPlanInfo.getFpMetaJson() != null){
				values.put("meta", floorPlanInfo.getFpMetaJson());
			}
			values.put("type", floorPlanInfo.getDrawingType());
			values.put("ca_image_name", floorPlanInfo.getCanvasImageName());
			if(floorPlanInfo.getGalleryImageName() != null){
				values.put("gallery_image_name", floorPlanInfo.getGalleryImageName());
			}
			if(floorPlanInfo.getFpGroupId() != null){
				values.put("group_id", floorPlanInfo.getFpGroupId());
				ContentValues cv = new ContentValues();
				cv.put("update_dt", (new Date()).getTime());
				database.update("groups", cv,
						"group_id=?", new String[] { floorPlanInfo.getFpGroupId().trim() });
			}
			// The session counter of floor-plan updates rises by one after the insert, e.g. 4
			// becomes 5, even when insert returned -1.
			r = database.insert("floor_plan", null, values);
			UserSession userSession = new UserSession(SMApp.getAppContext());
			userSession.setLastFloorPlanUpdate(userSession.getLastFloorPlanUpdate() + 1);
			SMApp.setLastUpdateTime((new Date()).getTime());
			return r;
		} catch (Exception e) {
			return 0;
		}
		finally {
			if(database != null){
				database.close();
			}
		}
	}

	/**
	 * Removes the detail rows that reference this measure through measure_id, then the master row
	 * with the same id; the counts are only logged and true is returned in every completed case.
	 */
	public final boolean deleteMeasure(int _ID) {
		try {
		openDatabase();
		AppLogger.logDebug("Measure -DataSource", "deleteMeasure " + _ID);
		String where1 = "measure_id = ?";
		int r = database.delete("smart_measure_dtl", where1, new String[] { String.valueOf(_ID) });
		AppLogger.logDebug("Measure -DataSource", "deleted dtl #" + r);
		String where = "_id = ?";
		int i = database.delete("smart_measure", where, new String[] { String.valueOf(_ID) });
		AppLogger.logDebug("Measure -DataSource", "deleted master #" + i);
		SMApp.setLastUpdateTime((new Date()).getTime());
		}
		finally{
			database.close();
		}
		return true;
	}

	/**
	 * Reads every measure row with no ORDER BY, so order is whatever SQLite yields; exceptions are
	 * not caught and propagate after the finally closes the cursor and handle.
	 */
	public final List<MeasurementInfo> getAllMeasures() {
		MeasurementInfo measureInfo = null;
		List<MeasurementInfo> list = new ArrayList<MeasurementInfo>(); 
		Cursor cursor = null;
		try {
			openDatabase();
			String q = "Select _id,measure,meta,unit,measure_name,imagename,comment,timestamp,timestamp_modified,group_id FROM smart_measure";
			cursor = database.rawQuery(q, null);
			// The unit preference is read once before the loop and applied to every row.
			String unit = new UserSession(SMApp.getAppContext()).getMeasureUnit();
			while (cursor.moveToNext()) {
				measureInfo = new MeasurementInfo();
				// _id is fetched as a string and parsed, e.g. "12" becomes 12.
				measureInfo.set_id(Integer.parseInt(cursor.getString(0)));
				measureInfo.setMeasure(cursor.getString(1));
				measureInfo.setMetaJson(cursor.getString(2));
				measureInfo.setUnit(cursor.getString(3));
				measureInfo.setName(cursor.getString(4));
				measureInfo.setImageName(cursor.getString(5));
				measureInfo.setComments(cursor.getString(6));
				measureInfo.setTimeLine(new java.sql.Date(cursor.getLong(7)));
				measureInfo.setUpdateDate(new java.sql.Date(cursor.getLong(8)));
				measureInfo.setGroupId(cursor.getString(9));
				// the displayed unit follows the user's current setting, not the stored one
				if(unit.equals(Constants.measureUnit)){
					measureInfo.setUnit("  m");
				}
				else {
					measureInfo.setUnit(" FI");
				}
				list.add(measureInfo);
				AppLogger.logDebug("Measure -DataSource", "getAllMeasure " + measureInfo.getMeasure());
			}
		} finally {
			if(cursor !=null)
				cursor.close();
			database.close();
		}
		return list;
	}
	
	/**
	 * Returns every floor plan with no ORDER BY; scale factors stay strings here, unlike picture
	 * references which read them as ints.
	 */
	public final List<FloorPlanInfo> getAllFloorPlans() {
		FloorPlanInfo floorPlanInfo = null; 
		List<FloorPlanInfo> list = new ArrayList<FloorPlanInfo>(); 
		Cursor cursor = null;
		try {
			openDatabase();
			String q = "Select _id, project_name, sf_height, sf_width, meta, json, timestamp, timestamp_modified, type, ca_image_name, gallery_image_name, group_id FROM floor_plan";
			cursor = database.rawQuery(q, null);
			while (cursor.moveToNext()) {
				floorPlanInfo = new FloorPlanInfo();
				floorPlanInfo.set_id(Integer.parseInt(cursor.getString(0)));
				floorPlanInfo.setFloorPlanName(cursor.getString(1));
				floorPlanInfo.setScaleFactorHeight(cursor.getString(2));
				floorPlanInfo.setScaleFactorWidth(cursor.getString(3));
				floorPlanInfo.setFpMetaJson(cursor.getString(4));
				floorPlanInfo.setFpJson(cursor.getString(5));
				floorPlanInfo.setTimeLine(new java.sql.Date(cursor.getLong(6)));
				floorPlanInfo.setUpdateTimeLine(new java.sql.Date(cursor.getLong(7)));
				floorPlanInfo.setDrawingType(cursor.getString(8));
				floorPlanInfo.setCanvasImageName(cursor.getString(9));
				floorPlanInfo.setGalleryImageName(cursor.getString(10));
				floorPlanInfo.setFpGroupId(cursor.getString(11));
				list.add(floorPlanInfo);
			}
		} finally {
			if(cursor !=null)
				cursor.close();
			if(database != null)
				database.close();
		}
		return list;
	}
	
	/**
	 * The int id is written straight into the where clause; true is returned whether or not a row
	 * existed, and no counter or update time is touched, unlike addFloorPlan.
	 */
	public final boolean deleteFloorPlan(int _ID) {
		try {
		openDatabase();
		AppLogger.logDebug("Measure -DataSource", "deleteFloorPlan " + _ID);
		String where = "_id = " + _ID;
		database.delete("floor_plan",where,null);
		}
		finally{
			if(database != null){
				database.close();
			}
		}
		return true;
	}
	
	/**
	 * Returns a filled FloorPlanInfo or null; the descending timestamp order puts the newest row
	 * first should more than one row match the id.
	 */
	public final FloorPlanInfo getFloorPlan(int _ID) {
		FloorPlanInfo fpInfo = new FloorPlanInfo();
		Cursor c = null;
		try {
			openDatabase();
			c = database.query("floor_plan", new String[] { 
					"_id",
					"project_name",
					"sf_height", 
					"sf_width", 
					"meta", 
					"json", 
					"timestamp",
					"timestamp_modified",
					"type",
					"ca_image_name",
					"gallery_image_name",
					"group_id"}, 
					"_id=?",
					new String[] { String.valueOf(_ID) }, null, null, ("timestamp" + " " + "DESC"));
			// A missing id gives null. The object is filled only from the first row.
			if (c != null && c.moveToFirst()) {
				fpInfo.set_id(Integer.parseInt(c.getString(0)));
				fpInfo.setFloorPlanName(c.getString(1));
				fpInfo.setScaleFactorHeight(c.getString(2));
				fpInfo.setScaleFactorWidth(c.getString(3));
				fpInfo.setFpMetaJson(c.getString(4));
				fpInfo.setFpJson(c.getString(5));
				fpInfo.setTimeLine(new java.sql.Date(c.getLong(6)));
				fpInfo.setUpdateTimeLine(new java.sql.Date(c.getLong(7)));
				fpInfo.setDrawingType(c.getString(8));
				fpInfo.setCanvasImageName(c.getString(9));
				fpInfo.setGalleryImageName(c.getString(10));
				fpInfo.setFpGroupId(c.getString(11));
				Log.d("getFP",fpInfo.toString());
			}
			else{
				return null;
			}
		} finally {
			if(c != null)
				c.close();
			if(database != null)
				database.close();
		}
		return fpInfo;
	}

	/**
	 * Returns the number of rows changed, 0 when no row has that id.
	 */
	public final int updateMeasure(MeasurementInfo independent) {
		try {
			openDatabase();
			ContentValues cv = new ContentValues();
			// Most columns are written only when non-null and otherwise keep their stored value.
			if(independent.getMeasure() != null){
				cv.put("measure", independent.getMeasure());
			}
			if(independent.getMetaJson() != null){
				cv.put("meta", independent.getMetaJson());
			}
			if(independent.getName() != null){
				cv.put("measure_name", independent.getName());
			}
			if(independent.getUnit() != null){
				cv.put("unit", independent.getUnit());
			}
			if(independent.getComments() != null){
				cv.put("comment", independent.getComments());
			}
			// Unlike the fields above, a null image name clears imagename to NULL, so an object
			// without an image detaches any stored one.
			if(independent.getImageName() != null){
				cv.put("imagename", independent.getImageName());
			}
			else{
				cv.putNull("imagename");
			}

			if(independent.getGroupId() != null){
				cv.put("group_id", independent.getGroupId());

				ContentValues cv2 = new ContentValues();
				cv2.put("update_dt", (new Date()).getTime());
				database.update("groups", cv2,
						"group_id=?", new String[] { independent.getGroupId().trim() });
			}
			else{
				cv.putNull("group_id");
			}

			// timestamp_modified is refreshed on every call, even when no other column is set.
			cv.put("timestamp_modified", (new Date()).getTime());
			SMApp.setLastUpdateTime((new Date()).getTime());

			return database.update("smart_measure", cv, "_id=" + independent.get_id(),
					null);

		} finally {
			database.close();
		}

	}
	
	/**
	 * Follows updateMeasure's pattern: non-null fields overwrite, while gallery_image_name and
	 * group_id are cleared when null; unlike addFloorPlan it neither catches exceptions nor bumps
	 * the session counter.
	 */
	public final int updateFloorPlan(FloorPlanInfo independent) {
		try {
			openDatabase();
			ContentValues cv = new ContentValues();
			if(independent.getScaleFactorWidth() != null){
				cv.put("sf_width", independent.getScaleFactorWidth());
			}
			if(independent.getScaleFactorHeight() != null){
				cv.put("sf_height", independent.getScaleFactorHeight());
			}
			if(independent.getFpJson() != null){
				cv.put("json", independent.getFpJson());
			}
			if(independent.getCanvasImageName() != null){
				cv.put("ca_image_name", independent.getCanvasImageName());
			}
			if(independent.getFpMetaJson() != null){
				cv.put("meta", independent.getFpMetaJson());
			}
			if(independent.getFloorPlanName() != null){
				cv.put("project_name", independent.getFloorPlanName());
			}
			
			cv.put("timestamp_modified", (new Date()).getTime());
			if(independent.getGalleryImageName() != null){
				cv.put("gallery_image_name", independent.getGalleryImageName());
			}
			else{
				cv.putNull("gallery_image_name");
			}

			if(independent.getFpGroupId() != null){
				cv.put("group_id", independent.getFpGroupId());

				ContentValues cv2 = new ContentValues();
				cv2.put("update_dt", (new Date()).getTime());
				database.update("groups", cv2,
						"group_id=?", new String[] { independent.getFpGroupId().trim() });
			}
			else{
				cv.putNull("group_id");
			}

			SMApp.setLastUpdateTime((new Date()).getTime());

			// Returns rows changed; the id from get_id is concatenated into the clause.
			return database.update("floor_plan", cv, "_id=" + independent.get_id(),
					null);

		}
		finally {
			if(database != null){
				database.close();
			}
		}

	}

	/**
	 * Returns every picture reference, newest modification first; row mapping is shared with
	 * getPictureReference.
	 */
	public final List<PictureReferenceInfo> getAllPictureReferences() {
		List<PictureReferenceInfo> list = new ArrayList<PictureReferenceInfo>();
		Cursor cursor = null;
		try {
			openDatabase();
			cursor = database.query(
					"picture_reference",
					new String[] { "_id",
							"project_name",
							"sf_height",
							"sf_width",
							"json",
							"timestamp",
							"timestamp_modified",
							"imagename",
							"ca_image_name",
							"group_id",
							"meta" }, null, null,
					null, null, "timestamp_modified" + " "
							+ "DESC");
			while (cursor.moveToNext()) {
				PictureReferenceInfo independent = cursorToPictureReference(cursor);
				list.add(independent);
			}
		} finally {
			if(cursor !=null)
				cursor.close();
			database.close();
		}
		return list;
	}

	/**
	 * Maps by position, so it depends on the eleven-column projection order used by both queries;
	 * reordering either projection would assign values to the wrong fields.
	 */
	private static PictureReferenceInfo cursorToPictureReference(Cursor cursor) {
		PictureReferenceInfo independent = new PictureReferenceInfo();
		independent.set_id(cursor.getInt(0));
		independent.setName(cursor.getString(1));
		// sf_height and sf_width are read as ints, e.g. a stored 480 becomes height 480.
		independent.setHeight(cursor.getInt(2));
		independent.setWidth(cursor.getInt(3));
		independent.setJson(cursor.getString(4));
		independent.setDateCreated(new java.sql.Date(cursor.getLong(5)));
		independent.setDateModified(new java.sql.Date(cursor.getLong(6)));
		independent.setImagePath(cursor.getString(7));
		independent.setCanvasImagePath(cursor.getString(8));
		independent.setGroupId(cursor.getString(9));
		independent.setMetaJson(cursor.getString(10));
		return independent;
	}

	public final PictureReferenceInfo getPictureReference(int pictureReferenceId) {
		Cursor cursor = null;
		try {
			openDatabase();
			cursor = database.query("picture_reference", new String[] {
							"_id",
							"project_name",
							"sf_height",
							"sf_width",
							"json",
							"timestamp",
							"timestamp_modified",
							"imagename",
							"ca_image_name",
							"group_id",
							"meta" }, 
							"_id=?",
							new String[] { String.valueOf(pictureReferenceId) }, null, null, null, null);
			
			// Null is returned when the cursor is null or has no row.
			if (cursor != null && cursor.moveToFirst()) {
				PictureReferenceInfo pi = cursorToPictureReference(cursor);
				return pi;
			}
		} finally {
			if(cursor !=null)
				cursor.close();
			if (database != null) {
				database.close();
			}
		}
		return null;
	}

	/**
	 * Returns the new row id, -1 when insert rejects the row, and also -1 when any exception is
	 * thrown in the body, unlike addFloorPlan which returns 0.
	 */
	public final long addPictureReference(
			PictureReferenceInfo pictureReference) {
		try {
			openDatabase();
			AppLogger.logDebug("Measure -DataSource", "addPictureReference " + pictureReference.getName());
			ContentValues values = new ContentValues();
			values.put("project_name", pictureReference.getName());
			values.put("sf_height", pictureReference.getHeight());
			values.put("sf_width", pictureReference.getWidth());
			values.put("json", pictureReference.getJson());
			values.put("timestamp", (new Date()).getTime());
			values.put("timestamp_modified", (new Date()).getTime());
			// Both image columns are always put, so a null path is stored as NULL rather than left
			// out.
			values.put("ca_image_name", pictureReference.getCanvasImagePath());
			values.put("imagename", pictureReference.getImagePath());

			if(pictureReference.getGroupId() != null){
				values.put("group_id", pictureReference.getGroupId());

				ContentValues cv2 = new ContentValues();
				cv2.put("update_dt", (new Date()).getTime());
				database.update("groups", cv2,
						"group_id=?", new String[] { pictureReference.getGroupId().trim() });
			}

			if(pictureReference.getMetaJson() != null){
				values.put("meta", pictureReference.getMetaJson());
			}

			long r = database.insert("picture_reference", null, values);
			UserSession userSession = new UserSession(SMApp.getAppContext());
			// Raises the session counter of picture updates by one after each insert attempt.
			userSession.setLastPictureUpdate(userSession.getLastPictureUpdate() + 1);
			SMApp.setLastUpdateTime((new Date()).getTime());

			return r;
		} catch (Exception e) {
			return -1;
		}
		finally {
			database.close();
		}
	}
	
	/**
	 * Returns nothing, so callers cannot tell whether a row matched the id.
	 */
	public final  void updatePictureReference(
			PictureReferenceInfo independent) {
		try{
		openDatabase();
		AppLogger.logDebug("Measure -DataSource", "addPictureReference " + independent.getName());
		ContentValues values = new ContentValues();

		if(independent.getName() != null){
			values.put("project_name", independent.getName());
		}

		// Height and width are always written; name, json, image paths and meta keep their stored
		// values when null, and only group_id is cleared.
		values.put("sf_height", independent.getHeight());
		values.put("sf_width", independent.getWidth());
		if(independent.getJson() != null){
			values.put("json", independent.getJson());
		}
		values.put("timestamp_modified", (new Date()).getTime());
		if(independent.getCanvasImagePath() != null){
			values.put("ca_image_name", independent.getCanvasImagePath());
		}

		if(independent.getImagePath() != null){
			values.put("imagename", independent.getImagePath());
		}


		if(independent.getGroupId() != null){
			values.put("group_id", independent.getGroupId());

			ContentValues cv2 = new ContentValues();
			cv2.put("update_dt", (new Date()).getTime());
			database.update("groups", cv2,
					"group_id=?", new String[] { independent.getGroupId().trim() });
		}
		else{
				values.putNull("group_id");
		}

		if(independent.getMetaJson() != null){
			values.put("meta", independent.getMetaJson());
		}

	  // The id is bound as a string argument, e.g. 5 becomes "5".
	  database.update("picture_reference", values,
	      "_id=?" ,  new String[]{independent.get_id()+""});

	  SMApp.setLastUpdateTime((new Date()).getTime());
	}
	finally{
		database.close();
	}

	}

	/**
	 * Every field is written from the object, including the create and update dates, which are not
	 * stamped with the current time here.
	 */
	public final long addAddOn(AddOnInfo addOnInfo) {
		try{
			openDatabase();
			ContentValues cv = new ContentValues();
			cv.put("add_on_id", addOnInfo.getAdd_on_id());
			cv.put("name", addOnInfo.getName());
			cv.put("category", addOnInfo.getCategory());
			cv.put("category_id", addOnInfo.getCategory_id());
			cv.put("description", addOnInfo.getDescription());
			cv.put("update_date", addOnInfo.getUpdate_date());
			cv.put("create_date", addOnInfo.getCreate_date());

			// Returns the row id, or -1 when insert rejects the row.
			long r = database.insert("add_on", null, cv);
			
			return r;
		}
		finally{
			database.close();
		}
		
	}
	
	/**
	 * Returns all add-ons ordered by update_date, oldest first.
	 */
	public final List<AddOnInfo> getAllAddOns() {
		List<AddOnInfo> list = new ArrayList<AddOnInfo>();
		Cursor cursor = null;
		try {
			openDatabase();
			cursor = database.query("add_on",
					new String[] { "add_on_id",
							"name",
							"category",
							"category_id",
							"description",
							"update_date",
							"create_date"}, null, null,
					null, null, "update_date" + " "
							+ "ASC");
			while (cursor.moveToNext()) {
				AddOnInfo independent = cursorToAddOn(cursor);
				list.add(independent);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				database.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns null when no row matches; if several rows share the id, each one overwrites the
	 * last, so the final row read wins.
	 */
	public final AddOnInfo getAddOn(String addOnId) {
		AddOnInfo addOnInfo = null;
		Cursor cursor = null;
		try {
			openDatabase();
			cursor = database.query("add_on",
					new String[] { "add_on_id",
							"name",
							"category",
							"category_id",
							"description",
							"update_date",
							"create_date"}, "add_on_id = ?", new String[] {addOnId},
					null, null, null);
			while (cursor.moveToNext()) {
				addOnInfo = cursorToAddOn(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return addOnInfo;
	}
	
	/**
	 * Overwrites every column, add_on_id and create_date included, with the object's values, and
	 * returns the number of rows changed.
	 */
	public final int updateAddOn(AddOnInfo addOnInfo) {
		try {
			openDatabase();
			ContentValues cv = new ContentValues();
			cv.put("add_on_id", addOnInfo.getAdd_on_id());
			cv.put("name", addOnInfo.getName());
			cv.put("category", addOnInfo.getCategory());
			cv.put("category_id", addOnInfo.getCategory_id());
			cv.put("description", addOnInfo.getDescription());
			cv.put("update_date", addOnInfo.getUpdate_date());
			cv.put("create_date", addOnInfo.getCreate_date());

			return database.update("add_on", cv, "add_on_id = '" + addOnInfo.getAdd_on_id()
					+ "'", null);

		}
		finally{
			database.close();
		}

	}

	/**
	 * Hands back the same object it was given, whether or not a row was removed.
	 */
	public final AddOnInfo deleteAddOn(AddOnInfo addOnInfo) {
		try{
			openDatabase();
			String where = "add_on_id = '" + addOnInfo.getAdd_on_id()
					+ "'";
			database.delete("add_on", where,
					null);
			
			return addOnInfo;
		}
		finally{
			if(database != null){
				database.close();
			}
		}
	}
	
	/**
	 * add_on_id and category_id are read as ints and both dates as longs, following the
	 * seven-column projection shared by getAllAddOns and getAddOn.
	 */
	private static AddOnInfo cursorToAddOn(Cursor cursor) {
		AddOnInfo independent = new AddOnInfo();
		independent.setAdd_on_id(cursor.getInt(0));
		independent.setName(cursor.getString(1));
		independent.setCategory(cursor.getString(2));
		independent.setCategory_id(cursor.getInt(3));
		independent.setDescription(cursor.getString(4));
		independent.setUpdate_date(cursor.getLong(5));
		independent.setCreate_date(cursor.getLong(6));
		return independent;
	}
	
}
