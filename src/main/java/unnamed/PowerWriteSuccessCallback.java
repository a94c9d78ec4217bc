/*
 * Guava Function run when writing the power characteristic succeeds: it updates the presenter's
 * selected device to match the write, then refreshes the power status and the UI.
 */
package unnamed;

import android.util.Log;

import com.google.common.base.Function;

final class PowerWriteSuccessCallback implements Function {

        private final LightDetailFragment fragment;

        @Override
        public final Object apply(Object o) {
            LightToolboxPresenter presenter = fragment.presenter;
            Log.d(LightToolboxPresenter.TAG, "*** Success on write power characteristic");
            // Toggle the power state; switching on restores a default intensity of 40
            presenter.selectedDevice.powerOn = !presenter.selectedDevice.powerOn;
            presenter.selectedDevice.setIntensity(presenter.selectedDevice.powerOn ? 40 : 0);

            // Both refreshes run after the flag and intensity change, so they show the new state.
            presenter.updatePowerStatus();
            presenter.updateUi();
            return null;
        }

        PowerWriteSuccessCallback(LightDetailFragment fragment) {
            this.fragment = fragment;
        }
    }
