package unnamed;

import java.util.List;

/**
 * Loads all stored projects and passes them to the dispatcher's store.
 */
final class ReadAllGroupsTask implements Runnable {

    final SaveDispatcher dispatcher;

    ReadAllGroupsTask(SaveDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        List projectList = dispatcher.queryProjects(0, null, true);
        dispatcher.store.postResult(226, projectList);
    }
}
