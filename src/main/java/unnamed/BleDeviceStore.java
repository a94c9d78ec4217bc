package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Date;

public final class BleDeviceStore implements BleTransport {
     private HandlerThread thread;
     final Context context;
     public Handler handler;
     BleEventHub listener;
     public static final Object lock = new Object();

     public BleDeviceStore(BleEventHub listener, Context context) {
         this.listener = listener;
         this.context = context;
         this.thread = new HandlerThread("Unlocked Save Thread");
         this.thread.start();
         this.handler = new Handler(this.thread.getLooper());
     }

  public interface DeviceCallback {
     void onDevice(BleDeviceRecord bleDeviceRecord, String customAttrs);
   }

     final int findDeviceId(BleDeviceRecord bleDeviceRecord) {
         SQLiteDatabase db = null;
         int id = -1;
         Cursor cursor = null;
         try {
             db = new BleDatabaseHelper(this.context).getReadableDatabase();
             // Values are bound as arguments; a null field is matched as the text "null"
             String query = "SELECT _id FROM ble_device WHERE ble_address=? AND unique_id=?";
             String[] args = {String.valueOf(bleDeviceRecord.bleAddress), String.valueOf(bleDeviceRecord.uniqueId)};
             if (bleDeviceRecord.modelName != null) {
                 query = query + " AND model_name=?";
                 args = new String[]{args[0], args[1], bleDeviceRecord.modelName};
             }
             cursor = db.rawQuery(query, args);
             Log.d("DataBaseState", "count " + cursor.getCount());
             if (cursor.getCount() > 0) {
                 cursor.moveToPosition(0);
                 Log.d("DataBaseState", "Device found! ");
                 id = cursor.getInt(0);
             }
           }
         catch (Exception e) {
             Log.e("DataBaseState", "Exception ", e);
         } finally {
             if (cursor != null) {
                 cursor.close();
             }
             if (db != null) {
                 db.close();
             }
         }
         Log.d("DataBaseState", "device id" + id);
         return id;
     }

     // Copies the record's non-null fields into the values and marks the row as dirty
     static ContentValues putDeviceValues(ContentValues values, BleDeviceRecord record) throws Exception {
         if (record.bleAddress != null) {
             values.put("ble_address", record.bleAddress);
         }
         if (record.lastConnectDate != null) {
             values.put("last_connect_date", Long.valueOf(record.lastConnectDate.getTime()));
         }
         if (record.userLabel != null) {
             values.put("user_label", record.userLabel);
         }
         if (record.modelName != null) {
             values.put("model_name", record.modelName);
         }
         if (record.nameLabel != null) {
             values.put("firmware_id", record.nameLabel);
         }
         if (record.pairingCode != null) {
             values.put("hardware_id", record.pairingCode);
         }
         if (record.ptiCode != null) {
             values.put("", record.ptiCode);
         }
         if (record.uniqueId != null) {
             values.put("unique_id", record.uniqueId);
         }
         if (record.serialNumber != null) {
             values.put("system_id", record.serialNumber);
         }
         if (record.firmwareVersion != null) {
             values.put("manuf_name", record.firmwareVersion);
         }
         if (record.hardwareVersion != null) {
             values.put("serial_id", record.hardwareVersion);
         }
         if (record.uuidString != null) {
             values.put("uuid_string", record.uuidString);
         }
         if (record.status != null) {
             values.put("cloud_id", record.status);
         }
         if (record.advName != null) {
             values.put("", record.advName);
         }
         if (record.features != null) {
             values.put("features", record.features);
         }
         if (record.categories != null) {
             values.put("categories", record.categories);
         }
         if (record.imageName != null) {
             values.put("image_name", record.imageName);
         }
         if (record.provisioned != null) {
             values.put("provisioned", record.provisioned);
         }
         if (record.provisioning != null) {
             values.put("provisioning_uid", record.provisioning.uid);
             values.put("provisioning_user_token", record.provisioning.userToken);
         }
         if (record.payload != null) {
             values.put("custom_attrs", BleUtils.jsonMapper.writeValueAsString(record.payload));
         }
         values.put("dirty_ind", Integer.valueOf(1));
         values.put("", Long.valueOf(new Date().getTime()));
         return values;
     }
 }
