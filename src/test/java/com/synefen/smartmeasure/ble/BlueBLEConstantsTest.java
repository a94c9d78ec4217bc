package com.synefen.smartmeasure.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.ble.StandInTool;
import unnamed.BleToolbox;

@RunWith(RobolectricTestRunner.class)
public class BlueBLEConstantsTest {
    /** Restarts the toolbox, as after the app was in the background: connections close, the polling ends. */
    @Before
    @After
    public void restart() {
        BlueBLEConstants.getBleToolboxManager().stop();
        BlueBLEConstants.getBleToolboxManager().start();
        // the saved tools load on a background thread, whose queue is cleared when a test ends
        BlueBLEConstants.getBleToolbox().getDevices();
    }

    /** Each model sends 1.234 m in its own payload form: text read by polling, swapped hex, millimetres, metres, float. */
    @Test
    public void everyPayloadFormGivesTheDistanceInMetres() throws Exception {
        StandInTool.install(RuntimeEnvironment.getApplication());
        BleToolbox<StanleyToolAttributes> toolbox = BlueBLEConstants.getBleToolbox();
        Map<String, Object> metres = new ConcurrentHashMap<>();
        toolbox.addHandler(new Handler(Looper.getMainLooper(), msg -> {
            BleToolbox.ToolboxMessage m = (BleToolbox.ToolboxMessage) msg.obj;
            if (msg.what == BlueBLEConstants.LDM_DISTANCE) metres.put(m.device.bleAddress, m.payload);
            return true;
        }));
        for (String model : new String[]{"SUB0001", "TLM99s", "NEWDW099S", "NWI360_DW165S", "STANLEYMONSTROSITY"}) {
            StandInTool.setMeasurer(model);
            String address = StandInTool.measurer;
            toolbox.startScan(record -> {
                if (record.bleAddress.equals(address)) record.getDevice().connect(false);
            });
            for (int i = 0; i < 100 && !metres.containsKey(address); i++) {
                StandInTool.sendDistance(1.234);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(model, 1.234, (Double) metres.get(address), 1e-6);
        }
    }
}
