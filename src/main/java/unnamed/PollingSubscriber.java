/*
 * Keeps re-reading one characteristic and passes each value to a ReadCallback. apply delivers a
 * value and then, while the device reports connected, schedules a one-shot timer task 200 ms
 * later. That task reads again through readCharacteristic and feeds the result back into apply,
 * forming a loop. The loop ends when connected is false at either check or when a read fails.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

import java.util.Timer;
import java.util.TimerTask;

// Delivers each read value and reads the characteristic again while the device stays connected
public final class PollingSubscriber implements Function {

  final BleDevice bleDevice;
  final ReadCallback listener;
  final String serviceUuid;
  final String characteristicUuid;
  final int pollIntervalMillis;
  private Void deliverAndSchedulePoll(byte[] value) {
    try {
      listener.onRead(value);
    } catch(Exception exception) {
      Log.e("BLEDevice", String.format("Sub to %s - %s failed for %s", serviceUuid, characteristicUuid, bleDevice.config.name), exception);
    }

    // poll again if we're still alive
    if(bleDevice.connected) {

      final PollingSubscriber poller = this;
      TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
          if(!bleDevice.connected) {
            Log.d("BLEDevice", String.format("Ending poll for device due to disconnect - %s", bleDevice.config.name));
            return;
          }
          // Only a successful read re-enters apply; a failed read is logged and not retried, which
          // ends the poll.
          Futures.addCallback(bleDevice.readCharacteristic(serviceUuid, characteristicUuid), new FutureCallback<byte[]>() {
            @Override
            public void onFailure(Throwable exception) {
              Log.e("BLEDevice", String.format("Failed to poll for device %s!", bleDevice.config.name), exception);
            }
            @Override
            public void onSuccess(byte[] result) {
              poller.apply(result);
            }
          }, AsyncTask.THREAD_POOL_EXECUTOR);
        }
      };

      // A new Timer is made for each cycle; a value delivered at 1000 ms starts the next read near
      // 1200 ms.
      Timer pollTimer = new Timer();
      pollTimer.schedule(pollTask, pollIntervalMillis);
    } else {
      Log.d("BLEDevice", String.format("Ending poll for device due to disconnect - %s", bleDevice.config.name));
    }
    return null;
  }

  public PollingSubscriber(BleDevice deviceArg, ReadCallback listenerArg, String serviceArg, String characteristicArg) {
    bleDevice = deviceArg;
    listener = listenerArg;
    serviceUuid = serviceArg;
    characteristicUuid = characteristicArg;
    pollIntervalMillis = 200;
  }

  @Override
  public final Object apply(Object bytes) {
    return deliverAndSchedulePoll((byte[])bytes);
  }
}
