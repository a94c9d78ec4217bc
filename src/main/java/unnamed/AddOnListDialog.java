package unnamed;

import android.os.AsyncTask;

import com.synefen.smartmeasure.domain.AddOnInfo;

/**
 * Add-on list dialog. A tapped add-on (AddOnClickListener) looks up the next free measurement
 * name off the main thread (ItemLookupRunnable) and opens the name prompt with it.
 */
public class AddOnListDialog extends BaseDialogFragment {

    static final class AddOnAdapter {
        final AddOnListDialog dialog;

        AddOnAdapter(AddOnListDialog dialog) {
            this.dialog = dialog;
        }

        final void onAddOnClicked(AddOnInfo addOn) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new ItemLookupRunnable(this));
        }

        final void postMessage(String name) {
            dialog.showAddDialogNamed(3, name);
        }
    }
}
