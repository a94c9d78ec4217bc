package unnamed;

import android.util.Log;

import com.google.common.base.Function;

/**
 * After a successful intensity write, applies presenter.pendingIntensity to the selected device and
 * redraws. Always returns null.
 */
final class IntensityWriteCallback implements Function {
    private final LightDetailFragment fragment;

    @Override
    public final Object apply(Object data) {
        // Edit the light to have the correct intensity.
        LightToolboxPresenter presenter = fragment.presenter;
        Log.d(LightToolboxPresenter.TAG, "*** Success on write intensity characteristic");
        presenter.selectedDevice.setIntensity(presenter.pendingIntensity);

        // Update the ui to show the new value.
        presenter.updateUi();
        return null;
    }

    IntensityWriteCallback(LightDetailFragment fragment) {
        this.fragment = fragment;
    }
}
