package unnamed;

/**
 * One paired light with the power and intensity last read from or written to it.
 */
public class LightDeviceItem {
    private final BleDeviceRecord device;
    public boolean powerOn;
    public int intensity;

    public LightDeviceItem(BleDeviceRecord device) {
        this.device = device;
    }

    public final BleDeviceRecord getDevice() {
        return device;
    }

    public final void setIntensity(int intensity) {
        this.intensity = intensity;
    }
}
