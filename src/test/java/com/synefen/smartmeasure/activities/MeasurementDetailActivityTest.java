/*
 * Robolectric tests of MeasurementDetailActivity on a file named hall, seeded before each test
 * with Width 1.25 and Height 2.5 in metres. Each test opens the file through intent extras, then
 * drives dialog fragments found by tag, options found by their text, list rows and the on-screen
 * keypad. Results are checked through rows() or the files directory. db, findText and waitFor come
 * from MeasurementListActivityTest.
 */
package com.synefen.smartmeasure.activities;

import static com.synefen.smartmeasure.activities.MeasurementListActivityTest.db;
import static com.synefen.smartmeasure.activities.MeasurementListActivityTest.findText;
import static com.synefen.smartmeasure.activities.MeasurementListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.MeasurementInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.ble.StandInTool;
import unnamed.UserSession;

/**
 * Each test gets the same 411 by 891 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MeasurementDetailActivityTest {
    private int fileId;

    @Before
    public void seedFile() {
        // Metric units make details show in metres, which open's wait for "1.250 m" relies on.
        new UserSession(RuntimeEnvironment.getApplication()).setMeasureSystem("m");
        MeasurementInfo info = new MeasurementInfo();
        info.setName("hall");
        // addMeasure's long id is narrowed to int for the detail rows and the "_id" extra.
        fileId = (int) db().addMeasure(info);
        for (String[] row : new String[][]{{"Width", "1.25"}, {"Height", "2.5"}}) {
            MeasurementDetail detail = new MeasurementDetail();
            detail.setMeasureId(fileId);
            detail.setName(row[0]);
            detail.setMeasure(row[1]);
            db().addMeasureDetail(detail);
        }
    }

    /**
     * Passes the id both as the int "_id" extra and as an AllProjectModel's string itemId, with
     * type 3 in both, plus editMode as "EDIT_MODE". Returns once the seeded Width shows as "1.250
     * m", so the details have loaded.
     */
    private MeasurementDetailActivity open(int editMode) throws InterruptedException {
        AllProjectModel model = new AllProjectModel();
        model.itemId = "" + fileId;
        model.itemName = "hall";
        model.itemType = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasurementDetailActivity.class)
                .putExtra("_id", fileId).putExtra("type", 3).putExtra("object", model).putExtra("EDIT_MODE", editMode);
        MeasurementDetailActivity a = Robolectric.buildActivity(MeasurementDetailActivity.class, intent).setup().get();
        waitFor(() -> findText(a.findViewById(R.id.measures_list), "1.250 m") != null);
        return a;
    }

    /**
     * Reads the details from the database as name=value, with the value parsed as a double so
     * "0.90" and "0.9" match alike; the seed gives "Width=1.25" and "Height=2.5".
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (MeasurementDetail d : db().getMeasureDetails(fileId)) rows.add(d.getName() + "=" + Double.parseDouble(d.getMeasure()));
        return rows;
    }

    /**
     * Waits for a fragment with this tag, then returns its dialog's decor view so ids are searched
     * in the dialog's window.
     */
    private static View dialog(MeasurementDetailActivity a, String tag) throws InterruptedException {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Taps the list dialog's option with this text. */
    private static void pick(MeasurementDetailActivity a, String tag, String text) throws InterruptedException {
        // Each row is built fresh, and every row whose groupItemId text matches, ignoring case, is
        // clicked; with no match nothing is clicked and only a later wait fails.
        ListView list = dialog(a, tag).findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equalsIgnoreCase(((android.widget.TextView) row.findViewById(R.id.groupItemId)).getText().toString())) list.performItemClick(row, i, i);
        }
        waitFor(() -> true);
    }

    /** Taps the dialog's view with this id. */
    private static void press(MeasurementDetailActivity a, String tag, int id) throws InterruptedException {
        dialog(a, tag).findViewById(id).performClick();
        waitFor(() -> true);
    }

    /**
     * Climbs from the shown text to the item view whose parent is the RecyclerView and clicks
     * that, so the row's own click handling runs; a name that is not shown throws
     * NullPointerException.
     */
    private static void tapRow(MeasurementDetailActivity a, String name) {
        View row = findText(a.findViewById(R.id.measures_list), name);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    /**
     * With keys set, the meters field is cleared, focused and typed through keypad buttons: "." is
     * measurement_dot and each digit is the id named measurement_ plus that digit, so "0.9" clicks
     * measurement_0, measurement_dot, measurement_9. Null keys keeps the field as it is, such as a
     * laser reading, and a null name keeps the name.
     */
    private void submit(MeasurementDetailActivity a, String name, String keys) throws InterruptedException {
        EditText meters = a.findViewById(R.id.measurement_meters);
        if (keys != null) {
            meters.setText("");
            meters.requestFocus();
            for (char c : keys.toCharArray()) {
                a.findViewById(c == '.' ? R.id.measurement_dot : a.getResources().getIdentifier("measurement_" + c, "id", a.getPackageName())).performClick();
            }
        }
        if (name != null) ((EditText) a.findViewById(R.id.measurement_name)).setText(name);
        a.findViewById(R.id.measurement_submit).performClick();
    }

    @Test
    public void measurementsAreAddedByKeyboardAndLaserThenRenamedUpdatedAndDeleted() throws Exception {
        // The BLE toolbox manager is stopped and started, and StandInTool is installed, before the
        // activity opens.
        BlueBLEConstants.getBleToolboxManager().stop();
        BlueBLEConstants.getBleToolboxManager().start();
        StandInTool.install(RuntimeEnvironment.getApplication());
        MeasurementDetailActivity a = open(1);
        submit(a, "Door", "0.9");
        waitFor(() -> rows().contains("Door=0.9"));
        // Saving Door in edit mode 1 brings up a dialog tagged dialogDelete; its positive button
        // is pressed before going on.
        press(a, "dialogDelete", R.id.bottom_alert_pos_btn);

        BlueBLEConstants.getBleToolbox().startScan(record -> {
            if (record.bleAddress.equals(StandInTool.measurer)) record.getDevice().connect(false);
        });
        // The 3.25 m reading is resent on each poll until the meters field shows "3.250"; submit
        // with null keys then saves it.
        waitFor(() -> {
            StandInTool.sendDistance(3.25);
            return "3.250".equals(((EditText) a.findViewById(R.id.measurement_meters)).getText().toString());
        });
        submit(a, "Window", null);
        waitFor(() -> rows().contains("Window=3.25"));

        tapRow(a, "Door");
        pick(a, "OPTIONS_DIALOG", a.getString(R.string.rename_measure_label));
        ((EditText) dialog(a, "RENAME_MEASURE_DIALOG").findViewById(R.id.edit_group_name_id)).setText("Front door");
        press(a, "RENAME_MEASURE_DIALOG", R.id.positive_button);
        waitFor(() -> rows().contains("Front door=0.9"));

        // Update reuses the keypad: 1.3 replaces 1.25 and the name stays Width.
        tapRow(a, "Width");
        pick(a, "OPTIONS_DIALOG", a.getString(R.string.update_measurement_option_label));
        submit(a, null, "1.3");
        waitFor(() -> rows().contains("Width=1.3"));

        tapRow(a, "Height");
        pick(a, "OPTIONS_DIALOG", a.getString(R.string.delete_measurement_option_label));
        press(a, "DELETE_MEASURE_DIALOG", R.id.bottom_alert_pos_btn);
        // Window, Front door and Width remain, compared as a set because rows() follows database
        // order.
        waitFor(() -> rows().size() == 3);
        assertEquals(Set.of("Window=3.25", "Front door=0.9", "Width=1.3"), new HashSet<>(rows()));
    }

    @Test
    public void editFromTheFileMenuOffersOneMeasurementsOptionsAndBackReturnsToView() throws Exception {
        // Opened in view mode 0, the file menu's Edit makes a row tap offer that measurement's
        // options. After Height is deleted, back must reset editMode to 0 and keep the activity
        // open.
        MeasurementDetailActivity a = open(0);
        a.findViewById(R.id.more_options).performClick();
        pick(a, "OPTIONS_DIALOG", a.getString(R.string.edit_option_label));
        tapRow(a, "Height");
        pick(a, "OPTIONS_DIALOG", a.getString(R.string.delete_measurement_option_label));
        press(a, "DELETE_MEASURE_DIALOG", R.id.bottom_alert_pos_btn);
        waitFor(() -> rows().equals(List.of("Width=1.25")));
        a.onBackPressed();
        assertEquals(0, a.editMode);
        assertFalse(a.isFinishing());
    }

    @Test
    public void unsavedFileWithAnEmptyIdResumes() {
        // An empty itemId with no "_id" extra must still open without finishing.
        AllProjectModel model = new AllProjectModel();
        model.itemId = "";
        model.itemName = "new file";
        model.itemType = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasurementDetailActivity.class).putExtra("type", 3).putExtra("object", model);
        MeasurementDetailActivity a = Robolectric.buildActivity(MeasurementDetailActivity.class, intent).setup().get();
        assertFalse(a.isFinishing());
    }

    @Test
    public void photoIsAttachedFromTheGalleryAndRemoved() throws Exception {
        // The picked photo is an 8 by 6 JPEG in the cache directory, returned by its file URI as
        // the gallery result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        MeasurementDetailActivity a = open(0);
        a.findViewById(R.id.image_container).performClick();
        pick(a, "CNTR_OPTIONS_DIALOG", a.getString(R.string.add_photo_option_label));
        pick(a, "OPTIONS_ATTACH_DIALOG", a.getString(R.string.photo_attach_gallery_label));
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Only one file exists, so index 0 is it; once its image name is set, a non-empty file of
        // that name must be in the files directory.
        waitFor(() -> db().getAllMeasures().get(0).getImageName() != null);
        String image = db().getAllMeasures().get(0).getImageName();
        assertTrue(new File(a.getFilesDir(), image).length() > 0);
        waitFor(() -> a.findViewById(R.id.floorplan_image_view).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.image_container).performClick();
        pick(a, "CNTR_OPTIONS_DIALOG", a.getString(R.string.delete_photo_option_label));
        press(a, "DELETE_FILE_DIALOG", R.id.bottom_alert_pos_btn);
        waitFor(() -> db().getAllMeasures().get(0).getImageName() == null);
        assertNull(db().getAllMeasures().get(0).getImageName());
    }

    @Test
    public void fileIsSharedAsPdfHoldingItsMeasurements() throws Exception {
        // Share then Save writes the PDF to the files directory as a.pdfFileName and starts a
        // CREATE_DOCUMENT request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MeasurementDetailActivity a = open(0);
        a.findViewById(R.id.more_options).performClick();
        pick(a, "OPTIONS_DIALOG", a.getString(R.string.share_option_label));
        pick(a, "SAVE_DIALOG", a.getString(R.string.save_label));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals("android.intent.action.CREATE_DOCUMENT", save.getAction());
        // ISO-8859-1 maps each byte to one char, so the parenthesised PDF strings for the name and
        // the details in metres can be searched as text.
        String pdf = new String(Files.readAllBytes(new File(a.getFilesDir(), a.pdfFileName).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("(hall)") && pdf.contains("(Width)") && pdf.contains("(1.250 m)") && pdf.contains("(Height)") && pdf.contains("(2.500 m)"));
        Uri document = Uri.parse("content://documents/saved.pdf");
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        // What the activity writes to the chosen document lands in saved and must equal the PDF;
        // the intent it then starts must use the app's smfileprovider authority.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(document, saved);
        shadowOf(a).receiveResult(save, Activity.RESULT_OK, new Intent().setData(document));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(a.getPackageName() + ".smfileprovider", shadowOf(a).getNextStartedActivity().getData().getAuthority());
        assertEquals(pdf, saved.toString("ISO-8859-1"));
    }
}
