package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;

public final class BleDeviceStore$1 implements Runnable {
    final BleDeviceStore store;
    final BleDeviceRecord record;
    final ajv future;

    public BleDeviceStore$1(BleDeviceStore bleDeviceStore, BleDeviceRecord bleDeviceRecord, ajv future) {
        this.store = bleDeviceStore;
        this.record = bleDeviceRecord;
        this.future = future;
    }

    @Override
    public final void run() {
        try {
            if (this.record != null) {
                if (this.store.findDeviceId(this.record) == -1) {
                    SQLiteDatabase db = null;
                    try {
                        db = new BleDatabaseHelper(this.store.context).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        BleDeviceStore.putDeviceValues(values, this.record);
                        values.put("create_date", Long.valueOf(new Date().getTime()));
                        long result = db.insert("ble_device", null, values);
                        this.store.listener.broadcast(1, (int) result, Boolean.valueOf(true));
                        this.future.b(Long.valueOf(result));
                    } finally {
                        db.close();
                    }
                } else {
                    this.future.a(new RuntimeException("Already saved"));
                    Log.d("DataBaseState", "Device already stored");
                }
            }
        } catch (Exception e) {
            this.future.a(e);
            Log.e("DataBaseState", "Exception ", e);
        }
        this.store.listener.broadcast(1, 0, Boolean.valueOf(false));
    }
}
