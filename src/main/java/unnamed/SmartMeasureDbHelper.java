/*
 * Builds and migrates an on-device SQLite database for measurements, groups, floor plans, picture
 * references, measurement details and add-ons. Android's SQLiteOpenHelper calls onCreate for a new
 * database and onUpgrade when the stored version is below DATABASE_VERSION. Both paths use the
 * same shared stts index statements and both seed add-on rows from a locale-specific JSON asset
 * through installDefaultAddOns. Errors are logged, not thrown, so a failed step leaves the schema
 * partly built without stopping the app.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazonaws.util.IOUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Database helper for the ble smart measure app
 */
public final class SmartMeasureDbHelper extends SQLiteOpenHelper {

// ------------------------------ FIELDS ------------------------------

    private static final String DATABASE_NAME = "smart_measure_database";

    /**
     * Raising this makes existing installs go through onUpgrade, whose branches test oldVersion ==
     * 1, <= 2 and <= 3, so a new version needs its own branch there.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String TAG = "BleSMDbHelper";

    /**
     * These index statements are shared by onCreate and onUpgrade; without IF NOT EXISTS they
     * throw if the index already exists, which onUpgrade catches and logs.
     */
    private final String measureSttsIndexSql = "CREATE INDEX measure_stts_index ON smart_measure (stts)";

    private final String groupsSttsIndexSql = "CREATE INDEX groups_stts_index ON groups (stts)";
    private final String floorPlanSttsIndexSql="CREATE INDEX floorplan_stts_index ON floor_plan (stts)";
    private final String pictureRefSttsIndexSql="CREATE INDEX pictureref_stts_index ON picture_reference (stts)";
    private final String addOnSttsIndexSql="CREATE INDEX add_on_stts_index ON add_on (stts)";

// --------------------------- CONSTRUCTORS ---------------------------

