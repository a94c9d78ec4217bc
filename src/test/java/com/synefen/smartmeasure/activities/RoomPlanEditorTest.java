/*
 * Robolectric tests that drive the room plan editor as its web page would. Length requests go to
 * the WebChromeClient's onJsPrompt and are answered through the measure dialog. Saving goes
 * through the WebAppBridge registered as "Android" (savePrompt, save, checkNeedsSave), and the
 * URLs the WebView loads in reply are checked. The static helpers settle, step and pageSave are
 * also used by the other screen tests. Each test must call open(), because @After stops the
 * controller it stores, and @Before sets metric units first.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;
import android.widget.ListView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.FloorPlanInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.BleDeviceRecord;
import unnamed.MeasureDataSource;
import unnamed.SmartMeasureDbHelper;
import unnamed.UserSession;

/** The room plan editor, driven through the calls its page makes on the Android bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RoomPlanEditorTest {
    /**
     * Image data URL that the tests pass as the page's drawing image to save.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARAxg8j8AG/ID/fPnS7EAAAAASUVORK5CYII=";

    /** What floorPlan.html hands to Android.save for walls of w by l metres, with its area and perimeter texts. */
    static String pageSave(double w, double l, String area, String perimeter) {
        // Only the wall sizes and the area and perimeter texts vary; the wall area, volume, unit
        // and canvas size are fixed. Java prints doubles with a decimal, so pageSave(4, 3, ...)
        // yields "walls":[4.0,3.0].
        return "{\"data\":{\"type\":\"RECT\",\"walls\":[" + w + "," + l + "],\"height\":2.5,\"objects\":[],\"unit\":\"m\",\"meta\":{\"floorArea\":\""
                + area + "\",\"perimeter\":\"" + perimeter + "\",\"wallArea\":\"35 m²\",\"objectArea\":\"0 m²\",\"wallAreaLessObjects\":\"35 m²\",\"volume\":\"30 m³\"}},\"width\":600,\"height\":400}";
    }

    private ActivityController<NewCreateFloorPlanHomeActivity> editor;

    @Before
    public void metric() {
        // The length assertions expect typed metres back unchanged (for example "4" for "4"),
        // which holds only with the metric system selected.
        new UserSession(RuntimeEnvironment.getApplication()).setMeasureSystem("m");
    }

    @After
    public void stop() {
        editor.pause().stop(); // takes the editor's handler off the shared laser toolbox
    }

    private NewCreateFloorPlanHomeActivity open(Intent intent) {
        editor = Robolectric.buildActivity(NewCreateFloorPlanHomeActivity.class, intent).setup();
        return editor.get();
    }

    /**
     * Polls up to 100 times, each step advancing the looper by 100 ms and sleeping 20 ms, so at
     * most about 10 s of looper time and 2 s of real time pass. One more step follows, so that
     * work queued by the last change also runs. Nothing fails on timeout; the caller's assertions
     * do that.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) step();
        step();
    }

    static void step() throws InterruptedException {
        // idleFor runs every main-looper task due within the next 100 ms of simulated time; the
        // real sleep gives background threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(20);
    }

    static Dialog dialog(NewCreateFloorPlanHomeActivity a, String tag) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The page asks a length through prompt(); the dialog answers it. */
    static JsPromptResult prompt(NewCreateFloorPlanHomeActivity a, String type, JsPromptResult result) throws Exception {
        // Calls the chrome client directly with the JSON message the page passes to prompt(),
        // carrying a null measurement and the requested type.
        shadowOf(a.webView).getWebChromeClient().onJsPrompt(a.webView, "", "{\"measurement\":null,\"type\":\"" + type + "\"}", "", result);
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("measureDialog") != null);
        return result;
    }

    /**
     * Returns the measurement string the dialog wrote into the prompt's reply; for example, typing
     * "2.5" for WALL_HEIGHT returns "2.5".
     */
    static String typeLength(NewCreateFloorPlanHomeActivity a, String type, String metres) throws Exception {
        // The result's callback does nothing here; only the stored reply string is read
        // afterwards.
        JsPromptResult result = prompt(a, type, new JsPromptResult(r -> { }));
        Dialog d = dialog(a, "measureDialog");
        ((EditText) d.findViewById(R.id.edit_metric_value)).setText(metres);
        d.findViewById(R.id.positiveButton).performClick();
        return new JSONObject(result.getStringResult()).getString("measurement");
    }

    @Test
    public void rectangularRoomSavedIntoNewProjectShowsAreaAndPerimeter() throws Exception {
        NewCreateFloorPlanHomeActivity a = open(new Intent());
        a.findViewById(R.id.floorplan_choice_dialog_rectangular).performClick();
        ShadowWebView web = shadowOf(a.webView);
        // Choosing the rectangular room loads the compiled floorPlan.html from the assets.
        assertEquals("file:///android_asset/editor_js_compiled/floorPlan.html", web.getLastLoadedUrl());
        assertEquals("4", typeLength(a, "WALL_WIDTH", "4"));
        assertEquals("3", typeLength(a, "WALL_WIDTH", "3"));
        assertEquals("2.5", typeLength(a, "WALL_HEIGHT", "2.5"));

        NewCreateFloorPlanHomeActivity.WebAppBridge page = (NewCreateFloorPlanHomeActivity.WebAppBridge) web.getJavascriptInterface("Android");
        page.savePrompt();
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("saveDialog") != null);
        Dialog save = dialog(a, "saveDialog");
        ListView options = save.findViewById(R.id.messageList);
        // Picks row 1 of the save dialog's list before its name and group fields are filled in.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        ((EditText) save.findViewById(R.id.edit_name_value_id)).setText("Kitchen");
        ((EditText) save.findViewById(R.id.edit_group_value_id)).setText("Home");
        save.findViewById(R.id.positiveButton).performClick();
        // Confirming the dialog makes the activity load javascript:finishSave(), which is the
        // page's cue to call save with its data.
        settle(() -> "javascript:finishSave()".equals(web.getLastLoadedUrl()));

        page.save(pageSave(4, 3, "12 m²", "14 m"), PNG);
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("SUCCESS_DIALOG") != null);
        // After the insert, floorPlanInfo carries the new row id; a non-null group id shows that
        // the plan was filed under the group named "Home".
        FloorPlanInfo saved = new MeasureDataSource(a).getFloorPlan(a.floorPlanInfo.get_id());
        assertEquals("Kitchen", saved.getFloorPlanName());
        assertNotNull(saved.getFpGroupId());

        // checkNeedsSave(false) starts the detail screen, which is then built from that same
        // intent to check what it shows.
        page.checkNeedsSave(false);
        Intent detail = shadowOf(a).getNextStartedActivity();
        RoomplanDetailActivity d = Robolectric.buildActivity(RoomplanDetailActivity.class, detail).setup().get();
        settle(() -> "Home".equals(d.getProjectModel().projectName));
        String shown = RoomPlanDetailTest.texts(d.getWindow().getDecorView());
        // The shown text is passed as the assertion message so that a failure prints what was on
        // screen.
        assertTrue(shown, shown.contains("Kitchen") && shown.contains("Floor area 12 m²") && shown.contains("Perimeter 14 m"));
        assertEquals("Home", d.getProjectModel().projectName);
    }

    @Test
    public void saveDialogClosesWhenTheScreenTurns() throws Exception {
        NewCreateFloorPlanHomeActivity a = open(new Intent());
        a.findViewById(R.id.floorplan_choice_dialog_rectangular).performClick();
        ((NewCreateFloorPlanHomeActivity.WebAppBridge) shadowOf(a.webView).getJavascriptInterface("Android")).savePrompt();
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("saveDialog") != null);
        // The save dialog must not survive the activity being rebuilt after rotation.
        editor.recreate();
        settle(() -> editor.get().getSupportFragmentManager().findFragmentByTag("saveDialog") == null);
        assertNull(editor.get().getSupportFragmentManager().findFragmentByTag("saveDialog"));
    }

    @Test
    public void lengthAskedWithoutAValueOpensTheDialog() throws Exception {
        NewCreateFloorPlanHomeActivity a = open(new Intent());
        a.findViewById(R.id.floorplan_choice_dialog_rectangular).performClick();
        // The prompt JSON here has no measurement key at all; the dialog must still open.
        shadowOf(a.webView).getWebChromeClient().onJsPrompt(a.webView, "", "{\"type\":\"WALL_HEIGHT\"}", "", new JsPromptResult(r -> { }));
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("measureDialog") != null);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("measureDialog"));
    }

    @Test
    public void freeFormRoomIsSavedAsPolygon() throws Exception {
        NewCreateFloorPlanHomeActivity a = open(new Intent().putExtra("fileName", "Hall"));
        a.findViewById(R.id.floorplan_choice_dialog_freeform).performClick();
        // The free-form choice loads polygon.html instead of floorPlan.html.
        assertEquals("file:///android_asset/editor_js_compiled/polygon.html", shadowOf(a.webView).getLastLoadedUrl());
        NewCreateFloorPlanHomeActivity.WebAppBridge page = (NewCreateFloorPlanHomeActivity.WebAppBridge) shadowOf(a.webView).getJavascriptInterface("Android");
        // With a fileName extra, save is called straight after savePrompt without answering any
        // dialog, and the stored drawing type comes from the type in the saved JSON.
        page.savePrompt();
        page.save(pageSave(4, 3, "12 m²", "14 m").replace("RECT", "POLYGON"), PNG);
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("SUCCESS_DIALOG") != null);
        assertEquals("POLYGON", new MeasureDataSource(a).getFloorPlan(a.floorPlanInfo.get_id()).getDrawingType());
    }

    @Test
    public void failedInsertIsReportedAsFailed() throws Exception {
        NewCreateFloorPlanHomeActivity a = open(new Intent().putExtra("fileName", "Hall"));
        a.findViewById(R.id.floorplan_choice_dialog_rectangular).performClick();
        NewCreateFloorPlanHomeActivity.WebAppBridge page = (NewCreateFloorPlanHomeActivity.WebAppBridge) shadowOf(a.webView).getJavascriptInterface("Android");
        page.savePrompt();
        // Pointing at a group id that does not exist and dropping the groups table makes the
        // database write fail.
        a.floorPlanInfo.setFpGroupId("gone");
        new SmartMeasureDbHelper(a).getWritableDatabase().execSQL("DROP TABLE groups");
        page.save(pageSave(4, 3, "12 m²", "14 m"), PNG);
        // Waits for whichever dialog appears first, so the check below sees the outcome instead of
        // a timeout.
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("errorDialog") != null || a.getSupportFragmentManager().findFragmentByTag("SUCCESS_DIALOG") != null);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("SUCCESS_DIALOG"));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("errorDialog"));
    }

    @Test
    public void bluetoothButtonEnablesBluetoothThenOpensTheTools() throws Exception {
        NewCreateFloorPlanHomeActivity a = open(new Intent());
        a.findViewById(R.id.floorplan_choice_dialog_rectangular).performClick();
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off and location access is granted, so the button must first ask for
        // Bluetooth to be enabled.
        shadowOf(bt).setEnabled(false);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        prompt(a, "WALL_WIDTH", new JsPromptResult(r -> { }));
        dialog(a, "measureDialog").findViewById(R.id.bluetooth_button).performClick();
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("BleLocationSettingsRequestDialog") != null);
        dialog(a, "BleLocationSettingsRequestDialog").findViewById(R.id.bottom_alert_pos_btn).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(bt).setEnabled(true);
        // Once the enable request returns RESULT_OK with the adapter on, the toolbox list is
        // started for a result.
        shadowOf(a).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertEquals(ToolboxListActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void editedLengthComesFromTheLaserOnce() throws Exception {
        FloorPlanInfo plan = new FloorPlanInfo("Kitchen", 0, new JSONObject(pageSave(4, 3, "12 m²", "14 m")).getString("data"), "400", "600", "RECT", "img");
        int id = (int) new MeasureDataSource(RuntimeEnvironment.getApplication()).addFloorPlan(plan);
        // cf_edit with cf_id opens the stored plan instead of the shape choice.
        NewCreateFloorPlanHomeActivity a = open(new Intent().putExtra("cf_edit", true).putExtra("cf_id", id));
        ShadowWebView web = shadowOf(a.webView);
        settle(() -> "file:///android_asset/editor_js_compiled/floorPlan.html".equals(web.getLastLoadedUrl()));
        // Progress 100 makes the activity hand the stored plan to the page through loadFloorPlan,
        // ending with the plan id and the unit "m".
        web.getWebChromeClient().onProgressChanged(a.webView, 100);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:loadFloorPlan({") && web.getLastLoadedUrl().endsWith(", " + id + " , \"m\");"));

        editor.pause().resume(); // a resume without a stop must not register the laser handler twice
        // Single-element array so the lambda can count how often the prompt result is confirmed.
        int[] answers = {0};
        JsPromptResult result = prompt(a, "WALL_WIDTH", new JsPromptResult(r -> answers[0]++));
        BleDeviceRecord laser = new BleDeviceRecord(null);
        laser.modelName = "TLM99";
        // A distance of 5.0 from the shared laser toolbox answers the open length dialog and
        // closes it.
        BlueBLEConstants.getBleToolbox().sendCustomMessage(BlueBLEConstants.LDM_DISTANCE, 5.0, laser);
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("measureDialog") == null);
        assertEquals(5.0, new JSONObject(result.getStringResult()).getDouble("measurement"), 0);
        // Exactly one answer shows that the handler was registered only once across the pause and
        // resume.
        assertEquals(1, answers[0]);

        NewCreateFloorPlanHomeActivity.WebAppBridge page = (NewCreateFloorPlanHomeActivity.WebAppBridge) web.getJavascriptInterface("Android");
        page.savePrompt();
        // In edit mode savePrompt loads finishSave directly, with no save dialog, and this URL
        // ends with a semicolon.
        assertEquals("javascript:finishSave();", web.getLastLoadedUrl());
        page.save(pageSave(5, 3, "15 m²", "16 m"), PNG);
        settle(() -> a.getSupportFragmentManager().findFragmentByTag("SUCCESS_DIALOG") != null);
        // The existing row is updated in place, so the new area text appears under the same id.
        assertTrue(new MeasureDataSource(a).getFloorPlan(id).getFpJson().contains("15 m²"));
    }
}
