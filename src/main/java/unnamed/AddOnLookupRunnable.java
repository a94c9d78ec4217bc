/*
 * Runs on a pool thread to read all stored measures and derive the next measurement name, then
 * hands the name to AddOnByNameListener on the UI thread; nothing is posted once the fragment has
 * no activity.
 */
package unnamed;

import android.app.Activity;

final class AddOnLookupRunnable implements Runnable {
    final private AddOnByNameListener listener;

    AddOnLookupRunnable(AddOnByNameListener adapter) {
        this.listener = adapter;
    }

    @Override
    public void run() {
        AddOnByNameListener AddOnByNameListener = listener;
        MeasureDataSource ds = new MeasureDataSource(AddOnByNameListener.outer.getContext());
        final String str = MeasurementUtil.getNextMeasurementName(ds.getAllMeasures());

        Activity activity = AddOnByNameListener.outer.getActivity();
        if(activity != null) {
            activity.runOnUiThread(()->{AddOnByNameListener.addByName(str);});
        }
    }
}
