/*
 * Drives BluePairingActivity against StandInTool through pairing, a distance reading and the
 * Bluetooth-off prompt. Each test starts and ends with no paired tools: setUp and tearDown remove
 * every saved device and restart the toolbox manager, and restart also loads the saved list. The
 * await helper polls with the main looper idled between tries, since pairing results and tool
 * messages arrive asynchronously.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.ble.BlueBLEConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.ble.StandInTool;
import unnamed.BleDeviceRecord;
import unnamed.BleToolbox;

@RunWith(RobolectricTestRunner.class)
public class BluePairingActivityTest {
    private BluePairingActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInTool.install(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // a restart loads the saved tools with their ids: an earlier test's save may end after its tear-down
        restart();
        // tearDown is reused here to clear any tools left by earlier tests.
        tearDown();
    }

    /** Forgets the paired tools and restarts the toolbox, which closes the connections. */
    @After
    public void tearDown() throws Exception {
        for (BleDeviceRecord tool : BlueBLEConstants.getBleToolbox().getDevices().values()) {
            // Each removal is awaited for up to five seconds, so the restart below sees the
            // shortened list; a slower removal throws a TimeoutException.
            BlueBLEConstants.getBleToolbox().removeDevice(tool).get(5, TimeUnit.SECONDS);
        }
        restart();
    }

    private static void restart() {
        BlueBLEConstants.getBleToolboxManager().stop();
        BlueBLEConstants.getBleToolboxManager().start();
        // the saved tools load on a background thread, whose queue is cleared when a test ends
        BlueBLEConstants.getBleToolbox().getDevices();
    }

    private void pair() {
        // The activity is built with EXTRA_FROM_INSIDE set to true, then the first step's pair
        // button is clicked to start pairing.
        activity = Robolectric.buildActivity(BluePairingActivity.class, new Intent().putExtra("EXTRA_FROM_INSIDE", true)).setup().get();
        activity.findViewById(R.id.pairing_1_pair_btn).performClick();
    }

    private static void await(BooleanSupplier done, Runnable step) throws InterruptedException {
        // Runs up to 100 rounds of step, a looper idle and a 50 ms sleep, about five seconds in
        // total, before the final assert.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            step.run();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pairingSavesTheFoundToolForTheNextStart() throws Exception {
        pair();
        await(() -> activity.findViewById(R.id.pairing_3_container).getVisibility() == View.VISIBLE, () -> { });
        assertEquals("Your TLM99S is connected.", ((TextView) activity.findViewById(R.id.pairing_3_desc)).getText().toString());
        // The test waits until the stored measurer record has a type above zero before restarting,
        // so the restart below must read that record back from storage.
        await(() -> BlueBLEConstants.getBleToolbox().getDevices().get(StandInTool.measurer).type > 0, () -> { });
        restart();
        assertTrue(BlueBLEConstants.getBleToolbox().getDevices().containsKey(StandInTool.measurer));
    }

    @Test
    public void aDistanceFromThePairedToolArrivesInMetres() throws Exception {
        List<Object> distances = new ArrayList<>();
        pair();
        BlueBLEConstants.getBleToolbox().addHandler(new Handler(Looper.getMainLooper(), msg -> {
            // Only message 3001 is collected, with the ToolboxMessage payload as the distance;
            // every message returns true and is consumed.
            if (msg.what == 3001) distances.add(((BleToolbox.ToolboxMessage) msg.obj).payload);
            return true;
        }));
        // The distance is resent each round until one has been collected.
        await(() -> !distances.isEmpty(), () -> StandInTool.sendDistance(2.345));
        // 2.345 must arrive unchanged within 1e-9, so no unit conversion happens between the tool
        // and the handler.
        assertEquals(2.345, (Double) distances.get(0), 1e-9);
    }

    @Test
    public void bluetoothOffShowsTheEnablePrompt() {
        // Bluetooth is disabled before pair(), so the activity starts with it already off.
        StandInTool.setBluetoothEnabled(false);
        pair();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pairing_alert_container).getVisibility());
        assertEquals(activity.getString(R.string.pairing_enable_bt_title), ((TextView) activity.findViewById(R.id.pairing_alert_title)).getText().toString());
        activity.findViewById(R.id.pairing_alert_pos_btn).performClick();
        // The prompt's positive button must launch the system ACTION_REQUEST_ENABLE activity.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
