/*
 * Base for an asynchronous BLE step whose result is delivered through a SettableFuture created at
 * construction. run() records the start time and calls the subclass's doStart; a false return or
 * an exception fails the future with BleCancelledException, and a positive getTimeoutMillis arms a
 * timer that calls onTimeout if the future is still pending. A callback attached in the
 * constructor logs the elapsed time once the future completes, but only for operations that were
 * run. timing is read by OperationQueue to decide when the operation may start.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.BleError.BleCancelledException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class BleOperation<T> {
    private long startTime;
    /**
     * One scheduler thread is shared by every operation's timeout timer.
     */
    private static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    protected final SettableFuture<T> future;
    protected Timing timing;

    public static final class Timing {
        public long scheduledTime;
     }

     public BleOperation() {
         this.startTime = -1;
         this.future = SettableFuture.create();
         Futures.addCallback(this.future, new FutureCallback<T>() {

             @Override
             public final void onSuccess(T t) {
                 // startTime stays -1 until run(), so an operation cancelled or completed before
                 // it runs logs nothing.
                 if (BleOperation.this.startTime >= 0) {
                     String diff = (System.currentTimeMillis() - BleOperation.this.startTime)+ "";
                     StringBuilder str = new StringBuilder(String.format("%s finished successfully after %s.\n\t%s", new Object[]{BleOperation.this.getName(), diff, BleOperation.this.getDescription() != null ? BleOperation.this.getDescription() : ""}));
                     Log.i("", str.toString());

                 }
             }

             @Override
             public final void onFailure(Throwable th) {
                 if (BleOperation.this.startTime >= 0) {
                     String diff1 = (System.currentTimeMillis() - BleOperation.this.startTime) + "";
                     StringBuilder str = new StringBuilder(String.format("%s finished unsuccessfully after %s.\n\t%s\n\t%s", new Object[]{BleOperation.this.getName(), diff1, BleOperation.this.getDescription() != null ? BleOperation.this.getDescription() : "", th}));
                     Log.w("", str.toString());
                 }
             }
         }, BleDefaults.directExecutor);
         this.timing = null;
     }

     /**
      * Completes the future with a failure; a queue thread waiting on the future is released with
      * an ExecutionException.
      */
     public void cancel() {
         this.future.setException(new BleCancelledException("Stopped"));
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
                 ((FluentFuture) Futures.withTimeout(Futures.nonCancellationPropagating(this.future), getTimeoutMillis(), TimeUnit.MILLISECONDS, scheduler)).catching(TimeoutException.class, new Function() {
                     @Override
                     public final Object apply(Object o) {
                         BleOperation.this.onTimeout();
                         return null;
                     }
                 }, AsyncTask.THREAD_POOL_EXECUTOR);
             }

         } else {
             this.future.setException(new BleCancelledException("Operation was not started!"));
         }
     }

     /**
      * A subclass that returns a positive timeout overrides this; otherwise nothing completes the
      * future when the timer fires.
      */
     protected void onTimeout() {
         Log.e("", "Timeout not implemented but a timeout is set?!");
     }

     public final void setTiming(Timing timing) {
         this.timing = timing;
     }

     public final FluentFuture<T> getFuture() {
         return this.future;
     }

     public abstract boolean doStart();

     public abstract String getName();

     public String getDescription() {
         return null;
     }

     /**
      * -1 by default; any value of zero or less disables the timer in run().
      */
     protected int getTimeoutMillis() {
         return -1;
     }
 }
