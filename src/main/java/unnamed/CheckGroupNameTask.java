/*
 * Checks whether a group with the given name already exists and posts the boolean answer under
 * result code 223 to the dispatcher's store.
 */
package unnamed;

final class CheckGroupNameTask implements Runnable {
    final SaveDispatcher dispatcher;
    final String groupName;

    CheckGroupNameTask(SaveDispatcher saveDispatcher, String groupName) {
        this.dispatcher = saveDispatcher;
        this.groupName = groupName;
    }

    @Override
    public final void run() {
        this.dispatcher.store.postResult(223, Boolean.valueOf(SaveDispatcher.groupExists(this.groupName)));
    }
}
