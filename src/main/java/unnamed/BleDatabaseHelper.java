/*
 * Creates and migrates the SQLite database that holds the ble_device table read and written by
 * BleDeviceStore.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class BleDatabaseHelper extends SQLiteOpenHelper {
     public BleDatabaseHelper(Context context) {
         // Version 3 is the current schema; when a stored database has a lower version,
         // SQLiteOpenHelper calls onUpgrade with that version.
         super(context, "htas_ble_database", null, 3);
         Log.d("", "DatabaseHelper init");
     }

     public final void onCreate(SQLiteDatabase db) {
         try {
             Log.d("", "DB Creation start");
             // Builds the full version-3 schema, including the columns that onUpgrade adds, so a
             // fresh database never goes through the upgrade path; the pair (unique_id,
             // ble_address) must be unique.
             db.execSQL("create table ble_device(_id INTEGER PRIMARY KEY,ble_address TEXT DEFAULT '0:0:0:0:0:0',last_connect_date INTEGER,model_name TEXT NOT NULL,user_label TEXT,manuf_name TEXT,serial_id  TEXT DEFAULT '0',firmware_id TEXT,hardware_id TEXT,system_id TEXT,pti_code TEXT DEFAULT '0',unique_id TEXT DEFAULT '0',uuid_string TEXT NOT NULL,cloud_id TEXT,dirty_ind INTEGER DEFAULT 1,create_date INTEGER,upd_date INTEGER,adv_name TEXT,features TEXT,categories TEXT,image_name TEXT,provisioned BOOLEAN DEFAULT 0,provisioning_user_token blob,provisioning_uid blob,custom_attrs text, unique (unique_id, ble_address))");
             Log.d("", "DB Created");
         }
         catch (SQLException e) {
             // The error is logged and not rethrown.
             Log.e("", "DB Exception", e);
         }
     }

     public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // Cases fall through: from version 1 both migration steps run, and from version 2 only
         // the custom_attrs column is added; newVersion is not consulted.
         switch (oldVersion) {
             case 1:
                 try {
                     db.execSQL("ALTER TABLE ble_device ADD COLUMN provisioned BOOLEAN DEFAULT 0");
                     db.execSQL("ALTER TABLE ble_device ADD COLUMN provisioning_user_token blob");
                     db.execSQL("ALTER TABLE ble_device ADD COLUMN provisioning_uid blob");
                 } catch (Exception e) {
                     Log.e("BleLibDatabaseHelper", "db error ", e);
                     // A failure in the first step returns early, so the custom_attrs step is
                     // skipped as well.
                     return;
                 }
             case 2:
                 try {
                     db.execSQL("ALTER TABLE ble_device ADD COLUMN custom_attrs TEXT");
                     return;
                 } catch (Exception e2) {
                     Log.e("BleLibDatabaseHelper", "db error ", e2);
                     return;
                 }
             default:
                 return;
         }
     }
 }
