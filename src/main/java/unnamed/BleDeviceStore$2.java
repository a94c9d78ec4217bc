package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class BleDeviceStore$2 implements Runnable {
    final BleDeviceStore store;
    final BleDeviceRecord record;
    final ajv future;

    public BleDeviceStore$2(BleDeviceStore bleDeviceStore, BleDeviceRecord bleDeviceRecord, ajv future) {
        this.store = bleDeviceStore;
        this.record = bleDeviceRecord;
        this.future = future;
    }

    @Override
    public final void run() {
        try {
            if (this.record == null || this.record.bleAddress == null || this.record.bleAddress.isEmpty()) {
                this.future.a(new RuntimeException("Invalid device query"));
            } else {
                if (this.record.id >= 0) {
                    SQLiteDatabase db = null;
                    try {
                        db = new BleDatabaseHelper(this.store.context).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        BleDeviceStore.putDeviceValues(values, this.record);
                        db.update("ble_device", values, "" + this.record.id, null);
                    } finally {
                        db.close();
                    }
                }
                this.store.listener.broadcast(2, 0, Boolean.valueOf(true));
                this.future.b(null);
                return;
            }
        } catch (Exception ex) {
            Log.e("DataBaseState", "Exception ", ex);
            this.future.a(ex);
        }
        this.store.listener.broadcast(2, 0, Boolean.valueOf(false));
    }
}
