/*
 * Holds one tool profile's catalog fields, all final and set once in the constructor, plus two
 * tables of GattServiceInfo keyed by service name and by UUID.
 */
package unnamed;

import java.util.HashMap;

/**
 * One tool profile of the catalog (peripherals.json); drivers are keyed by its identity.
 */
public final class BleConfig {
    public final String ptiCode;
    public final String serviceUuid;
    public final String name;
    public final String alias;
    public final String modelName;
    public final String imageName;
    public final String categories;
    public final String features;
    public final String deviceClass;
    public final int intervalMillis;
    /**
     * Unlike the fields above, the two maps are not set by the constructor and stay null until a
     * caller assigns them; they are public and can be replaced at any time.
     */
    public HashMap<String, GattServiceInfo> servicesByName;
    public HashMap<String, GattServiceInfo> servicesByUuid;

    public BleConfig(String ptiCode, String serviceUuid, String name, String alias, String modelName, String imageName,
                     String categories, String features, String deviceClass, int intervalMillis) {
        this.ptiCode = ptiCode;
        this.serviceUuid = serviceUuid;
        this.name = name;
        this.alias = alias;
        this.modelName = modelName;
        this.imageName = imageName;
        this.categories = categories;
        this.features = features;
        this.deviceClass = deviceClass;
        this.intervalMillis = intervalMillis;
    }
}
