/*
 * Stores one add-on through MeasureDataSource and posts the stored object under result code 232.
 * It posts null instead when the add-on is null or the insert throws.
 */
package unnamed;

import android.util.Log;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;

final class CreateAddOnTask implements Runnable {
    final AddOnInfo addOn;
    final SaveDispatcher dispatcher;

    CreateAddOnTask(SaveDispatcher databaseState, AddOnInfo addOnInfo) {
        this.dispatcher = databaseState;
        this.addOn = addOnInfo;
    }

    @Override
    public final void run() {
        try {
            // A null add-on skips the insert and falls through to the null result at the end. The
            // early return keeps a success from also posting null.
            if (this.addOn != null) {
                new MeasureDataSource(SMApp.getAppContext()).addAddOn(this.addOn);
                this.dispatcher.store.postResult(232, this.addOn);
                return;
            }
        } catch (Exception e) {
            Log.e("BleDbState", "_createAddOn: ", e);
        }
        this.dispatcher.store.postResult(232, null);
    }
}
