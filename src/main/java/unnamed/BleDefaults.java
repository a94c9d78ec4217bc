/*
 * Shared mutable defaults: a 750 ms timeout value, Guava's direct executor (which runs callbacks
 * on the completing thread), an empty byte array and a fixed seven-byte payload.
 */
package unnamed;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;

public final class BleDefaults {
     public static int timeoutMillis = 750;
     public static Executor directExecutor = MoreExecutors.directExecutor();
     public static byte[] emptyBytes = new byte[0];
     public static byte[] defaultPayload = new byte[] { 4, 0, 0, 0, 0, 0 ,0};
 }
