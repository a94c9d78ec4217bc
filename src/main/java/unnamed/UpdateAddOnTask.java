/*
 * Saves changes to one add-on through MeasureDataSource and posts true under code 234, or false if
 * the update throws.
 */
package unnamed;

import android.util.Log;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;

final class UpdateAddOnTask implements Runnable {
    final AddOnInfo addOn;
    final SaveDispatcher dispatcher;

    UpdateAddOnTask(SaveDispatcher databaseState, AddOnInfo addOnInfo) {
        this.dispatcher = databaseState;
        this.addOn = addOnInfo;
    }

    @Override
    public final void run() {
        try {
            if (this.addOn != null) {
                new MeasureDataSource(SMApp.getAppContext()).updateAddOn(this.addOn);
            }
            // A null add-on skips the update but still reports true.
            this.dispatcher.store.postResult(234, true);
        } catch (Exception e) {
            Log.e("BleDbState", "_updateAddOn: ", e);
            this.dispatcher.store.postResult(234, false);
        }
    }
}
