package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public final class BleDeviceStore$4 implements Runnable {
    final BleDeviceStore store;
    final BleDeviceStore.DeviceCallback callback;
    final ajv future;

    public BleDeviceStore$4(BleDeviceStore bleDeviceStore, BleDeviceStore.DeviceCallback deviceCallback, ajv future) {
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
                cursor = db.rawQuery("SELECT _id, ble_address, last_connect_date, model_name, firmware_id, hardware_id, pti_code, uuid_string, user_label, unique_id, system_id, manuf_name, serial_id, cloud_id, dirty_ind, create_date, upd_date, adv_name, features, categories, image_name, provisioned, provisioning_uid, provisioning_user_token, custom_attrs FROM ble_device ORDER BY last_connect_date DESC", null);
                while (cursor.moveToNext()) {
                    cursor.getString(1);
                    BleDeviceRecord d = BleDeviceRecord.create();
                    d.id = cursor.getInt(0);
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
                    boolean provisioned = cursor.getInt(21) == 1;
                    d.provisioned = Boolean.valueOf(provisioned);
                    d.provisioning = new CachedDevice.Provisioning();
                    d.provisioning.uid = cursor.getBlob(22);
                    d.provisioning.userToken = cursor.getBlob(23);
                    if (this.callback != null) {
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
            this.future.b(devices);
            this.store.listener.broadcast(4, 0, devices);
        } catch (Exception e) {
            Log.e("DataBaseState", "Exception ", e);
            this.future.a(e);
            this.store.listener.broadcast(4, 0, null);
        }
    }
}
