package unnamed;

import android.app.Activity;

/**
 * Runnable that computes the next measurement name on a background thread
 * and then runs the add-on command with it on the UI thread.
 */
final class ToolQueryTask implements Runnable {

    /**
     * Defines fragment instance.
     */
    private final LandingFragment fragment;

    /**
     * Constructor used to run later.
     *
     * @param landingFragment Fragment that runs the command.
     */
    ToolQueryTask(LandingFragment landingFragment) {
        fragment = landingFragment;
    }

    /**
     * Invoked to spawn task in thread pool.
     */
    @Override
    public void run() {

        // The measure database is read here, off the UI thread.
        MeasureDataSource datasource = new MeasureDataSource(fragment.getContext());
        String name = MeasurementUtil.getNextMeasurementName(datasource.getAllMeasures());
        // If the fragment has been detached by now, the computed name is dropped and no dialog
        // opens.
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> fragment.runAddOnCommand(name));
        }
    }
}
