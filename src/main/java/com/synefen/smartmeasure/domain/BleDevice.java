/*
 * Holds a scanned device's signal strength, name and address, fixed at construction. It also has
 * four public UUID and version fields that callers set directly and the constructor leaves null.
 */
package com.synefen.smartmeasure.domain;

public class BleDevice {
    public static final int MIN_RSSI = -120;

    public String deviceUUID;
    public String primaryUUID;
    public String firmwareVer;
    public String hardwareVer;
    private final String bleName;
    private final String bleAddress;
    private final int rssi;

    public int getRssi() {
        return rssi;
    }

    public String getBleName() {
        return bleName;
    }

    public String getBleAddress() {
        return bleAddress;
    }



    public BleDevice(int rssi, String bleName, String bleAddress) {
        this.rssi = rssi;
        this.bleName = bleName;
        this.bleAddress = bleAddress;
    }
}
