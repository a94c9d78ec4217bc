/*
 * Handles a failed pairing future. It dismisses progress and stops the animation, then shows the
 * enable-device alert while scanCount is below 3 (for example 2) or the contact-us alert at 3 or
 * more, and finally rethrows the original error.
 */
package unnamed;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.synefen.smartmeasure.activities.BluePairingActivity;

public final class PairingErrorHandler implements AsyncFunction {
    public PairingErrorHandler(BluePairingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ListenableFuture apply(Object input) {
        Exception error = (Exception) input;

        activity.dismissProgress();
        activity.stopAnimation();
        if (activity.scanCount < 3) {
            activity.showEnableDeviceAlert();
        } else {
            activity.showContactUsAlert();
        }

        // Throwing from apply makes the resulting future fail with this same exception, without
        // wrapping it.
        throw sneakyThrow(error);
    }

    // Rethrows the given exception unchanged, even when it is checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final BluePairingActivity activity;
}
