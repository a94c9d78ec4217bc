/*
 * Robolectric tests for the paired-tool list with its rename and forget dialogs, and for the light
 * detail screen's power, intensity and identify controls. The before-step marks the onboarding
 * flags in UserSession, restarts the shared toolbox, installs StandInTool and forgets any tool
 * left paired, because the toolbox is static state that outlives each test. pair scans until a
 * given address shows up and adds its record; the tests then open screens and wait, through
 * HomeTest.idleUntil, for the list, dialogs or tool state to follow. Tool-side effects are read
 * back from StandInTool and from the shadow GATT connection.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.utils.customviews.LightSeekBarLightIntensity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.ble.StandInTool;
import unnamed.BleDeviceRecord;
import unnamed.BleToolbox;
import unnamed.PowerButtonPagerAdapter;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class ToolboxAndLightTest {

    @Before
    public void home() throws Exception {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // Sets the landing, coaching and onboarding flags that the screens under test read from
        // the session.
        session.markLandingSeen();
        session.setCoachingComplete();
        session.setOnboardingCompleted();
        BlueBLEConstants.getBleToolboxManager().stop();
        // A first restart before StandInTool.install, then removal of leftovers, then a second
        // restart as described below.
        BlueBLEConstants.getBleToolboxManager().start();
        StandInTool.install(RuntimeEnvironment.getApplication());
        // the toolbox outlives a test: tools paired by an earlier test are forgotten, a restart closes their connections
        for (BleDeviceRecord record : BlueBLEConstants.getBleToolbox().getDevices().values()) {
            // Each removal is a future awaited for up to five seconds; a slower one throws
            // TimeoutException and fails the setup.
            BlueBLEConstants.getBleToolbox().removeDevice(record).get(5, TimeUnit.SECONDS);
        }
        BlueBLEConstants.getBleToolboxManager().stop();
        BlueBLEConstants.getBleToolboxManager().start();
    }

    static void pair(String address) throws Exception {
        BleToolbox toolbox = BlueBLEConstants.getBleToolbox();
        // Every scan result is collected; scanning continues while the test waits for the wanted
        // address.
        List<BleDeviceRecord> found = new ArrayList<>();
        toolbox.startScan(found::add);
        HomeTest.idleUntil(() -> found.stream().anyMatch(r -> address.equals(r.bleAddress)));
        for (BleDeviceRecord record : found) {
            // Every record with the matching address is added, each awaited for up to five
            // seconds.
            if (address.equals(record.bleAddress)) toolbox.addDevice(record).get(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void toolboxListsRenamesAndForgetsTheTool() throws Exception {
        pair(StandInTool.measurer);
        ToolboxListActivity toolboxScreen = Robolectric.buildActivity(ToolboxListActivity.class).setup().get();
        RecyclerView list = toolboxScreen.findViewById(R.id.toolbox_tools_recycler);
        // Waits until the list shows exactly the one tool paired above.
        HomeTest.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Called with a condition that never holds, as a way to let the dialog's posted work run.
        HomeTest.idleUntil(() -> false);
        // Tapping a row shows a dialog fragment tagged DEVICE_DIALOG, which stays open through the
        // rename.
        DialogFragment details = (DialogFragment) toolboxScreen.getSupportFragmentManager().findFragmentByTag("DEVICE_DIALOG");
        details.getView().findViewById(R.id.device_details_rename_btn).performClick();
        HomeTest.idleUntil(() -> false);
        // The rename button opens a second dialog fragment under its own tag, whose text field
        // takes the new name.
        DialogFragment rename = (DialogFragment) toolboxScreen.getSupportFragmentManager().findFragmentByTag("dialogAddGroup");
        ((TextView) rename.getDialog().findViewById(R.id.edit_group_name_id)).setText("Site laser");
        rename.getDialog().findViewById(R.id.positive_button).performClick();
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toolbox_device_name);
        HomeTest.idleUntil(() -> "Site laser".equals(name.getText().toString()));
        // Both the still-open details dialog and the list row show the new name.
        assertEquals("Site laser", ((TextView) details.getView().findViewById(R.id.device_details_name_txt)).getText().toString());
        assertEquals("Site laser", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toolbox_device_name)).getText().toString());

        details.getView().findViewById(R.id.device_details_forget_btn).performClick();
        HomeTest.idleUntil(() -> false);
        ((DialogFragment) toolboxScreen.getSupportFragmentManager().findFragmentByTag("ConfirmForgetTool")).getDialog()
                .findViewById(R.id.bottom_alert_pos_btn).performClick();
        // Forgetting needs the extra confirmation dialog; afterwards the list and the toolbox's
        // device map are both empty.
        HomeTest.idleUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(BlueBLEConstants.getBleToolbox().getDevices().isEmpty());
    }

    static LightDetailActivity openLight() throws InterruptedException {
        LightDetailActivity lightScreen = Robolectric.buildActivity(LightDetailActivity.class).setup().get();
        // The screen counts as ready once btn_identify is enabled; callers rely on that before
        // using its controls.
        HomeTest.idleUntil(() -> lightScreen.findViewById(R.id.btn_identify).isEnabled());
        return lightScreen;
    }

    @Test
    public void toolDetailsCloseWhenTheScreenTurns() throws Exception {
        pair(StandInTool.measurer);
        ActivityController<ToolboxListActivity> toolbox = Robolectric.buildActivity(ToolboxListActivity.class).setup();
        RecyclerView list = toolbox.get().findViewById(R.id.toolbox_tools_recycler);
        HomeTest.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomeTest.idleUntil(() -> false);
        toolbox.recreate();
        HomeTest.idleUntil(() -> false);
        // After recreation no details dialog is restored under its tag.
        assertNull(toolbox.get().getSupportFragmentManager().findFragmentByTag("DEVICE_DIALOG"));
    }

    @Test
    public void lightPowerIntensityAndIdentifyWriteTheBytesAndTheScreenFollows() throws Exception {
        pair(StandInTool.light);
        LightDetailActivity lightScreen = openLight();
        // The custom view wraps a plain SeekBar in its seekBar field; the test drives that inner
        // bar.
        SeekBar slider = ((LightSeekBarLightIntensity) lightScreen.findViewById(R.id.seek_bar)).seekBar;
        ViewPager pager = lightScreen.findViewById(R.id.selected_light_view_pager);
        ((PowerButtonPagerAdapter) pager.getAdapter()).getButton(0).clickTarget.performClick();
        HomeTest.idleUntil(slider::isEnabled);
        assertTrue(StandInTool.isLightOn());
        // The slider enables and shows 40 once the light reports being on.
        assertEquals(40, slider.getProgress());

        // Calls the listener directly with fromUser true, as a drag would, so the screen writes
        // the new intensity to the tool.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 60, true);
        HomeTest.idleUntil(() -> StandInTool.lightIntensity() == 60);
        assertEquals(60, StandInTool.lightIntensity());

        lightScreen.findViewById(R.id.btn_identify).performClick();
        // The first GATT connection Robolectric recorded for the light's address, whose latest
        // write is checked next.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(StandInTool.light)).getBluetoothGatts().get(0);
        // Identify must leave exactly these two bytes as the most recent write.
        HomeTest.idleUntil(() -> Arrays.equals(new byte[]{5, 0}, shadowOf(gatt).getLatestWrittenBytes()));
        assertArrayEquals(new byte[]{5, 0}, shadowOf(gatt).getLatestWrittenBytes());

        // a new screen reads the light's state: on at 60
        LightDetailActivity again = openLight();
        SeekBar slider2 = ((LightSeekBarLightIntensity) again.findViewById(R.id.seek_bar)).seekBar;
        HomeTest.idleUntil(() -> slider2.getProgress() == 60);
        assertTrue(slider2.isEnabled());
        assertEquals(60, slider2.getProgress());
        ViewPager pager2 = again.findViewById(R.id.selected_light_view_pager);
        ((PowerButtonPagerAdapter) pager2.getAdapter()).getButton(0).clickTarget.performClick();
        HomeTest.idleUntil(() -> !slider2.isEnabled());
        assertFalse(StandInTool.isLightOn());
    }
}
