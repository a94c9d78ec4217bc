/*
 * Shared helpers for futures, threading, catalog parsing and advert bytes. The future helpers
 * forward one future's outcome into another and retry a task up to three times on a chosen
 * exception type. parseDeviceCatalog turns a JSON document into the DeviceCatalog maps used for
 * scan matching. The extractors copy three chosen bytes of a raw advert and return them as
 * uppercase hex.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BleUtils {

    public static final ObjectMapper jsonMapper = new ObjectMapper();

    /**
     * Copies success or failure from retList into resultList on the AsyncTask pool, so resultList
     * resolves only after retList does.
     */
    public static <T> void attachResultHandler(final ListenableFuture<T> retList, final SettableFuture<T> resultList) {
        Futures.addCallback(retList, new FutureCallback<T>() {
            @Override
            public final void onFailure(final Throwable bleTransportException) {
                resultList.setException(bleTransportException);
            }

            @Override
            public final void onSuccess(final T bleResult) {
                resultList.set(bleResult);
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface TaskSupplier<T> {

        FluentFuture<T> getTask();
    }

    /**
     * One entry per parsed device is kept in the list, in JSON order. Each map keeps only the last
     * device for a given key, so several devices with pti_code "0" collapse to one entry in
     * devicesByPti.
     */
    public static final class DeviceCatalog {
        public final HashMap<String, BleConfig> devicesByUuid = new HashMap<>();
        public final HashMap<String, BleConfig> devicesByPti = new HashMap<>();
        public final List<BleConfig> devices = new ArrayList<>();
    }

    /**
     * Runs the task at most three times in total. Only failures that are instances of victim are
     * retried; any other failure passes straight through.
     */
    public static <T> FluentFuture<T> retryTask(TaskSupplier<T> taskSupplier, Class<? extends Exception> victim) {
        return BleUtils.retryAttempt(taskSupplier, 3, victim, null);
    }

    /**
     * Trace for attempts=3: a victim failure retries with 2, then 1. A failure at 1 gives 1-1=0,
     * which is not above zero, so that exception is returned as an immediate failure.
     */
    static <T> FluentFuture<T> retryAttempt(final TaskSupplier<T> taskSupplier, final int attempts, final Class<? extends Exception> victim, final Throwable e) {
        return taskSupplier.getTask().catchingAsync((Class) victim, new AsyncFunction() {
            @Override
            public final ListenableFuture apply(Object o) {
                final Exception e1 = (Exception) o;
                Throwable cause = e1;
                // Walks to the innermost cause, then attaches the previous attempt's exception to
                // it as suppressed unless they are the same object. The final failure therefore
                // carries the earlier ones.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if(e != null && cause != e) {
                    cause.addSuppressed(e);
                }

                if (attempts - 1 > 0) {
                    FluentFuture<T> retry = retryAttempt(taskSupplier, attempts - 1, victim, e1);
                    // The transform only logs the first failure when the retry succeeds; the
                    // future returned is still retry, carrying the retry's own value.
                    retry.transform(new Function() {
                        @Override
                        public final Object apply(final Object result) {
                            Log.w("SBDBleDeviceLibUtil", "Retryable task succeeded after failing due to:", e1);
                            return null;
                        }
                    }, AsyncTask.THREAD_POOL_EXECUTOR);
                    return retry;
                } else {
                    return Futures.immediateFailedFuture(e1);
                }
            }
        }, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each runnable is posted to a Handler on the context's main looper, so it runs later on the
     * main thread, never inline.
     */
    public static Executor mainThreadExecutor(Context c) {
        final Handler h = new Handler(c.getMainLooper());
        return new Executor() {
            @Override
            public final void execute(final Runnable runnable) {
                h.post(runnable);
            }
        };
    }

    /**
     * Seeded with the current time XORed with a scaled Math.random value.
     */
    public static Random random = new Random(new Date().getTime() ^ Math.round(Math.random() * Long.MAX_VALUE));

    /**
     * Missing required keys (devices, service, name, alias, services, characteristics,
     * characteristic) throw JSONException and abort the whole parse. Optional keys fall back to
     * "0", "" or 0, and pti_code is trimmed.
     */
    public static BleUtils.DeviceCatalog parseDeviceCatalog(final JSONObject data) throws JSONException {

        BleUtils.DeviceCatalog catalog = new BleUtils.DeviceCatalog();
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject jD = devices.getJSONObject(i);
            BleConfig bleConfig = new BleConfig(
                    jD.optString("pti_code", "0").trim(),
                    jD.getString("service"),
                    jD.getString("name"),
                    jD.getString("alias"),
                    jD.optString("model_name", ""),
                    jD.optString("image_name", ""),
                    jD.optString("category_ids", ""),
                    jD.optString("features", ""),
                    jD.optString("device_class", ""),
                    jD.optInt("operation_throttle_delay")
            );

            bleConfig.servicesByUuid = new HashMap<String, GattServiceInfo>();
            bleConfig.servicesByName = new HashMap<String, GattServiceInfo>();
            // The device is registered under its code and service UUID before its services are
            // parsed; the UUID key is not lowercased here, unlike service and characteristic
            // UUIDs.
            catalog.devicesByPti.put(bleConfig.ptiCode, bleConfig);
            catalog.devicesByUuid.put(bleConfig.serviceUuid, bleConfig);
            catalog.devices.add(bleConfig);

            JSONArray services = jD.getJSONArray("services");
            for (int j = 0; j < services.length(); j++) {
                JSONObject jS = services.getJSONObject(j);

                GattServiceInfo gSInfo = new GattServiceInfo();
                // Service UUIDs are lowercased, and each service is reachable both by name and by
                // UUID.
                gSInfo.uuid = jS.getString("service").toLowerCase();
                gSInfo.name = jS.getString("name");
                bleConfig.servicesByName.put(gSInfo.name, gSInfo);
                bleConfig.servicesByUuid.put(gSInfo.uuid, gSInfo);
                gSInfo.characteristics = new HashMap<String, Characteristic>();
                gSInfo.descriptors = new HashMap<String, Characteristic>();

                JSONArray characteristics = jS.getJSONArray("characteristics");
                for (int k = 0; k < characteristics.length(); k++) {
                    JSONObject jC = characteristics.getJSONObject(k);
                    Characteristic gCInfo = new Characteristic();
                    gCInfo.name = jC.getString("name");
                    gCInfo.uuid = jC.getString("characteristic").toLowerCase();
                    gCInfo.min = jC.optInt("min", 0);
                    gCInfo.max = jC.optInt("max", 0);
                    gCInfo.defaultValue = jC.optInt("dflt", 0);
                    gCInfo.resolution = jC.optInt("resolution", 0);
                    gCInfo.dataType = jC.optInt("dataType", 0);
                    // Characteristics are keyed by name in characteristics and by lowercased UUID
                    // in descriptors, so either key finds the same object.
                    gSInfo.characteristics.put(gCInfo.name, gCInfo);
                    gSInfo.descriptors.put(gCInfo.uuid, gCInfo);
                }

            }
        }

        return catalog;
    }

    /**
     * Needs at least 20 bytes because index 19 is read. Returns six hex characters from bytes 11,
     * 19 and 18, in that order.
     */
    public static String extractAdvPtiCode(byte data[]) {

        if (data == null || data.length <= 19) {
            return null;
        }

        byte pti[] = new byte[3];
        int byteIndex = 0;
        pti[byteIndex++] = data[11];
        pti[byteIndex++] = data[19];
        pti[byteIndex++] = data[18];

        return toHexString(pti);
    }

    /**
     * Needs at least 14 bytes and reads bytes 11, 12 and 13 in order, giving six hex characters;
     * returns null for shorter or null input.
     */
    public static String extractPtiCodeAlt(byte data[]) {

        if (data == null || data.length <= 13) {
            return null;
        }

        byte pti[] = new byte[3];
        int byteIndex = 0;
        pti[byteIndex++] = data[11];
        pti[byteIndex++] = data[12];
        pti[byteIndex++] = data[13];

        return toHexString(pti);
    }

    /**
     * Two uppercase hex digits per byte with no separator. For example the byte -81 masks to 175,
     * giving 175>>>4=10 for 'A' and 175&15=15 for 'F', so "AF".
     */
    public static String toHexString(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 so the shift picks a valid
            // index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


}
