package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.quarirex.blelib.BleError.BleCancelledException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BleOperation<T> {
    private long startTime;
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    protected final ajv<T> future;
    protected Timing timing;

    public static final class Timing {
        public long scheduledTime;
     }

     public BleOperation() {
         this.startTime = -1;
         this.future = ajv.d();
         ajq.a(this.future, new ajp<T>() {

             @Override
             public final void a(T t) {
                 if (BleOperation.this.startTime >= 0) {
                     String diff = (System.currentTimeMillis() - BleOperation.this.startTime)+ "";
                     StringBuilder str = new StringBuilder(String.format("%s finished successfully after %s.\n\t%s", new Object[]{BleOperation.this.getName(), diff, BleOperation.this.getDescription() != null ? BleOperation.this.getDescription() : ""}));
                     Log.i("", str.toString());

                 }
             }

             @Override
             public final void a(Throwable th) {
                 if (BleOperation.this.startTime >= 0) {
                     String diff1 = (System.currentTimeMillis() - BleOperation.this.startTime) + "";
                     StringBuilder str = new StringBuilder(String.format("%s finished unsuccessfully after %s.\n\t%s\n\t%s", new Object[]{BleOperation.this.getName(), diff1, BleOperation.this.getDescription() != null ? BleOperation.this.getDescription() : "", th}));
                     Log.w("", str.toString());
                 }
             }
         }, BleDefaults.directExecutor);
         this.timing = null;
     }

     public void cancel() {
         this.future.a(new BleCancelledException("Stopped"));
     }

     final void run() {
         this.startTime = System.currentTimeMillis();
         boolean started = false;
         try {
             started = this.doStart();

         } catch (Exception e) {
             Log.e("", String.format("%s started unsuccessfully.\n%s", new Object[]{getName(), getDescription() != null ? getDescription() : ""}), e);
             started = false;
         }
         if (started) {
             Log.i("", String.format("%s started.\n%s", new Object[]{getName(), getDescription() != null ? getDescription() : ""}));
             if (getTimeoutMillis() > 0) {
                 ((ajn) ajq.a(this.future, getTimeoutMillis(), TimeUnit.MILLISECONDS, scheduler)).a(TimeoutException.class, new aee() {
                     @Override
                     public final Object a(Object o) {
                         BleOperation.this.onTimeout();
                         return null;
                     }
                 }, AsyncTask.THREAD_POOL_EXECUTOR);
             }

         } else {
             this.future.a(new BleCancelledException("Operation was not started!"));
         }
     }

     public void onTimeout() {
         Log.e("", "Timeout not implemented but a timeout is set?!");
     }

     public final void setTiming(Timing timing) {
         this.timing = timing;
     }

     public final ajn<T> getFuture() {
         return this.future;
     }

     public abstract boolean doStart();

     public abstract String getName();

     public String getDescription() {
         return null;
     }

     public int getTimeoutMillis() {
         return -1;
     }
 }
