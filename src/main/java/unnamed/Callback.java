/*
 * Success and failure callback. The shared NO_OP instance ignores both calls, for callers that
 * want no notification.
 */
package unnamed;

public interface Callback<T> {
    Callback NO_OP = new NoOpCallback((byte) 0);

    void onSuccess();

    void onFailure(Exception exception);

    final class NoOpCallback implements Callback<Object> {
        NoOpCallback(byte ignored) {
            this();
        }

        private NoOpCallback() {
        }

        @Override
        public final void onSuccess() {
        }

        @Override
        public final void onFailure(Exception exception) {
        }
    }
}
