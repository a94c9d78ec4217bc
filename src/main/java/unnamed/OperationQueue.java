package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ArrayBlockingQueue;

public final class OperationQueue {
     public HandlerThread thread;
     public Handler handler;
     public boolean running;
     public ArrayBlockingQueue<BleOperation> queue;
     public BluetoothAdapter adapter;

     public OperationQueue() {
         this.running = false;
     }

     public final boolean enqueue(BleOperation bleOperation) {
         return this.queue.offer(bleOperation);
     }

     // True when no queued operation is untimed or scheduled before the given one
     static boolean isEarliestScheduled(OperationQueue operationQueue, BleOperation operation) {
         ArrayBlockingQueue<BleOperation> queue = operationQueue.queue;
         if (queue != null) {
             for (BleOperation other : queue) {
                 if (other.timing != null && other.timing.scheduledTime >= operation.timing.scheduledTime) {
                     continue;
                 }
                 return false;
             }
         }
         return true;
     }
 }
