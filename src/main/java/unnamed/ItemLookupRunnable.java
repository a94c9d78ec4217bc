/*
 * Reads all stored measures and derives the next measurement name on whatever thread runs it, then
 * passes the name to the adapter's postMessage on the UI thread; this is skipped when the dialog
 * has no activity.
 */
package unnamed;

import android.app.Activity;

final class ItemLookupRunnable implements Runnable {
    final private AddOnListDialog.AddOnAdapter listener;

    ItemLookupRunnable(AddOnListDialog.AddOnAdapter adapter) {
        this.listener = adapter;
    }

    @Override
    public void run() {
        AddOnListDialog.AddOnAdapter AddOnAdapter = listener;
        MeasureDataSource ds = new MeasureDataSource(AddOnAdapter.dialog.getContext());
        final String str = MeasurementUtil.getNextMeasurementName(ds.getAllMeasures());

        Activity activity = AddOnAdapter.dialog.getActivity();
        if(activity != null) {
            activity.runOnUiThread(()->{AddOnAdapter.postMessage(str);});
        }
    }
}
