/*
 * Loads every add-on through MeasureDataSource and posts the list under code 233. If loading
 * throws, the error is logged and null is posted instead.
 */
package unnamed;

import android.util.Log;

import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AddOnInfo;

import java.util.List;

final class ReadAllAddOnsTask implements Runnable {
    final SaveDispatcher dispatcher;

    ReadAllAddOnsTask(SaveDispatcher saveDispatcher) {
        this.dispatcher = saveDispatcher;
    }

    @Override
    public final void run() {
        try {
            List<AddOnInfo> addOns = new MeasureDataSource(SMApp.getAppContext()).getAllAddOns();
            this.dispatcher.store.postResult(233, addOns);
        } catch (Exception e) {
            Log.e("BleDbState", "_readAllAddOns: ", e);
            this.dispatcher.store.postResult(233, null);
        }
    }
}
