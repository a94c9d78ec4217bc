package unnamed;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class OperationQueue$1 implements Runnable {
    final OperationQueue outer;

    public OperationQueue$1(OperationQueue operationQueue) {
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
                ajv future = null;
                try {
                    BleOperation task = qq.take();
                    if (task.timing != null && task.timing.scheduledTime > 0) {
                        if (!OperationQueue.isEarliestScheduled(this.outer, task)) {
                            qq.put(task);
                            continue;
                        }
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
