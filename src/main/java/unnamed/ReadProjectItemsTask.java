package unnamed;

import java.util.List;

/**
 * Loads the saved projects matching the given category and query and passes them to the
 * dispatcher's store.
 */
final class ReadProjectItemsTask implements Runnable {

    final SaveDispatcher dispatcher;
    final int category;
    final String query;

    ReadProjectItemsTask(SaveDispatcher dispatcher, int category, String query) {
        this.dispatcher = dispatcher;
        this.category = category;
        this.query = query;
    }

    @Override
    public final void run() {

        AppLogger.logDebug("BleDbState", "_getAllPlans " + category + ", " + query);

        // Category and query are passed through unchanged, with the last flag false; the
        // unfiltered load passes 0, null and true.
        List projects = dispatcher.queryProjects(category, query, false);

        AppLogger.logDebug("BleDbState", "_getAllPlans " + projects.size());

        dispatcher.store.postResult(220, projects);
    }
}
