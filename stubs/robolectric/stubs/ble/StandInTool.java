/*
 * Stand-in for the Bluetooth LE tools (a device): one laser measurer (NEWTLM99S) and one light (FATMAXLIGHT),
 * built from the app's assets/peripherals.json and played through Robolectric's Bluetooth shadows. The tools
 * advertise their service, accept the GATT connection, answer discovery, reads, writes and subscriptions, and
 * the measurer sends the distances asked for, in its model's payload form. A value starts at the catalogue's
 * default ("dflt"), else zero; each command a tool receives is printed, the light's with its state after it.
 */
package stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StandInTool {
    /** The addresses of the measurer and the light; each model of the catalog has its own. */
    public static String measurer, light;
    private static String measurerModel;
    private static JSONArray profiles;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** address -> the tool's characteristics, by name */
    private static final Map<String, Map<String, BluetoothGattCharacteristic>> tools = new LinkedHashMap<>();
    private static final Map<String, ScanResult> adverts = new LinkedHashMap<>();
    /** scan callback + address of the advertisements already handed out */
    private static final Set<String> served = new HashSet<>();
    private static BluetoothAdapter adapter;
    /** Bluetooth was switched off by the user: the radio then takes a second to come on again. */
    private static boolean switchedOff;

    private StandInTool() {
    }

    /** Turns Bluetooth on and makes both tools discoverable and connectable. */
    public static void install(Context context) throws Exception {
        tools.clear();
        adverts.clear();
        served.clear();
        switchedOff = false;
        measurer = null;
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        InputStream in = context.getAssets().open("peripherals.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        profiles = new JSONObject(out.toString("UTF-8")).getJSONArray("devices");
        setMeasurer("NEWTLM99S");
        light = add("FATMAXLIGHT");
        // Scan results are handed out when the main looper goes idle after a scan started, as a radio would.
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            advertise();
            return true;
        });
    }

    /** The measurer in play from now on: the catalog's model of that name. */
    public static void setMeasurer(String model) throws Exception {
        if (measurer != null) adverts.remove(measurer);
        measurerModel = model;
        measurer = add(model);
    }

    private static String add(String model) throws Exception {
        int index = 0;
        while (!profiles.getJSONObject(index).getString("name").equals(model)) index++;
        JSONObject profile = profiles.getJSONObject(index);
        String address = String.format("00:11:22:33:44:%02X", index);
        List<BluetoothGattService> services = new ArrayList<>();
        Map<String, BluetoothGattCharacteristic> byName = new LinkedHashMap<>();
        JSONArray list = profile.getJSONArray("services");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(s.getString("service")), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            JSONArray chars = s.getJSONArray("characteristics");
            for (int j = 0; j < chars.length(); j++) {
                JSONObject spec = chars.getJSONObject(j);
                Characteristic c = new Characteristic(profile.getString("name"), spec.getString("name"), UUID.fromString(spec.getString("characteristic")));
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                // the catalogue's default, else zero, little-endian
                byte[] initial = new byte[spec.optInt("dataType") == 18 ? 2 : 1];
                for (int k = 0; k < initial.length; k++) initial[k] = (byte) (spec.optInt("dflt") >> 8 * k);
                c.hold(initial);
                service.addCharacteristic(c);
                byName.put(spec.getString("name"), c);
            }
            services.add(service);
        }
        tools.put(address, byName);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(profile.getString("name"));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) shadowOf(gatt).allowCharacteristicNotification(c);
            }
            if (adapter.isEnabled()) shadowOf(gatt).notifyConnection(address);
        });
        // Advertising data: the tool's name and its service UUID (128 bit, little-endian)
        byte[] name = profile.getString("name").getBytes("UTF-8");
        UUID uuid = UUID.fromString(profile.getString("service"));
        ByteBuffer adv = ByteBuffer.allocate(2 + name.length + 18).order(ByteOrder.LITTLE_ENDIAN);
        adv.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        adv.put((byte) 17).put((byte) 0x07).putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        adverts.put(address, new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -50, 0));
        return address;
    }

    /** Hands the tools' advertisements to each scan that has not had them yet. */
    static void advertise() {
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) return;
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            if (scan.scanCallback() == null) continue;
            for (ScanResult result : adverts.values()) {
                if (!served.add(scan.scanCallback() + result.getDevice().getAddress())) continue;
                if (scan.scanFilters() == null || scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                    scan.scanCallback().onScanResult(1, result);
                }
            }
        }
    }

    /** The measurer sends a distance: notified to the connections that subscribed, or kept for reading (SUB0001). */
    public static void sendDistance(double metres) {
        int mm = (int) Math.round(metres * 1000);
        byte[] value;
        if (measurerModel.equals("SUB0001")) value = String.format(java.util.Locale.US, "%.3f", metres).getBytes();
        else if (measurerModel.equals("STANLEYMONSTROSITY")) value = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((float) metres).array();
        else if (measurerModel.startsWith("NWI360")) value = String.format(java.util.Locale.US, "<%.3f>", metres).getBytes();
        else if (measurerModel.startsWith("NEW")) value = ("<" + mm + ">").getBytes();
        else value = String.format("%02X%02X00]", mm & 0xFF, mm >> 8 & 0xFF).getBytes();
        notify(measurer, "distance", value);
    }

    /** The light's state: on or off. */
    public static boolean isLightOn() {
        return value(light, "power")[0] == 1;
    }

    /** The light's intensity, in percent. */
    public static int lightIntensity() {
        return value(light, "slider1_intensity")[0];
    }

    /** Switches Bluetooth on or off; off drops every connection. */
    public static void setBluetoothEnabled(boolean enabled) {
        switchedOff = !enabled;
        shadowOf(adapter).setState(enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        if (enabled) return;
        for (String address : tools.keySet()) {
            for (BluetoothGatt gatt : gatts(address)) shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The light's state, as a run shows it after each command. */
    private static String lightState() {
        return "light " + (isLightOn() ? "on" : "off") + ", intensity " + lightIntensity() + "%";
    }

    private static byte[] value(String address, String name) {
        return tools.get(address).get(name).getValue();
    }

    /** Like a tool's radio: the new value goes to each connection whose client asked for notifications. */
    private static void notify(String address, String name, byte[] value) {
        Characteristic c = (Characteristic) tools.get(address).get(name);
        c.hold(value);
        if (!Arrays.equals(c.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        for (BluetoothGatt gatt : gatts(address)) shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    private static List<BluetoothGatt> gatts(String address) {
        List<BluetoothGatt> open = new ArrayList<>();
        for (BluetoothGatt gatt : shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts()) {
            if (shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed()) open.add(gatt);
        }
        return open;
    }

    /** A characteristic of a tool: what the app writes into it is the command the tool receives. */
    private static final class Characteristic extends BluetoothGattCharacteristic {
        private final String tool, name;

        Characteristic(String tool, String name, UUID uuid) {
            super(uuid, PROPERTY_READ | PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
            this.tool = tool;
            this.name = name;
        }

        /** The tool's own value, not a command. */
        void hold(byte[] value) {
            super.setValue(value);
        }

        @Override
        public boolean setValue(byte[] value) {
            return received(super.setValue(value));
        }

        @Override
        public boolean setValue(int value, int formatType, int offset) {
            return received(super.setValue(value, formatType, offset));
        }

        @Override
        public boolean setValue(int mantissa, int exponent, int formatType, int offset) {
            return received(super.setValue(mantissa, exponent, formatType, offset));
        }

        private boolean received(boolean set) {
            StringBuilder bytes = new StringBuilder();
            for (byte b : getValue()) bytes.append(String.format(" %02X", b));
            System.out.println("stand-in " + tool + " received " + name + ":" + bytes + (tools.get(light).containsValue(this) ? "; " + lightState() : ""));
            return set;
        }
    }

    /** The phone's radio: once the user switched Bluetooth off, an app's enable() takes a second to turn it on. */
    @Implements(BluetoothAdapter.class)
    public static class Radio extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            if (!switchedOff) return super.enable();
            setState(BluetoothAdapter.STATE_TURNING_ON);
            new Handler(Looper.getMainLooper()).postDelayed(() -> setState(BluetoothAdapter.STATE_ON), 1000);
            return true;
        }
    }
}
