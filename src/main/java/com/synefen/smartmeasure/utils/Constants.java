/*
 * Holds app-wide settings as public statics. These include mutable flags and values such as
 * debugLogging, mockMode, measureUnit and currentMode, which any class may read or change, along
 * with fixed Bluetooth UUIDs, command bytes and backend configuration. The configuration is a
 * three-level EnumMap, from app mode to region to key name, built once in the static initializer.
 * getConfigValue reads it through currentMode, so changing currentMode sends every later lookup to
 * another mode's values without touching the maps.
 */
package com.synefen.smartmeasure.utils;

import java.util.EnumMap;
import java.util.UUID;

/**
 * <h1>Constants</h1>
 */
public final class Constants {
    /**
     * measureUnit and localeCode start as m and us; the other non-final fields start at false, 0
     * or null until some caller sets them.
     */
    public static boolean debugLogging;
    public static final String[] actions = {"DETAIL", "EDIT"};
    public static boolean mockMode;
    public static String measureUnit = "m";
    public static String localeCode = "us";
    public static long timestamp;
    public static String currentLabel;

    // 15 minutes in milliseconds
    public static final Long timeoutMillis = 1000 * 60 * 15L;
    /**
     * Standard Bluetooth SIG identifiers formed by placing 180a, 180f and 2a19 in the Bluetooth
     * base UUID: the Device Information and Battery services and the Battery Level characteristic.
     */
    public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID batteryLevelCharUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * Two-byte command payloads; final keeps the array reference fixed but not its elements.
     */
    public static final byte[] startCommand = new byte[]{(byte)0x01, (byte)0x00};
    public static final byte[] stopCommand = new byte[]{(byte)0x00, (byte)0x03};

    /**
     * KEY_NAME values are the keys of the innermost maps; REGION values select the middle level.
     */
    public enum KEY_NAME {POOL_CLIENT_ID, POOL_ID, IDENTITY_POOL_ID, COGNITO_ENDPOINT, POOL_CLIENT_SECRET, API_ENDPOINT}
    public enum REGION {US, EU, AM}
    /**
     * Picks the outer map that getConfigValue reads; it starts at DEV, so lookups return DEV
     * values until a caller sets another mode.
     */
    public static Types.AppMode currentMode = Types.AppMode.DEV;
    public static Types.AppMode previousMode = Types.AppMode.DEV;
    public static  final EnumMap<Types.AppMode, EnumMap<REGION, EnumMap<KEY_NAME, String>>> configByMode = new EnumMap<>(Types.AppMode.class);

