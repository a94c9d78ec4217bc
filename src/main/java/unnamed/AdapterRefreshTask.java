package unnamed;

/**
 * Runnable to refresh adapter asynchronously.
 */
final class AdapterRefreshTask implements Runnable {

    /**
     * Instance to {@linkplain LandingFragment}
     */
    private final LandingFragment fragment;

    /**
     * Override run.
     */
    @Override
    public void run() {
        // check adapter is not null.
        if (this.fragment.devicesAdapter != null) {
            // Apply data set change.
            this.fragment.devicesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Constructor to initialize task.
     *
     * @param fragment Fragment whose adapter is refreshed.
     */
    AdapterRefreshTask(LandingFragment fragment) {
        // Holds the fragment until run. run must execute on the UI thread, because
        // notifyDataSetChanged requires it.
        this.fragment = fragment;
    }
}
