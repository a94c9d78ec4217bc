/*
 * Mutable record of one stored device, with a field for each ble_device column plus a factory that
 * produces the live BleDevice. create() installs a factory that always throws, so records built
 * this way and filled from the database or a connection carry data only. getDevice() fails with a
 * different message once factory is null.
 */
package unnamed;

import java.util.Date;

public final class BleDeviceRecord<T> {
    public T payload;

    public boolean connected = false;

    /**
     * The factory always throws, so getDevice on these records never returns a device.
     */
    public static BleDeviceRecord create() {
        return new BleDeviceRecord(new DeviceFactory() {
            public final BleDevice buildDevice(BleDeviceRecord device) {
                throw new RuntimeException("THIS OBJECT CAME FROM THE DATABASE DIRECTLY, DO NOT ATTEMPTTO USE ITS SBDBLEDEVICE");
            }
        });
    }

    public CachedDevice.Provisioning provisioning;
    public Date lastConnectDate;
    public String nameLabel;
    public String bleAddress;
    public Date createDate;
    public Date updateDate;
    public String parentAddress;
    public String serialNumber;
    public String hardwareVersion;
    /**
     * These defaults of "0" match the fallback onConnected uses when a device has no name.
     */
    public String ptiCode = "0";
    public String uniqueId = "0";
    public String categories;
    public String features;
    public String advName;
    public String imageName;
    public String modelName;
    public String userLabel;
    public String uuidString;
    public int type;
    public int state = 1;
    public boolean enabled = false;
    public String pairingCode;
    public Boolean provisioned;
    public long lastSeen;
    public String firmwareVersion;
    public String status;
    public int dirtyInd;
    public DeviceFactory factory;

    public interface DeviceFactory {


        public BleDevice buildDevice(final BleDeviceRecord device);
    }

    public BleDeviceRecord(DeviceFactory factory) {
        super();
        this.factory = factory;
    }

    public final String getFeatures() {
        return this.features;
    }

    public final String getImageName() {
        return this.imageName;
    }

    public final Date getUpdateDate() {
        return updateDate;
    }

    /**
     * A null factory is reported as a destroyed device. Otherwise the result depends entirely on
     * the installed factory, including its exceptions.
     */
    public final BleDevice getDevice() {
        if (this.factory == null) {
            throw new RuntimeException("Device has been destroyed");
        }

        return this.factory.buildDevice(this);
    }

    public final boolean isConnected() {
        return connected;
    }

    public final String getUserLabel() {
        return this.userLabel;
    }

    public final String getBleAddress() {
        return this.bleAddress;
    }
}
