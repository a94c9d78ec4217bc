package unnamed;

import android.app.Activity;

/**
 * Computes the next measurement name in the background and runs the add-on command with it.
 */
final class AddOnCommandTask implements Runnable {
    private final LandingFragment fragment;

    public final void run() {
        // Reads all measures on the pool thread.
        String nextMeasurementName = MeasurementUtil.getNextMeasurementName(new MeasureDataSource(fragment.getContext()).getAllMeasures());
        // A detached fragment drops the result instead of opening the dialog.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.runAddOnCommand(nextMeasurementName));
        }
    }

    AddOnCommandTask(LandingFragment fragment) {
        this.fragment = fragment;
    }
}
