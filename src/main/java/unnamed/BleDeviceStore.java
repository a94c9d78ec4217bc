/*
 * Persists BLE device records in the ble_device SQLite table and reads them back, reporting each
 * outcome both through a SettableFuture and through BleEventHub.broadcast. Each task is a Runnable
 * that opens its own BleDatabaseHelper connection and closes it before finishing; the broadcast
 * codes are 1 for insert, 2 for update, 3 for delete and 4 for load. The constructor starts a
 * HandlerThread and exposes a Handler on its looper for running this work off the caller's thread.
 * putDeviceValues is the shared record-to-row mapping for insert and update, LoadDevicesTask
 * applies the same column pairing in reverse, and the record's type field carries the row's _id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Date;
import com.google.common.util.concurrent.SettableFuture;
import java.util.ArrayList;
import java.util.List;

public final class BleDeviceStore implements BleTransport {
     private HandlerThread thread;
     final Context context;
     /**
      * Bound to the looper of the thread started in the constructor, so Runnables posted here run
      * one after another on that thread.
      */
     public Handler handler;
     BleEventHub listener;
     public static final Object lock = new Object();

     public BleDeviceStore(BleEventHub listener, Context context) {
         this.listener = listener;
         this.context = context;
         this.thread = new HandlerThread("Unlocked Save Thread");
         // start() must come before getLooper(), which returns null for a thread that is not
         // alive.
         this.thread.start();
         this.handler = new Handler(this.thread.getLooper());
     }

  /**
   * Called by LoadDevicesTask once per row with the raw custom_attrs text, before the record is
   * added to the result; an exception it throws fails the whole load.
   */
  public interface DeviceCallback {
     void onDevice(BleDeviceRecord bleDeviceRecord, String customAttrs) throws Exception;
   }

     /**
      * Looks up the _id of the row matching the record's address and unique id, and also its model
      * name when that is set; for example, a null model gives two bound arguments and a set model
      * gives three. The table is unique on (unique_id, ble_address), so at most one row can match;
      * -1 means no match.
      */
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
             // An error is logged and leaves id at -1, which InsertDeviceTask treats the same as a
             // device that is not stored.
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
         // Several fields are stored in columns with other names (nameLabel in firmware_id,
         // pairingCode in hardware_id, serialNumber in system_id, firmwareVersion in manuf_name,
         // hardwareVersion in serial_id, status in cloud_id); LoadDevicesTask reads them back
         // through the same pairs, so changing one side alone breaks the round trip.
         if (record.nameLabel != null) {
             values.put("firmware_id", record.nameLabel);
         }
         if (record.pairingCode != null) {
             values.put("hardware_id", record.pairingCode);
         }
         if (record.ptiCode != null) {
             values.put("pti_code", record.ptiCode);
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
             values.put("adv_name", record.advName);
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
         // Both provisioning arrays are written together, so a Provisioning with a null field
         // writes null into that blob column.
         if (record.provisioning != null) {
             values.put("provisioning_uid", record.provisioning.uid);
             values.put("provisioning_user_token", record.provisioning.userToken);
         }
         // The payload is stored as serialized text in custom_attrs; a serialization error
         // propagates to the calling task, which fails its future.
         if (record.payload != null) {
             values.put("custom_attrs", BleUtils.jsonMapper.writeValueAsString(record.payload));
         }
         // Every insert and update goes through here, so each write sets dirty_ind back to 1 and
         // stamps upd_date with the current epoch milliseconds.
         values.put("dirty_ind", Integer.valueOf(1));
         values.put("upd_date", Long.valueOf(new Date().getTime()));
         return values;
     }
     /**
      * Inserts the record only when findDeviceId finds no matching row; otherwise the future fails
      * with "Already saved".
      */
     static final class InsertDeviceTask implements Runnable {
        final BleDeviceStore store;
        final BleDeviceRecord record;
        final SettableFuture future;

        InsertDeviceTask(BleDeviceStore bleDeviceStore, BleDeviceRecord bleDeviceRecord, SettableFuture future) {
            this.store = bleDeviceStore;
            this.record = bleDeviceRecord;
            this.future = future;
        }

        @Override
        public final void run() {
            try {
                // A null record skips all of this: the future is never completed, and only the
                // failure broadcast at the end is sent.
                if (this.record != null) {
                    if (this.store.findDeviceId(this.record) == -1) {
                        SQLiteDatabase db = null;
                        try {
                            db = new BleDatabaseHelper(this.store.context).getWritableDatabase();
                            ContentValues values = new ContentValues();
                            BleDeviceStore.putDeviceValues(values, this.record);
                            values.put("create_date", Long.valueOf(new Date().getTime()));
                            // insert returns the new row id, or -1 if SQLite rejected the row;
                            // that value goes to the broadcast (narrowed to int) and to the
                            // future.
                            long result = db.insert("ble_device", null, values);
                            this.store.listener.broadcast(1, (int) result, Boolean.valueOf(true));
                            this.future.set(Long.valueOf(result));
                            // Returning here skips the failure broadcast below; the finally block
                            // still closes the database first.
                            return;
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                    } else {
                        this.future.setException(new RuntimeException("Already saved"));
                        Log.d("DataBaseState", "Device already stored");
                    }
                }
            } catch (Exception e) {
                this.future.setException(e);
                Log.e("DataBaseState", "Exception ", e);
            }
            // Reached on the "Already saved" path and after any exception.
            this.store.listener.broadcast(1, 0, Boolean.valueOf(false));
        }
    }

    /**
     * Updates the row whose _id equals the record's type field through the same mapping as insert,
     * so create_date is left as it was.
     */
    static final class UpdateDeviceTask implements Runnable {
        final BleDeviceStore store;
        final BleDeviceRecord record;
        final SettableFuture future;

        UpdateDeviceTask(BleDeviceStore bleDeviceStore, BleDeviceRecord bleDeviceRecord, SettableFuture future) {
            this.store = bleDeviceStore;
            this.record = bleDeviceRecord;
            this.future = future;
        }

        @Override
        public final void run() {
            try {
                // The address must be non-empty even though the update matches on _id only.
                if (this.record == null || this.record.bleAddress == null || this.record.bleAddress.isEmpty()) {
                    this.future.setException(new RuntimeException("Invalid device query"));
                } else {
                    // A negative type means the record has no row id: no SQL runs, yet the update
                    // is still reported as successful.
                    if (this.record.type >= 0) {
                        SQLiteDatabase db = null;
                        try {
                            db = new BleDatabaseHelper(this.store.context).getWritableDatabase();
                            ContentValues values = new ContentValues();
                            BleDeviceStore.putDeviceValues(values, this.record);
                            // The number of rows changed is not checked, so an unknown id also
                            // counts as success.
                            db.update("ble_device", values, "_id=?", new String[]{"" + this.record.type});
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                    }
                    this.store.listener.broadcast(2, 0, Boolean.valueOf(true));
                    this.future.set(null);
                    return;
                }
            } catch (Exception ex) {
                Log.e("DataBaseState", "Exception ", ex);
                this.future.setException(ex);
            }
            this.store.listener.broadcast(2, 0, Boolean.valueOf(false));
        }
    }

    /**
     * Deletes one row by its _id, which is passed in as text.
     */
    static final class DeleteDeviceTask implements Runnable {
        final BleDeviceStore store;
        final String key;
        final SettableFuture future;

        DeleteDeviceTask(BleDeviceStore bleDeviceStore, String key, SettableFuture future) {
            this.store = bleDeviceStore;
            this.key = key;
            this.future = future;
        }

        @Override
        public final void run() {
            SQLiteDatabase db = null;
            try {
                db = new BleDatabaseHelper(this.store.context).getWritableDatabase();
                // trim() strips surrounding whitespace, so " 12 " matches id 12; a null key throws
                // here and takes the failure path. Deleting no rows still reports success.
                db.delete("ble_device", "_id=?", new String[]{this.key.trim()});
                this.store.listener.broadcast(3, 0, Boolean.valueOf(true));
                this.future.set(null);
                return;
            } catch (Exception e) {
                Log.e("DataBaseState", "Exception ", e);
                this.future.setException(e);
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            // Only reached after an exception, because the success path returns.
            this.store.listener.broadcast(3, 0, Boolean.valueOf(false));
        }
    }

    /**
     * Reads every row, most recently connected first, into new records, then completes the future
     * with the list and broadcasts it with code 4; any failure sets an exception on the future and
     * broadcasts null.
     */
    static final class LoadDevicesTask implements Runnable {
        final BleDeviceStore store;
        final BleDeviceStore.DeviceCallback callback;
        final SettableFuture future;

        LoadDevicesTask(BleDeviceStore bleDeviceStore, BleDeviceStore.DeviceCallback deviceCallback, SettableFuture future) {
            this.store = bleDeviceStore;
            this.callback = deviceCallback;
            this.future = future;
        }

        @Override
        public final void run() {
            List devices;
            Cursor cursor;
            SQLiteDatabase db;
            try {
                devices = new ArrayList();
                cursor = null;
                db = null;
                try {
                    db = new BleDatabaseHelper(this.store.context).getReadableDatabase();
                    // The column order in this SELECT fixes the indexes used below, so a column
                    // added here must be matched by updating those indexes.
                    cursor = db.rawQuery("SELECT _id, ble_address, last_connect_date, model_name, firmware_id, hardware_id, pti_code, uuid_string, user_label, unique_id, system_id, manuf_name, serial_id, cloud_id, dirty_ind, create_date, upd_date, adv_name, features, categories, image_name, provisioned, provisioning_uid, provisioning_user_token, custom_attrs FROM ble_device ORDER BY last_connect_date DESC", null);
                    while (cursor.moveToNext()) {
                        cursor.getString(1);
                        BleDeviceRecord d = BleDeviceRecord.create();
                        // type holds the row _id, the key UpdateDeviceTask matches on.
                        d.type = cursor.getInt(0);
                        d.bleAddress = cursor.getString(1);
                        d.lastConnectDate = new Date(cursor.getLong(2));
                        d.modelName = cursor.getString(3);
                        d.nameLabel = cursor.getString(4);
                        d.pairingCode = cursor.getString(5);
                        d.ptiCode = cursor.getString(6);
                        d.uuidString = cursor.getString(7);
                        d.userLabel = cursor.getString(8);
                        d.uniqueId = cursor.getString(9);
                        d.serialNumber = cursor.getString(10);
                        d.firmwareVersion = cursor.getString(11);
                        d.hardwareVersion = cursor.getString(12);
                        d.status = cursor.getString(13);
                        d.dirtyInd = cursor.getInt(14);
                        d.createDate = new Date(cursor.getLong(15));
                        d.updateDate = new Date(cursor.getLong(16));
                        d.advName = cursor.getString(17);
                        d.features = cursor.getString(18);
                        d.categories = cursor.getString(19);
                        d.imageName = cursor.getString(20);
                        // SQLite has no boolean type; the column holds an integer and only 1 reads
                        // as true.
                        boolean provisioned = cursor.getInt(21) == 1;
                        d.provisioned = Boolean.valueOf(provisioned);
                        // A Provisioning object is always attached, even when both blobs are null.
                        d.provisioning = new CachedDevice.Provisioning();
                        d.provisioning.uid = cursor.getBlob(22);
                        d.provisioning.userToken = cursor.getBlob(23);
                        if (this.callback != null) {
                            // custom_attrs is not parsed into the record here; only the callback
                            // sees its raw text.
                            this.callback.onDevice(d, cursor.getString(24));
                        }
                        devices.add(d);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
                Log.d("DataBaseState", "the devices " + devices.size());
                // The future completes before the broadcast is sent.
                this.future.set(devices);
                this.store.listener.broadcast(4, 0, devices);
            } catch (Exception e) {
                Log.e("DataBaseState", "Exception ", e);
                this.future.setException(e);
                this.store.listener.broadcast(4, 0, null);
            }
        }
    }
 }