    /**
     * creates an instance of the <code>SmartMeasureDbHelper</code> object.
     *
     * @param context the context
     */
    public SmartMeasureDbHelper(final Context context) {
        // Passing null for the factory selects the default cursor; onCreate or onUpgrade run when
        // the database is first opened through this helper, not in this constructor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // A single try covers every statement, so the first failure skips all later tables,
        // indexes and add-on seeding; since the exception is swallowed, SQLiteOpenHelper still
        // records version 4.
        try {

            final String createGroupsTable = "create table groups(group_id TEXT PRIMARY KEY,name TEXT,type INTEGER,create_dt INTEGER,update_dt INTEGER,stts INTEGER DEFAULT 1)";
            db.execSQL(createGroupsTable);

            final String createMeasureTableSql =
                    "create table smart_measure(_id INTEGER PRIMARY KEY,measure TEXT,meta TEXT,unit TEXT,measure_name TEXT,imagename TEXT,comment TEXT,timestamp INTEGER, timestamp_modified INTEGER, group_id TEXT, stts INTEGER DEFAULT 1) ";

            db.execSQL(createMeasureTableSql);

            final String createFloorPlan = "create table floor_plan(_id INTEGER PRIMARY KEY,project_name TEXT,sf_height TEXT,sf_width TEXT,meta TEXT,json TEXT,timestamp INTEGER,timestamp_modified INTEGER, type TEXT,ca_image_name TEXT,gallery_image_name TEXT,group_id TEXT,stts INTEGER DEFAULT 1)";
            db.execSQL(createFloorPlan);

            final String createPictureRef = "create table picture_reference(_id INTEGER PRIMARY KEY,project_name TEXT,sf_height INTEGER,sf_width INTEGER,meta TEXT,json TEXT,timestamp INTEGER,timestamp_modified INTEGER,ca_image_name TEXT,imagename TEXT, group_id TEXT, stts INTEGER DEFAULT 1)";
            db.execSQL(createPictureRef);

            // The foreign key refers to smart_measure, which is created first; the 'm_3' and
            // 'ft_16' defaults match the columns the version-3 upgrade adds.
            final String createMeasureDetail = "create table smart_measure_dtl(_id INTEGER PRIMARY KEY,measure_id INTEGER,measure TEXT,unit TEXT,measure_name TEXT,measure_device TEXT,comment TEXT,timestamp INTEGER, timestamp_modified INTEGER, stts INTEGER DEFAULT 1, metric_format TEXT DEFAULT  'm_3' , imperial_format TEXT DEFAULT  'ft_16',  FOREIGN KEY (measure_id) REFERENCES smart_measure(_id) )";
            db.execSQL(createMeasureDetail);

            final String addons = "create table add_on(add_on_id INTEGER UNIQUE,name TEXT, category TEXT, category_id INTEGER, description TEXT, update_date INTEGER, create_date INTEGER, stts INTEGER DEFAULT 1)";
            db.execSQL(addons);
            AppLogger.logDebug(TAG, "Tables created");

            //index's
            db.execSQL(measureSttsIndexSql);
            // Indexes come after all tables because each CREATE INDEX needs its table to exist.
            db.execSQL(groupsSttsIndexSql);
            db.execSQL(floorPlanSttsIndexSql);
            db.execSQL(pictureRefSttsIndexSql);
            db.execSQL(addOnSttsIndexSql);

            AppLogger.logDebug(TAG, "Indexes created");
            // Seeds through the db handed in, inside the same open call, rather than reopening the
            // helper.
            installDefaultAddOns(db);

        }
        catch (final Exception exception)
        {
            AppLogger.logDebug(TAG, "exception while creating db", exception);
        }
    }


    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The three blocks are separate ifs, not else-ifs, so they accumulate: from version 1 all
        // three run in order, and from version 2 only the add_on block and the format-column block
        // run.
        if(newVersion > oldVersion) {
            if (oldVersion == 1) {
                try {
                    // Each statement has its own try so one failure, such as a column that already
                    // exists, does not stop the later steps.
                    db.execSQL("ALTER TABLE smart_measure ADD COLUMN stts INTEGER DEFAULT 1");
                } catch (Exception e) {
                    AppLogger.logWarning(TAG, "db error ", e);
                }
                AppLogger.logDebug(TAG, "Added column to smart_measure");
                try {
                    // This table already includes both format columns, so when starting from
                    // version 1 the later ALTER TABLE statements in the oldVersion <= 3 block
                    // throw duplicate-column errors, which are caught and logged.
                    db.execSQL("CREATE TABLE IF NOT EXISTS smart_measure_dtl(_id INTEGER PRIMARY KEY,measure_id INTEGER,measure TEXT,unit TEXT,measure_name TEXT,measure_device TEXT,comment TEXT,timestamp INTEGER, timestamp_modified INTEGER, stts INTEGER DEFAULT 1, metric_format TEXT DEFAULT  'm_3' , imperial_format TEXT DEFAULT  'ft_16',  FOREIGN KEY (measure_id) REFERENCES smart_measure(_id) )");
                } catch (Exception e) {
                    AppLogger.logWarning(TAG, "db error ", e);
                }
                AppLogger.logDebug(TAG, "Added measure detail table");

                try {
                    // Copies every smart_measure row into a detail row, with its _id becoming
                    // measure_id; it depends on the stts column added above, and columns that are
                    // not listed take their defaults.
                    db.execSQL("INSERT INTO smart_measure_dtl(measure_id,measure,unit,measure_name,timestamp,timestamp_modified,stts) SELECT _id, measure, unit, measure_name, timestamp, timestamp_modified, stts FROM smart_measure");

                }catch (Exception e)
                {
                    AppLogger.logWarning(TAG, "db error ", e);
                }
                AppLogger.logDebug(TAG, "Updated measure detail table");

                try{
                    db.execSQL("ALTER TABLE picture_reference ADD COLUMN stts INTEGER DEFAULT 1");

                }
                catch (Exception e)
                {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                try{
                    db.execSQL("ALTER TABLE floor_plan ADD COLUMN stts INTEGER DEFAULT 1");
                }
                catch (Exception e)
                {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                try{
                    db.execSQL("ALTER TABLE groups ADD COLUMN stts INTEGER DEFAULT 1");
                }
                catch (Exception e)
                {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                AppLogger.logDebug(TAG, "Updated existing tables");

                try {
                    db.execSQL(measureSttsIndexSql);
                } catch (Exception e) {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                try {
                    db.execSQL(groupsSttsIndexSql);
                } catch (Exception e) {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                try {
                    db.execSQL(floorPlanSttsIndexSql);
                } catch (Exception e) {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                try {
                    db.execSQL(pictureRefSttsIndexSql);
                } catch (Exception e) {
                    AppLogger.logWarning(TAG, "db error ", e);
                }
                AppLogger.logDebug(TAG, "Indexes created for existing tables");

            }

            // Databases at versions 1 and 2 have no add_on table, so it is created here with the
            // same definition onCreate uses.
            if(oldVersion <=2){

                final String addons = "create table add_on(add_on_id INTEGER UNIQUE,name TEXT, category TEXT, category_id INTEGER, description TEXT, update_date INTEGER, create_date INTEGER, stts INTEGER DEFAULT 1)";
                try {
                    db.execSQL(addons);
                }catch (Exception e)
                {
                    AppLogger.logWarning(TAG, "db error ", e);
                }
                try{
                    db.execSQL(addOnSttsIndexSql);
                } catch (Exception e) {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                // Runs after the table and its index; if creating the table failed, the inserts
                // fail too, and the failure is not reported.
                installDefaultAddOns(db);
            }

            // Existing detail rows read the column defaults once these columns are added.
            if(oldVersion <= 3)
            {
                try{
                    db.execSQL("ALTER TABLE smart_measure_dtl ADD COLUMN metric_format TEXT DEFAULT 'm_3'");

                }catch (Exception e)
                {
                    AppLogger.logWarning(TAG, "db error ", e);
                }

                try{
                    db.execSQL("ALTER TABLE smart_measure_dtl ADD COLUMN imperial_format TEXT DEFAULT 'ft_16'");

                }catch (Exception e)
                {
                    AppLogger.logWarning(TAG, "db error ", e);
                }
            }
        }

    }

    /**
     * Reads assets/addons/addons_<code>.json, where the language code is upper-cased (for example
     * "en" becomes addons_EN.json), parses it as an AddOnInfo array and inserts only ids 1, 2 and
     * 3. A missing asset or malformed JSON ends up in the IOException handler, leaving add_on
     * without those rows.
     */
    private static void installDefaultAddOns(SQLiteDatabase db) {

        try {
            ObjectMapper mapper = new ObjectMapper();

            String locale = MeasurementUtil.getLanguageCode();
            locale = locale.toUpperCase();

            // Takes the context from SMApp, because this static method has no access to the
            // constructor's context.
            InputStream in = SMApp.getAppContext().getAssets().open("addons/addons_" + locale + ".json");
            String jsonMeasures;
            try {
                jsonMeasures = IOUtils.toString(in);
            } finally {
                // Closing in finally releases the asset stream even if reading it throws.
                in.close();
            }

            List<AddOnInfo> addOnInfoList = new ArrayList<>(Arrays.asList(mapper.readValue(jsonMeasures, AddOnInfo[].class)));

            for(AddOnInfo addOnInfo : addOnInfoList)
            {
                // Entries with any other id are parsed but never stored.
                if(addOnInfo.getAdd_on_id() == 1 || addOnInfo.getAdd_on_id() == 2 || addOnInfo.getAdd_on_id() == 3) {
                    ContentValues values = new ContentValues();
                    values.put("add_on_id", addOnInfo.getAdd_on_id());
                    values.put("name", addOnInfo.getName());
                    values.put("category", addOnInfo.getCategory());
                    values.put("category_id", addOnInfo.getCategory_id());
                    values.put("description", addOnInfo.getDescription());
                    values.put("update_date", addOnInfo.getUpdate_date());
                    values.put("create_date", addOnInfo.getCreate_date());
                    // add_on_id is UNIQUE, so a repeated id makes insert return -1 instead of
                    // throwing, which keeps the first row; stts is not supplied and takes its
                    // default of 1.
                    db.insert("add_on", null, values);
                }
            }

        } catch (IOException e) {
            AppLogger.logWarning(TAG, "error install default addons ", e);
            e.printStackTrace();
        }
    }
}
