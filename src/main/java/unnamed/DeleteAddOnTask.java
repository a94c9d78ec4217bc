/*
 * Deletes one add-on through MeasureDataSource and posts the same object under code 235 on
 * success, or null when the delete throws.
 */
package unnamed;

import android.util.Log;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;

final class DeleteAddOnTask implements Runnable {
    final AddOnInfo addOn;
    final SaveDispatcher dispatcher;

    DeleteAddOnTask(SaveDispatcher databaseState, AddOnInfo addOnInfo) {
        this.dispatcher = databaseState;
        this.addOn = addOnInfo;
    }

    @Override
    public final void run() {
        try {
            // There is no null check here, unlike the create task; any exception from this call is
            // logged and becomes a null result.
            new MeasureDataSource(SMApp.getAppContext()).deleteAddOn(this.addOn);
            this.dispatcher.store.postResult(235, this.addOn);
        } catch (Exception e) {
            Log.e("BleDbState", "_readAllAddOns: ", e);
            this.dispatcher.store.postResult(235, null);
        }
    }
}