    static {
        // Each mode gets three empty per-region maps that are registered before being filled. The
        // puts further down still show up through configByMode, because the same map objects are
        // stored, not copies.
        EnumMap<REGION, EnumMap<KEY_NAME, String>> regionMapDev = new EnumMap<>(REGION.class);
        EnumMap<KEY_NAME, String > usconfigMapDev = new EnumMap<>(KEY_NAME.class);
        EnumMap<KEY_NAME, String > euconfigMapDev = new EnumMap<>(KEY_NAME.class);
        EnumMap<KEY_NAME, String > amconfigMapDev = new EnumMap<>(KEY_NAME.class);
        regionMapDev.put(REGION.EU, euconfigMapDev);
        regionMapDev.put(REGION.US, usconfigMapDev);
        regionMapDev.put(REGION.AM, amconfigMapDev);

        EnumMap<REGION, EnumMap<KEY_NAME, String>> regionMapStage = new EnumMap<>(REGION.class);
        EnumMap<KEY_NAME, String > usconfigMapStage = new EnumMap<>(KEY_NAME.class);
        EnumMap<KEY_NAME, String > euconfigMapStage = new EnumMap<>(KEY_NAME.class);
        EnumMap<KEY_NAME, String > amconfigMapStage = new EnumMap<>(KEY_NAME.class);
        regionMapStage.put(REGION.EU, euconfigMapStage);
        regionMapStage.put(REGION.US, usconfigMapStage);
        regionMapStage.put(REGION.AM, amconfigMapStage);

        EnumMap<REGION, EnumMap<KEY_NAME, String>> regionMapProd = new EnumMap<>(REGION.class);
        EnumMap<KEY_NAME, String > usconfigMapProd = new EnumMap<>(KEY_NAME.class);
        EnumMap<KEY_NAME, String > euconfigMapProd = new EnumMap<>(KEY_NAME.class);
        EnumMap<KEY_NAME, String > amconfigMapProd = new EnumMap<>(KEY_NAME.class);
        regionMapProd.put(REGION.EU, euconfigMapProd);
        regionMapProd.put(REGION.US, usconfigMapProd);
        regionMapProd.put(REGION.AM, amconfigMapProd);

        configByMode.put(Types.AppMode.DEV, regionMapDev);
        configByMode.put(Types.AppMode.STAGE, regionMapStage);
        configByMode.put(Types.AppMode.PROD, regionMapProd);

        /*
        * <h3>Config</h3>
        * <p>Backend config per mode and region</p>
        */

        amconfigMapDev.put(KEY_NAME.POOL_CLIENT_ID, "YOUR_AM_DEV_POOL_CLIENT_ID");
        // The AM and EU maps receive all six KEY_NAME entries in every mode.
        amconfigMapDev.put(KEY_NAME.POOL_ID, "YOUR_AM_DEV_POOL_ID");
        amconfigMapDev.put(KEY_NAME.IDENTITY_POOL_ID, "YOUR_AM_DEV_IDENTITY_POOL_ID");
        amconfigMapDev.put(KEY_NAME.COGNITO_ENDPOINT, "cognito-idp.us-east-2.amazonaws.com");
        amconfigMapDev.put(KEY_NAME.POOL_CLIENT_SECRET, "YOUR_AM_DEV_POOL_CLIENT_SECRET");
        amconfigMapDev.put(KEY_NAME.API_ENDPOINT, "https://am-dev.toolcloud.example/");

        euconfigMapDev.put(KEY_NAME.POOL_CLIENT_ID, "YOUR_EU_DEV_POOL_CLIENT_ID");
        euconfigMapDev.put(KEY_NAME.POOL_ID, "YOUR_EU_DEV_POOL_ID");
        euconfigMapDev.put(KEY_NAME.IDENTITY_POOL_ID, "YOUR_EU_DEV_IDENTITY_POOL_ID");
        euconfigMapDev.put(KEY_NAME.COGNITO_ENDPOINT, "cognito-idp.eu-central-1.amazonaws.com");
        euconfigMapDev.put(KEY_NAME.POOL_CLIENT_SECRET, "YOUR_EU_DEV_POOL_CLIENT_SECRET");
        // The US map gets only API_ENDPOINT here, and likewise in STAGE and PROD, so
        // getConfigValue(REGION.US, ...) returns null for any other key.
        usconfigMapDev.put(KEY_NAME.API_ENDPOINT, "https://dev.toolcloud.example/");
        euconfigMapDev.put(KEY_NAME.API_ENDPOINT, "https://eu-dev.toolcloud.example/");

        euconfigMapStage.put(KEY_NAME.POOL_CLIENT_ID, "YOUR_EU_STAGE_POOL_CLIENT_ID");
        euconfigMapStage.put(KEY_NAME.POOL_CLIENT_SECRET, "YOUR_EU_STAGE_POOL_CLIENT_SECRET");
        euconfigMapStage.put(KEY_NAME.POOL_ID, "YOUR_EU_STAGE_POOL_ID");
        euconfigMapStage.put(KEY_NAME.IDENTITY_POOL_ID, "YOUR_EU_STAGE_IDENTITY_POOL_ID");
        // In STAGE and PROD the COGNITO_ENDPOINT value is the host followed by a slash and the
        // pool id, while the DEV values are the host alone.
        euconfigMapStage.put(KEY_NAME.COGNITO_ENDPOINT, "cognito-idp.eu-central-1.amazonaws.com/YOUR_EU_STAGE_POOL_ID");
        usconfigMapStage.put(KEY_NAME.API_ENDPOINT, "https://stage.toolcloud.example/");
        euconfigMapStage.put(KEY_NAME.API_ENDPOINT, "https://eu-stage.toolcloud.example/");

        amconfigMapStage.put(KEY_NAME.POOL_CLIENT_ID, "YOUR_AM_STAGE_POOL_CLIENT_ID");
        amconfigMapStage.put(KEY_NAME.POOL_ID, "YOUR_AM_STAGE_POOL_ID");
        amconfigMapStage.put(KEY_NAME.IDENTITY_POOL_ID, "YOUR_AM_STAGE_IDENTITY_POOL_ID");
        amconfigMapStage.put(KEY_NAME.COGNITO_ENDPOINT, "cognito-idp.us-east-2.amazonaws.com/YOUR_AM_STAGE_POOL_ID");
        amconfigMapStage.put(KEY_NAME.POOL_CLIENT_SECRET, "YOUR_AM_STAGE_POOL_CLIENT_SECRET");
        amconfigMapStage.put(KEY_NAME.API_ENDPOINT, "https://am-stage.toolcloud.example/");

        euconfigMapProd.put(KEY_NAME.POOL_CLIENT_ID, "YOUR_EU_PROD_POOL_CLIENT_ID");
        euconfigMapProd.put(KEY_NAME.POOL_ID, "YOUR_EU_PROD_POOL_ID");
        euconfigMapProd.put(KEY_NAME.IDENTITY_POOL_ID, "YOUR_EU_PROD_IDENTITY_POOL_ID");
        euconfigMapProd.put(KEY_NAME.COGNITO_ENDPOINT, "cognito-idp.eu-central-1.amazonaws.com/YOUR_EU_PROD_POOL_ID");
        euconfigMapProd.put(KEY_NAME.POOL_CLIENT_SECRET, "YOUR_EU_PROD_POOL_CLIENT_SECRET");
        euconfigMapProd.put(KEY_NAME.API_ENDPOINT, "https://v2-eu-prod.toolcloud.example/");
        usconfigMapProd.put(KEY_NAME.API_ENDPOINT, "https://v2-prod.toolcloud.example/");

        amconfigMapProd.put(KEY_NAME.POOL_CLIENT_ID, "YOUR_AM_PROD_POOL_CLIENT_ID");
        amconfigMapProd.put(KEY_NAME.POOL_ID, "YOUR_AM_PROD_POOL_ID");
        amconfigMapProd.put(KEY_NAME.IDENTITY_POOL_ID, "YOUR_AM_PROD_IDENTITY_POOL_ID");
        amconfigMapProd.put(KEY_NAME.COGNITO_ENDPOINT, "cognito-idp.us-east-2.amazonaws.com/YOUR_AM_PROD_POOL_ID");
        amconfigMapProd.put(KEY_NAME.POOL_CLIENT_SECRET, "YOUR_AM_PROD_POOL_CLIENT_SECRET");
        amconfigMapProd.put(KEY_NAME.API_ENDPOINT, "https://v2-us-east-2.toolcloud.example/");
    }

    /**
     * Chains three map lookups: the mode from currentMode, then the region, then the key. For
     * example, with currentMode DEV, getConfigValue(REGION.US, KEY_NAME.POOL_ID) finds the DEV map
     * and the US map but no POOL_ID entry, so it returns null. A null region makes the middle
     * lookup return null, so the final get throws a NullPointerException; a null currentMode does
     * the same one level earlier.
     */
    public static String getConfigValue(REGION region, KEY_NAME name) {

        return configByMode.get(currentMode).get(region).get(name);
    }
}
