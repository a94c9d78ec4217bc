/*
 * Runs BleOperations one at a time from a bounded blocking queue on a single consumer loop,
 * QueueRunnable. Producers add operations with enqueue; the consumer takes each one, holds back
 * timed operations until they are the earliest pending and their scheduled time has arrived, calls
 * run(), then blocks on the operation's future so the next one waits for this one to finish.
 * running, queue and the thread fields are public and set from outside; the loop ends when running
 * is false at the top of an iteration, when the queue is null, or when the thread is interrupted.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.HandlerThread;

import android.util.Log;

import com.google.common.util.concurrent.SettableFuture;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class OperationQueue {
     public HandlerThread thread;
     public Handler handler;
     public boolean running;
     public ArrayBlockingQueue<BleOperation> queue;
     public BluetoothAdapter adapter;

     public OperationQueue() {
         this.running = false;
     }

     /**
      * offer never blocks: it returns false when the bounded queue is full, and a null queue
      * throws.
      */
     public final boolean enqueue(BleOperation bleOperation) {
         return this.queue.offer(bleOperation);
     }

     // True when no queued operation is untimed or scheduled before the given one
     static boolean isEarliestScheduled(OperationQueue operationQueue, BleOperation operation) {
         ArrayBlockingQueue<BleOperation> queue = operationQueue.queue;
         if (queue != null) {
             for (BleOperation other : queue) {
                 // For example, with queued times 100 and 200, an operation at 150 is not earliest
                 // because of 100; an equal time does not count as earlier. operation.timing must
                 // be non-null.
                 if (other.timing != null && other.timing.scheduledTime >= operation.timing.scheduledTime) {
                     continue;
                 }
                 return false;
             }
         }
         return true;
     }
 
    static final class QueueRunnable implements Runnable {
        final OperationQueue outer;

        QueueRunnable(OperationQueue operationQueue) {
            this.outer = operationQueue;
        }

        @Override
        public final void run() {
            try {
                while (this.outer.running) {
                    ArrayBlockingQueue<BleOperation> qq = this.outer.queue;
                    if (qq == null) {
                        return;
                    }
                    SettableFuture future = null;
                    try {
                        // take() blocks until an operation is available; an interrupt here ends
                        // the loop through the outer catch.
                        BleOperation task = qq.take();
                        if (task.timing != null && task.timing.scheduledTime > 0) {
                            // Re-queued behind the earlier ones; when producers have filled the queue
                            // meanwhile, it runs now rather than block its only consumer
                            if (!OperationQueue.isEarliestScheduled(this.outer, task) && qq.offer(task)) {
                                continue;
                            }
                            // scheduledTime is in epoch milliseconds: with 1000 now and 1300
                            // scheduled the thread sleeps 300 ms, and a time in the past runs at
                            // once.
                            long sleep = task.timing.scheduledTime - new Date().getTime();
                            if (sleep > 0) {
                                Thread.sleep(sleep);
                            }
                        }
                        future = task.future;
                        task.run();
                        if (future == null) {
                            continue;
                        }
                        // Blocking here serializes operations: the next take() waits until this
                        // future succeeds, fails or is cancelled.
                        future.get();
                    } catch (ExecutionException | CancellationException e) {
                        if (future != null && !future.isCancelled() && !future.isDone()) {
                            Log.e("", "Future timer task exception ", e);
                        }
                    }
                }
            } catch (InterruptedException e3) {
                Log.w("", "Shutting down thread due to interrupt", e3);
            }
        }
    }
 }
