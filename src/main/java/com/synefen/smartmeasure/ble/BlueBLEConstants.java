/*
 * Builds and starts, once per process, the BLE toolbox manager that assigns drivers to device
 * profiles and turns characteristic values into custom messages. The four message ids are taken
 * from BleToolbox.nextCustomMessageId in declaration order before the static block runs, so they
 * exist before the manager starts. The manager gets a factory that looks up profiles by name,
 * gives one shared tool driver to eleven profiles and a light driver to one. On connection, the
 * tool driver parses distance in a format chosen by profile name and subscribes to battery level.
 * The light driver forwards two values as hex strings.
 */
package com.synefen.smartmeasure.ble;

import android.bluetooth.le.ScanResult;
import android.os.AsyncTask;

import com.synefen.smartmeasure.SMApp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppLogger;
import unnamed.AttributeType;
import unnamed.BleConfig;
import unnamed.BleDevice;
import unnamed.BleDeviceRecord;
import unnamed.BleDeviceManager;
import unnamed.BleToolbox;
import unnamed.BleToolboxManager;
import unnamed.BleUtils;
import unnamed.MeasurementUtil;
import unnamed.PollingSubscriber;
import unnamed.ReadCallback;

public final class BlueBLEConstants {
    /**
     * Messages under this id carry a Double, on both the polled path and the notification path.
     */
    public final static int LDM_DISTANCE = BleToolbox.nextCustomMessageId();
    /**
     * The payload is the first battery byte as a decimal String.
     */
    public final static int LDM_BATTERY_LEVEL = BleToolbox.nextCustomMessageId();

    /**
     * For both light ids the payload is the trimmed hex string of the raw value.
     */
    public final static int LIGHT_SLIDER1_INTENSITY = BleToolbox.nextCustomMessageId();
    public final static int LIGHT_POWER = BleToolbox.nextCustomMessageId();


