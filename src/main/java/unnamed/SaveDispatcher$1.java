package unnamed;

import java.util.List;

/**
 * Loads all stored projects and passes them to the dispatcher's store.
 */
final class SaveDispatcher$1 implements Runnable {

    final SaveDispatcher dispatcher;

    SaveDispatcher$1(SaveDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void run() {
        List projectList = dispatcher.queryProjects(0, null, true);
        dispatcher.store.handleEvent(226, projectList);
    }
}
