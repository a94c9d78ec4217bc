/*
 * Runnable that blocks its thread for the fragment scroller's scrollDuration, clears the device's
 * disconnected flag, and asks the presenter to read the device state if the record is connected.
 * It then shows the pairing dialog on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

final class DelayedUiRunnable implements Runnable {

        private final LightDetailFragment fragment;
        private final BleDeviceRecord task;

        @Override
        public final void run() {
            try {
                // An interrupted or failed sleep is only logged, and the steps below still run.
                Thread.sleep(fragment.scroller.scrollDuration);
            } catch (Exception e) {
                Log.d(LightDetailFragment.LOG_TAG, "Exception trying to sleep on main thread");
            }
            task.getDevice().setDisconnected(false);
            if (task.connected) {
                fragment.presenter.readDeviceStateByAddress(task.bleAddress);
            }
            Activity activity = fragment.getActivity();
            // A detached fragment has no activity, so the dialog is skipped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> fragment.showPairingDialog(task));
        }

        DelayedUiRunnable(LightDetailFragment fragment, BleDeviceRecord task) {
            this.fragment = fragment;
            this.task = task;
        }

    }