    /**
     * Assigned once in the static block. The getters read it without a null check, which works
     * because class initialization finishes, including start(), before either getter can run.
     */
    private static BleToolboxManager<StanleyToolAttributes> bleToolboxManager;
    static {
        bleToolboxManager = new BleToolboxManager<>("peripherals.json", SMApp.getAppContext(),
                (BleDeviceManager bleDeviceManager) -> {
                    // Raw map from profile config to the driver that handles it; the factory
                    // returns it to the manager.
                    HashMap lookup = new HashMap<>();
                    BleConfig sub0001 = bleDeviceManager.findProfileByName("SUB0001");
                    BleConfig tlm99s = bleDeviceManager.findProfileByName("TLM99s");
                    BleConfig newdw099s = bleDeviceManager.findProfileByName("NEWDW099S");
                    BleConfig nwi360_dw165s = bleDeviceManager.findProfileByName("NWI360_DW165S");
                    BleConfig nwi360_dw330s = bleDeviceManager.findProfileByName("NWI360_DW330S");
                    BleConfig newtlm99s = bleDeviceManager.findProfileByName("NEWTLM99S");
                    BleConfig newtlm99si = bleDeviceManager.findProfileByName("NEWTLM99SI");
                    BleConfig nwi360_tlm165s = bleDeviceManager.findProfileByName("NWI360_TLM165S");
                    BleConfig nwi360_tlm165si = bleDeviceManager.findProfileByName("NWI360_TLM165SI");
                    BleConfig nwi360_tlm330s = bleDeviceManager.findProfileByName("NWI360_TLM330S");
                    BleConfig stanleyMonstrosity = bleDeviceManager.findProfileByName("STANLEYMONSTROSITY");
                    BleConfig fatmaxLight = bleDeviceManager.findProfileByName("FATMAXLIGHT");

                    // One instance serves all eleven tool profiles, so it keeps no per-device
                    // state. Each callback captures its own addOnItem and toolboxDevice.
                    AttributeType stanleyDriver = new AttributeType() {
                        private final String TAG = "BleToolboxDriver";


                        @Override
                        public void connected(BleDeviceRecord addOnItem, BleDevice toolboxDevice, BleToolbox bleToolbox) {
                            // This profile is read through PollingSubscriber on AsyncTask's shared
                            // thread pool executor instead of a notification subscription. The
                            // early return skips both the subscription and the battery path below.
                            if (toolboxDevice.config.name.equals("SUB0001")) {
                                ReadCallback readDistanceCallback = value -> {
                                    // Null or empty reads are skipped. Otherwise the bytes are
                                    // decoded with the platform default charset, passed through
                                    // decodeTlmValue and parsed, so a non-numeric result throws
                                    // NumberFormatException inside the callback.
                                    if (value == null || value.length == 0) {
                                        return;
                                    }

                                    String sSub = MeasurementUtil.decodeTlmValue(new String(value));
                                    double distance = Double.parseDouble(sSub);
                                    bleToolbox.sendCustomMessage(LDM_DISTANCE, distance, addOnItem);
                                };
                                toolboxDevice.readCharacteristic("primary", "distance")
                                        .transform(new PollingSubscriber(toolboxDevice, readDistanceCallback, "primary", "distance"), AsyncTask.THREAD_POOL_EXECUTOR);
                                return;
                            }

                            // All other tool profiles receive distance by notification. Each case
                            // below either assigns distance or logs and returns, so nothing is
                            // sent for a value that cannot be parsed.
                            toolboxDevice.subscribeCharacteristic("primary", "distance", value -> {
                                String distanceStr = new String(value);
                                double distance;

                                switch (toolboxDevice.config.name) {
                                    case "NWI360_TLM165S":
                                    case "NWI360_TLM165SI":
                                    case "NWI360_DW165S":
                                    case "NWI360_DW330S":
                                    case "NWI360_TLM330S": {
                                        // Takes the first number inside angle brackets, and the
                                        // group needs at least two digits. For example, "<x
                                        // 1.234>" gives 1.234, which is sent unscaled, while "<5>"
                                        // does not match and is dropped.
                                        Pattern p = Pattern.compile("<.*?(\\d+\\.?\\d+?)>");
                                        Matcher m = p.matcher(distanceStr);
                                        if (!m.find()) {
                                            AppLogger.logError(TAG, "could not parse LDM distance value: NWI360 device");
                                            return;
                                        }
                                        distance = Double.valueOf(m.group(1));
                                        break;
                                    }
                                    // Reads the first four bytes of the value; a value shorter
                                    // than four bytes throws BufferUnderflowException.
                                    case "STANLEYMONSTROSITY": {
                                        // value is a little-endian float
                                        distance = (double) ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getFloat();

                                        break;
                                    }

                                    case "NEWDW099S":
                                    case "NEWTLM99S":
                                    case "NEWTLM99SI":
                                    {
                                        // Takes an integer in angle brackets and divides it by
                                        // 1000, so "<1500>" gives 1.5. A value written with a
                                        // decimal point, such as "<1.5>", finds no match.
                                        Pattern p = Pattern.compile("<(\\d+)>");
                                        Matcher m = p.matcher(distanceStr);
                                        if (!m.find()) {
                                            AppLogger.logError(TAG, "could not parse LDM distance value: NEWDW/NEWTLM");
                                            return;
                                        }

                                        distance = Double.valueOf(m.group(1)) / 1000.0;

                                        break;
                                    }
                                    default: {
                                        // Builds a 16-bit value from the two hex byte pairs before
                                        // the last ']', low pair first. For "1027xx]" the pairs
                                        // are "10" and "27", hex becomes "2710" = 10000, and
                                        // distance is 10.0. At least six characters must come
                                        // before the bracket, or charAt throws.
                                        int lastEndBracket = distanceStr.lastIndexOf(']');
                                        if (lastEndBracket < 0) {
                                            AppLogger.logError(TAG, "could not parse LDM distance value: default device");
                                            return;
                                        }
                                        String hex = "" + distanceStr.charAt(lastEndBracket - 4)
                                                + distanceStr.charAt(lastEndBracket - 3)
                                                + distanceStr.charAt(lastEndBracket - 6)
                                                + distanceStr.charAt(lastEndBracket - 5);
                                        distance = Integer.parseInt(hex, 16) / 1000.0;
                                    }
                                }
                                // Reached only after a case has assigned distance; the Double is
                                // sent under LDM_DISTANCE, tagged with the connected item.
                                bleToolbox.sendCustomMessage(LDM_DISTANCE, distance, addOnItem);

                            });

                            // Two profiles skip the battery subscription. The polled profile never
                            // reaches this line because of the early return above.
                            if (toolboxDevice.config.name.equals("STANLEYMONSTROSITY") || toolboxDevice.config.name.equals("TLM99s")) {
                                // no battery attribute
                            } else {
                                toolboxDevice.subscribeCharacteristic("battery_info", "battery_level", value -> {
                                    // value[0] is a signed byte, so 0x64 becomes "100" and
                                    // anything above 0x7F prints as negative. An empty value
                                    // throws ArrayIndexOutOfBoundsException.
                                    bleToolbox.sendCustomMessage(LDM_BATTERY_LEVEL, "" + value[0], addOnItem);
                                });
                            }
                        }

                        @Override
                        public boolean advertisementReceived(BleDeviceRecord addOnItem, ScanResult scanResult) {
                            // Advertisements are ignored; only connection callbacks produce
                            // messages.
                            return false;
                        }

                        @Override
                        public void disconnected(BleDeviceRecord addOnItem, BleToolbox bleToolbox) {
                        }

                        // Both drivers report the same attributes class, which matches the
                        // manager's generic type.
                        @Override
                        public Class<?> getAttrsClass() {
                            return StanleyToolAttributes.class;
                        }

                        @Override
                        public Object createAttrsInstance() {
                            return new StanleyToolAttributes();
                        }
                    };

                    // Handles the single light profile. It subscribes to two characteristics and
                    // forwards each raw value as a trimmed hex string without parsing it.
                    AttributeType lightDriver = new AttributeType() {
                        @Override
                        public void connected(BleDeviceRecord addOnItem, BleDevice toolboxDevice, BleToolbox bleToolbox) {
                            toolboxDevice.subscribeCharacteristic("primary", "slider1_intensity", value -> {
                                bleToolbox.sendCustomMessage(LIGHT_SLIDER1_INTENSITY, BleUtils.toHexString(value).trim(), addOnItem);
                            });

                            toolboxDevice.subscribeCharacteristic("primary", "power", value -> {
                                bleToolbox.sendCustomMessage(LIGHT_POWER, BleUtils.toHexString(value).trim(), addOnItem);
                            });
                        }

                        @Override
                        public boolean advertisementReceived(BleDeviceRecord addOnItem, ScanResult scanResult) {
                            return false;
                        }

                        @Override
                        public void disconnected(BleDeviceRecord addOnItem, BleToolbox bleToolbox) {

                        }

                        @Override
                        public Class<?> getAttrsClass() {
                            return StanleyToolAttributes.class;
                        }

                        @Override
                        public Object createAttrsInstance() {
                            return new StanleyToolAttributes();
                        }
                    };


                    // Every tool profile maps to the same driver instance. The keys come straight
                    // from findProfileByName, so lookups depend on BleConfig's equals and
                    // hashCode.
                    lookup.put(sub0001, stanleyDriver);
                    lookup.put(tlm99s, stanleyDriver);
                    lookup.put(newdw099s, stanleyDriver);
                    lookup.put(nwi360_dw165s, stanleyDriver);
                    lookup.put(nwi360_dw330s, stanleyDriver);
                    lookup.put(newtlm99s, stanleyDriver);
                    lookup.put(newtlm99si, stanleyDriver);
                    lookup.put(nwi360_tlm165s, stanleyDriver);
                    lookup.put(nwi360_tlm165si, stanleyDriver);
                    lookup.put(nwi360_tlm330s, stanleyDriver);
                    lookup.put(stanleyMonstrosity, stanleyDriver);
                    lookup.put(fatmaxLight, lightDriver);

                    return lookup;
                });

        // Called inside the static block, so the first access to any field or method of this class
        // starts the manager.
        bleToolboxManager.start();
    }

    /**
     * Returns the manager as a raw type; getBleToolbox gives its typed toolbox.
     */
    public static BleToolboxManager getBleToolboxManager() {
        return BlueBLEConstants.bleToolboxManager;
    }

    public static BleToolbox<StanleyToolAttributes> getBleToolbox() {
        return bleToolboxManager.getManager();
    }

}
