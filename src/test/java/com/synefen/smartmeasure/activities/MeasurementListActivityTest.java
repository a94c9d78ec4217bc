/*
 * Robolectric tests of MeasurementListActivity, where rows are typed on an on-screen keyboard or
 * filled by laser readings, in metres or in feet, inches and fractions, and saved as one file. The
 * static helpers db, waitFor and findText are package-visible and also used by
 * MeasurementDetailActivityTest. The tests check that a save is refused while an empty row follows
 * the first, and that a reopened file keeps its rows once. They also check that leaving a field
 * keeps what was typed, and that laser readings fill rows and are saved.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.ble.BlueBLEConstants;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.MeasurementInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ble.StandInTool;
import unnamed.MeasureDataSource;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MeasurementListActivityTest {

    /**
     * Makes a new MeasureDataSource on the application context for each call, so each check reads
     * what the activity has written by then.
     */
    static MeasureDataSource db() {
        return new MeasureDataSource(RuntimeEnvironment.getApplication());
    }

    /**
     * Polls up to 300 times, each time advancing the main looper by 20 ms and sleeping 10 ms of
     * real time. It then idles once more and throws AssertionError "timed out" if the condition
     * still fails. With a condition that is already true it only does that final 20 ms idle, which
     * callers use to flush posted work.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /**
     * Depth-first search for the first TextView whose text equals text and that is shown, or is
     * the root with no parent; returns null when none matches.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && (root.isShown() || root.getParent() == null)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * For each character, clicks the keyboard key whose visible label is that character, failing
     * if there is none.
     */
    static void type(MeasurementListActivity a, String keys) throws InterruptedException {
        for (char c : keys.toCharArray()) {
            View key = findText(a.findViewById(R.id.measurement_keyboard), String.valueOf(c));
            if (key == null) throw new AssertionError("no key " + c);
            key.performClick();
        }
        waitFor(() -> true);
    }

    /**
     * The row's view holder is null when that position is not laid out, which makes this throw.
     */
    static View rowField(MeasurementListActivity a, int row, int id) {
        RecyclerView list = a.findViewById(R.id.measurement_list);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    static MeasurementListActivity open(AllProjectModel project) throws InterruptedException {
        MeasurementListActivity a = Robolectric.buildActivity(MeasurementListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeasurementListActivity.class).putExtra("object", project)).setup().get();
        waitFor(() -> true);
        return a;
    }

    @Test
    public void newListInMetresThenFeetIsSavedOnceWithoutTheEmptyRow() throws Exception {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setMeasureSystem("m");
        AllProjectModel project = new AllProjectModel();
        project.itemName = "kitchen";
        project.itemType = 3;
        MeasurementListActivity a = open(project);
        type(a, "1.25");
        a.findViewById(R.id.measurement_list_add).performClick();
        waitFor(() -> true);
        a.findViewById(R.id.measurement_list_add).performClick();
        waitFor(() -> true);
        // rows: [empty, empty, 1.25]: an empty row after the first refuses the save
        a.findViewById(R.id.measurement_list_save).performClick();
        // A real 300 ms pause and an idle come before the check that nothing was stored.
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(db().getAllMeasures().isEmpty());

        // Filling row 1 leaves only the first row empty, which the save accepts and leaves out, so
        // the file holds 1.25 and 3.5.
        rowField(a, 1, R.id.txt_m_val).requestFocus();
        type(a, "3.5");
        a.findViewById(R.id.measurement_list_save).performClick();
        waitFor(a::isFinishing);
        List<MeasurementInfo> files = db().getAllMeasures();
        assertEquals(1, files.size());
        assertEquals("kitchen", files.get(0).getName());

        // the file opened again in feet: one row of 5 ft 3 1/2 in is added, the old ones are kept once
        session.setMeasureSystem("us");
        // Reopening with a.project adds to the same stored file, as the three details under its id
        // show.
        a = open(a.project);
        // 5 ft, 3 in and the 1/2 fraction make 63.5 in, stored as 63.5 × 0.0254 = 1.6129 m.
        type(a, "5");
        rowField(a, 0, R.id.txt_in_val).requestFocus();
        type(a, "3");
        rowField(a, 0, R.id.container_frac).requestFocus();
        waitFor(() -> true);
        findText(a.findViewById(R.id.fraction_picker), "1/2").performClick();
        a.findViewById(R.id.measurement_list_save).performClick();
        MeasurementListActivity edit = a;
        waitFor(edit::isFinishing);
        List<MeasurementDetail> details = db().getMeasureDetails(files.get(0).get_id());
        assertEquals(3, details.size());
        // the rows come newest first, and rows saved in the same millisecond in any order: compared sorted
        assertArrayEquals(new double[]{1.25, 63.5 * 0.0254, 3.5},
                details.stream().mapToDouble(d -> Double.parseDouble(d.getMeasure())).sorted().toArray(), 1e-9);
    }

    @Test
    public void leavingAFieldKeepsTheMetresTypedAndEndsTheNameEdit() throws Exception {
        new UserSession(RuntimeEnvironment.getApplication()).setMeasureSystem("m");
        AllProjectModel project = new AllProjectModel();
        project.itemName = "porch";
        MeasurementListActivity a = open(project);
        type(a, "10");
        TextView name = (TextView) rowField(a, 0, R.id.input_measurement_name);
        name.requestFocus();
        assertEquals("10", ((TextView) rowField(a, 0, R.id.txt_m_val)).getText().toString());

        rowField(a, 0, R.id.txt_m_val).requestFocus();
        // Putting focus back on the metres field ends the name edit, so a later name change must
        // not set hasUnsavedChanges.
        a.hasUnsavedChanges = false;
        name.setText("Porch door");
        assertFalse(a.hasUnsavedChanges);
    }

    @Test
    public void laserReadingsFillTheEditedRowsInFeetAndAreSaved() throws Exception {
        new UserSession(RuntimeEnvironment.getApplication()).setMeasureSystem("us");
        BlueBLEConstants.getBleToolboxManager().stop();
        BlueBLEConstants.getBleToolboxManager().start();
        StandInTool.install(RuntimeEnvironment.getApplication());
        AllProjectModel project = new AllProjectModel();
        project.itemName = "hall";
        MeasurementListActivity a = open(project);
        BlueBLEConstants.getBleToolbox().startScan(record -> {
            if (record.bleAddress.equals(StandInTool.measurer)) record.getDevice().connect(false);
        });
        // The 2.345 m reading is resent on each poll; 2.345 / 0.0254 ≈ 92.32 in, which is 7 ft
        // 8.32 in, shown as "007" and "08".
        waitFor(() -> {
            StandInTool.sendDistance(2.345);
            return "007".equals(((TextView) rowField(a, 0, R.id.txt_ft_val)).getText().toString());
        });
        assertEquals("08", ((TextView) rowField(a, 0, R.id.txt_in_val)).getText().toString());
        assertTrue(a.findViewById(R.id.measurement_list_ble_tool).isShown());
        a.findViewById(R.id.measurement_list_add).performClick();
        waitFor(() -> true);
        // After add, the next reading lands in row 0: 1.5 m ≈ 59.06 in, which is 4 ft 11 in, shown
        // as "004".
        StandInTool.sendDistance(1.5);
        waitFor(() -> "004".equals(((TextView) rowField(a, 0, R.id.txt_ft_val)).getText().toString()));
        a.findViewById(R.id.measurement_list_save).performClick();
        waitFor(a::isFinishing);
        assertArrayEquals(new double[]{1.5, 2.345}, db().getMeasureDetails(db().getAllMeasures().get(0).get_id()).stream()
                .mapToDouble(d -> Double.parseDouble(d.getMeasure())).sorted().toArray(), 1e-9);
    }
}
