/*
 * Screen operations that LightToolboxPresenter calls: it starts connecting a light, reads its
 * state, labels it, turns the previous and next arrows on or off by page position, and shows
 * either power on with the intensity or power off with the seek bar hidden.
 */
package unnamed;

import java.util.List;

/**
 * What LightToolboxPresenter drives on the light screen.
 */
public interface LightToolboxView {
    void showDevices(List<LightDeviceItem> devices);

    void setDeviceIntensity(BleDeviceRecord deviceRecord, int intensity);

    void setDevicePower(BleDeviceRecord deviceRecord, boolean powerOn);

    void startDeviceTask(BleDeviceRecord deviceRecord);

    void showDeviceState(BleDeviceRecord deviceRecord);

    /** Reads the light's power and intensity. */
    void readDeviceState(LightDeviceItem device);

    void updateDevice(LightDeviceItem device);

    void highlightDevice(LightDeviceItem device);

    void hideLightsLoading();

    void showPairLightDialog();

    /**
     * The presenter passes the light's user label here, or "" when the light has none.
     */
    void showLabel(String label);

    void selectPrevious(int position);

    void selectNext(int position);

    void enablePrevious();

    void disablePrevious();

    void enableNext();

    void disableNext();

    void setPowerEnabled(boolean on);

    void setOn(int intensity);

    void hideSeekBar();

    void showPowerOn();

    void showPowerOff();
}
