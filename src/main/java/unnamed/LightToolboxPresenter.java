package unnamed;

import android.os.Bundle;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the paired lights and the selected one, and tells the light screen what to show.
 */
public class LightToolboxPresenter {
    static final String TAG = "LightToolboxPresenter";

    LightToolboxView view;
    LightDeviceItem selectedDevice;
    List<LightDeviceItem> devices = new ArrayList<>();
    /** Record id of the light asked for, or -1. */
    int selectedId = -1;
    /** Intensity being written; applied to the selected light once the write succeeds. */
    int pendingIntensity;

    /** Lights are the tools of category "2". */
    final Predicate<BleDeviceRecord> lightFilter = new Predicate<BleDeviceRecord>() {
        @Override
        public boolean apply(BleDeviceRecord record) {
            return "2".equals(record.categories);
        }
    };

    final Function<BleDeviceRecord, LightDeviceItem> deviceTransform = new Function<BleDeviceRecord, LightDeviceItem>() {
        @Override
        public LightDeviceItem apply(BleDeviceRecord record) {
            return new LightDeviceItem(record);
        }
    };

    final boolean isViewAttached() {
        return view != null;
    }

    /**
     * Selects the light and starts connecting it; fade is accepted for the callers.
     */
    final void selectDevice(LightDeviceItem device, boolean fade) {
        selectedDevice = device;
        if (device != null && isViewAttached()) {
            view.startDeviceTask(device.getDevice());
            updateUi();
        }
    }

    /** Turns the arrows on where there is a light before or after the given page. */
    final void updateNavigation(int position) {
        if (!isViewAttached()) {
            return;
        }
        if (position > 0) {
            view.enablePrevious();
        } else {
            view.disablePrevious();
        }
        if (position < devices.size() - 1) {
            view.enableNext();
        } else {
            view.disableNext();
        }
    }

    final void updateUi() {
        if (!isViewAttached() || selectedDevice == null) {
            return;
        }
        updateLabel();
        updatePowerStatus();
    }

    final void updateLabel() {
        if (isViewAttached() && selectedDevice != null) {
            view.showLabel(MeasurementUtil.getDeviceAliasName(selectedDevice.getDevice().userLabel));
        }
    }

    /** Power, intensity and identify follow the selected light. */
    final void updatePowerStatus() {
        BleDevice device = selectedDevice.getDevice().getDevice();
        view.setPowerEnabled(device != null && device.connected);
        if (selectedDevice.powerOn) {
            view.showPowerOn();
            view.setOn(selectedDevice.intensity);
            view.updateDevice(selectedDevice);
        } else {
            view.showPowerOff();
            view.hideSeekBar();
        }
    }

    /** Connects the selected light unless it is connected or connecting. */
    final void connectSelectedDevice() {
        if (isViewAttached() && selectedDevice != null) {
            view.startDeviceTask(selectedDevice.getDevice());
        }
    }

    /** Reads the state of the light with this address. */
    final void readDeviceStateByAddress(String address) {
        for (LightDeviceItem item : devices) {
            if (item.getDevice().bleAddress.equals(address) && isViewAttached()) {
                view.readDeviceState(item);
            }
        }
    }

    final void onNavigated() {
        updateNavigation(devices.indexOf(selectedDevice));
    }

    final void logAnalyticsEvent(String event, Bundle params) {
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent(event, params);
    }

    static void logIntensityError(Exception e) {
        Log.e(TAG, "*** Error on write intensity characteristic", e);
    }

    static void logPowerError(Exception e) {
        Log.e(TAG, "*** Error on write power characteristic", e);
    }

    /** Matches the light whose record id was asked for. */
    static final class SelectedIdPredicate implements Predicate<LightDeviceItem> {
        private final LightToolboxPresenter presenter;

        SelectedIdPredicate(LightToolboxPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public boolean apply(LightDeviceItem item) {
            return item.getDevice().type == presenter.selectedId;
        }
    }
}
