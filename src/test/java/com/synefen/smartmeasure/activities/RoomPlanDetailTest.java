/*
 * Robolectric tests that drive the room plan detail screen the way a user would, through dialogs
 * found by their fragment tags. Before each test, plan() inserts a fresh floor plan and keeps its
 * row id. open() then launches the detail activity for that id and waits until its model has
 * loaded the measurements. pick() waits for a tagged dialog fragment, clicks one of its list rows
 * and lets the follow-up work run. Each outcome is checked on the activity's model and again by
 * re-reading the database, with timing delegated to RoomPlanEditorTest.settle and step.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.FloorPlanInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import unnamed.FloorPlanDetailTabFragment;
import unnamed.MeasureDataSource;
import unnamed.UserSession;

/** A room plan's details, its photo, file actions and PDF. */
@RunWith(RobolectricTestRunner.class)
public class RoomPlanDetailTest {
    /**
     * Row id of the plan inserted before each test, narrowed from the long that addFloorPlan
     * returns; open() and the database checks both use it.
     */
    private int id;

    /**
     * Builds a new data source over the test application on every call, so assertions read back
     * what was written to storage rather than the activity's own model.
     */
    private static MeasureDataSource db() {
        return new MeasureDataSource(RuntimeEnvironment.getApplication());
    }

