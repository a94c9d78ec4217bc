package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public final class BleDeviceStore$3 implements Runnable {
    final BleDeviceStore store;
    final String key;
    final ajv future;

    public BleDeviceStore$3(BleDeviceStore bleDeviceStore, String key, ajv future) {
        this.store = bleDeviceStore;
        this.key = key;
        this.future = future;
    }

    @Override
    public final void run() {
        SQLiteDatabase db = null;
        try {
            db = new BleDatabaseHelper(this.store.context).getWritableDatabase();
            db.delete("ble_device", "", new String[]{this.key.trim()});
            this.store.listener.broadcast(3, 0, Boolean.valueOf(true));
            this.future.b(null);
            return;
        } catch (Exception e) {
            Log.e("DataBaseState", "Exception ", e);
            this.future.a(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        this.store.listener.broadcast(3, 0, Boolean.valueOf(false));
    }
}