    /**
     * Joins, depth first, the text of every shown TextView under v, each followed by a space. A
     * label and a value in separate views therefore read as "Floor area 12 m² ". A TextView is
     * treated as a leaf, and a hidden view contributes nothing for its whole subtree.
     */
    static String texts(View v) {
        // isShown is false when the view or any of its ancestors is not visible, so one hidden
        // parent drops the whole branch.
        if (!v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * The stored JSON has walls of 4 by 3, a height of 2.5 and meta texts for floor area and
     * perimeter, which the detail screen and the calculation rows read.
     */
    @Before
    public void plan() {
        id = (int) db().addFloorPlan(new FloorPlanInfo("Kitchen", 0,
                "{\"walls\":[4,3],\"height\":2.5,\"meta\":{\"floorArea\":\"12 m²\",\"perimeter\":\"14 m\"}}", "400", "600", "RECT", "img"));
    }

    /**
     * Passes the plan both as "_id" and as an AllProjectModel whose itemId is the same id as a
     * string; EDIT_MODE 1 is also set here.
     */
    private RoomplanDetailActivity open() throws Exception {
        AllProjectModel item = new AllProjectModel();
        item.itemId = "" + id;
        item.itemName = "Kitchen";
        item.itemType = 1;
        RoomplanDetailActivity d = Robolectric.buildActivity(RoomplanDetailActivity.class, new Intent().putExtra("type", 1)
                .putExtra("_id", id).putExtra("object", item).putExtra("EDIT_MODE", 1)).setup().get();
        // Measurements load after setup, so the test waits for them. settle stops after 100 steps
        // without failing, so a load that never finishes shows up later as a failing assertion.
        RoomPlanEditorTest.settle(() -> d.getProjectModel().measure != null);
        return d;
    }

    /**
     * The list row is clicked with a freshly built adapter view, and the row id passed is the
     * position itself; the trailing step lets whatever the click starts run on the looper.
     */
    private static void pick(RoomplanDetailActivity d, String tag, int position) throws Exception {
        RoomPlanEditorTest.settle(() -> d.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ListView list = ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        RoomPlanEditorTest.step();
    }

    /**
     * Assumes the tagged fragment is already shown; otherwise the cast chain throws a
     * NullPointerException.
     */
    private static Dialog dialog(RoomplanDetailActivity d, String tag) {
        return ((DialogFragment) d.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void photoIsAttachedFromTheGalleryAndDeleted() throws Exception {
        RoomplanDetailActivity d = open();
        // Granting storage access up front keeps the gallery path from stopping at a permission
        // request.
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        d.findViewById(R.id.picture_container).performClick();
        // The first tap on the picture shows RP_OPTIONS; choosing row 1 switches to the photo
        // view, after which the same tap shows PHOTO_OPTIONS instead.
        pick(d, "RP_OPTIONS", 1); // photo view
        d.findViewById(R.id.picture_container).performClick();
        pick(d, "PHOTO_OPTIONS", 0); // add
        pick(d, "OPTIONS_ATTACH_DIALOG", 0); // gallery
        ShadowActivity.IntentForResult picker = shadowOf(d).getNextStartedActivityForResult();
        // The gallery picker is started for a result with request code 2, and that code is
        // answered below.
        assertEquals(2, picker.requestCode);
        File photo = new File(d.getCacheDir(), "photo.png");
        // A small file in the cache dir stands in for the chosen image and is returned as a file
        // Uri, the way a gallery would.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(d).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        RoomPlanEditorTest.settle(() -> d.getProjectModel().imageAttachmentName != null);
        // The attachment lands in the files dir under the name recorded in the database, so both
        // the record and the file are checked.
        File attached = new File(d.getFilesDir(), db().getFloorPlan(id).getGalleryImageName());
        assertTrue(attached.exists());

        d.findViewById(R.id.picture_container).performClick();
        pick(d, "PHOTO_OPTIONS", 1); // delete
        // Confirming the delete must clear the name in the model and in the database and also
        // remove the copied file.
        dialog(d, "DELETE_PHOTO_DIALOG").findViewById(R.id.bottom_alert_pos_btn).performClick();
        RoomPlanEditorTest.settle(() -> d.getProjectModel().imageAttachmentName == null);
        assertNull(db().getFloorPlan(id).getGalleryImageName());
        assertFalse(attached.exists());
    }

    @Test
    public void planIsRenamedMovedSharedAsPdfAndDeleted() throws Exception {
        RoomplanDetailActivity d = open();
        d.findViewById(R.id.more_options).performClick();
        // Rows of FOLDER_OPTIONS_DIALOG as used here: 1 rename, 2 share, 3 move, 4 delete.
        pick(d, "FOLDER_OPTIONS_DIALOG", 1); // rename
        Dialog rename = dialog(d, "RENAME_FILE_DIALOG");
        ((EditText) rename.findViewById(R.id.edit_group_name_id)).setText("Pantry");
        rename.findViewById(R.id.positive_button).performClick();
        RoomPlanEditorTest.settle(() -> "Pantry".equals(d.getProjectModel().itemName));
        assertEquals("Pantry", db().getFloorPlan(id).getFloorPlanName());

        d.findViewById(R.id.more_options).performClick();
        pick(d, "FOLDER_OPTIONS_DIALOG", 3); // move
        Intent move = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(FolderSelectActivity.class.getName(), move.getComponent().getClassName());
        // The move screen receives a list of AllProjectModel under "object"; its first entry must
        // carry this plan's id.
        assertEquals("" + id, ((List<AllProjectModel>) move.getSerializableExtra("object")).get(0).itemId);

        d.findViewById(R.id.more_options).performClick();
        pick(d, "FOLDER_OPTIONS_DIALOG", 2); // share
        pick(d, "SAVE_DIALOG", 0); // save as PDF
        // The PDF is written before the create-document picker is launched, so the test waits for
        // the picker and then reads the local file.
        RoomPlanEditorTest.settle(() -> shadowOf(d).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult create = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        byte[] head = new byte[4];
        new FileInputStream(new File(d.getFilesDir(), d.pdfFileName)).read(head);
        // A PDF file starts with the four bytes "%PDF".
        assertEquals("%PDF", new String(head));

        d.findViewById(R.id.more_options).performClick();
        pick(d, "FOLDER_OPTIONS_DIALOG", 4); // delete
        dialog(d, "DELETE_FILE_DIALOG").findViewById(R.id.bottom_alert_pos_btn).performClick();
        // A confirmed delete removes the only plan and finishes the activity.
        RoomPlanEditorTest.settle(d::isFinishing);
        assertTrue(db().getAllFloorPlans().isEmpty());
        assertTrue(d.isFinishing());
    }

    @Test
    public void editTipStaysThroughARotation() throws Exception {
        AllProjectModel item = new AllProjectModel();
        item.itemId = "" + id;
        item.itemType = 1;
        ActivityController<RoomplanDetailActivity> c = Robolectric.buildActivity(RoomplanDetailActivity.class,
                new Intent().putExtra("type", 1).putExtra("_id", id).putExtra("object", item)).setup();
        RoomPlanEditorTest.settle(() -> c.get().getSupportFragmentManager().findFragmentByTag("tooltip_dialog") != null);
        // recreate destroys and rebuilds the activity; the tip must still be registered under the
        // same tag afterwards, with its title intact.
        c.recreate();
        RoomPlanEditorTest.step();
        Dialog tip = dialog(c.get(), "tooltip_dialog");
        assertEquals(c.get().getString(R.string.edit_file_tip_title), ((TextView) tip.findViewById(R.id.tooltip_title)).getText().toString());
    }

    @Test
    public void calculationRowsFollowTheMetaKeysOrNone() {
        // A meta object with only floorArea still yields 6 rows, and its value becomes the first
        // row's title; JSON with no meta yields null instead of an empty list.
        assertEquals(6, FloorPlanDetailTabFragment.parseRoomPlanMeta("{\"meta\":{\"floorArea\":\"12 m²\"}}").size());
        assertEquals("12 m²", FloorPlanDetailTabFragment.parseRoomPlanMeta("{\"meta\":{\"floorArea\":\"12 m²\"}}").get(0).title);
        assertNull(FloorPlanDetailTabFragment.parseRoomPlanMeta("{\"walls\":[4,3]}"));
    }
}
