/*
 * Robolectric tests of the photo markup screens. A markup starts in PhotoMarkupUpldActivity from a
 * camera or gallery photo and is confirmed in its list. NewCreatePictureReferenceActivity then
 * loads it into a WebView, and StandInWebView.call invokes the page's Android save with a data URL
 * followed by the MARKUP JSON. The saved markup opens in PhotomarkupDetailActivity. Other tests
 * drive the detail screen's more-options rows by index and open a file's photo full screen from
 * MeasurementDetailActivity. Each started intent is read from Robolectric's queue to build the
 * next activity, and results are fed back by receiveResult.
 */
package com.synefen.smartmeasure.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.MeasurementInfo;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;
import com.synefen.smartmeasure.domain.ProjectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.web.StandInWebView;
import unnamed.MeasureDataSource;
import unnamed.ProjectFolderAdapter;
import unnamed.ValueWrapper;

@RunWith(RobolectricTestRunner.class)
public class PhotoMarkupTest {
    /**
     * Holds one text label, Door, and one line whose details name Side 1 with a 2.5 side
     * measurement; tests swap Door for Window to tell an edited save apart.
     */
    private static final String MARKUP = "{\"version\":\"1.1.0\",\"objects\":["
            + "{\"type\":\"picref_text\",\"name\":\"Label 1\",\"text\":\"Door\",\"x\":0.2,\"y\":0.3},"
            + "{\"type\":\"picref_line\",\"x1\":0.1,\"y1\":0.5,\"x2\":0.9,\"y2\":0.5,"
            + "\"details\":{\"name\":\"Side 1\",\"sides\":[{\"measurement\":\"2.5\",\"precisionEnum\":\"m_4\"}]}}]}";

    /** A camera photo is confirmed, rotated, annotated through the page, saved and shown in the details. */
    @Test
    public void cameraPhotoBecomesMarkup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoMarkupUpldActivity start = startMarkup();
        clickRow((ListView) start.findViewById(R.id.list_view), 0);
        Intent camIntent = shadowOf(start).getNextStartedActivityForResult().intent;
        // The camera activity is built from the intent the start screen started for a result.
        // After Take photo it must finish with RESULT_OK, and its result intent goes back to the
        // start screen.
        final PhotoMarkupUpldCameraBActivity cam = Robolectric.buildActivity(PhotoMarkupUpldCameraBActivity.class, camIntent).setup().get();
        cam.findViewById(R.id.take_photo).performClick();
        waitFor(cam::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        shadowOf(start).receiveResult(camIntent, Activity.RESULT_OK, shadowOf(cam).getResultIntent());
        idle();

        ListView confirm = start.findViewById(R.id.list_view);
        final android.widget.ImageView image = start.findViewById(R.id.captured_image);
        // The captured photo is wider than high; confirm row 0 rotates it until it is higher than
        // wide, and row 1 goes on to the editor.
        assertTrue(image.getDrawable().getIntrinsicWidth() > image.getDrawable().getIntrinsicHeight());
        clickRow(confirm, 0);
        waitFor(() -> image.getDrawable().getIntrinsicHeight() > image.getDrawable().getIntrinsicWidth());
        clickRow(confirm, 1);
        PhotomarkupDetailActivity detail = annotateAndSave(start);
        assertEquals("Side 1", text(detail, R.id.schedules_list, R.id.title_tv));
        // The 2.5 m side is 98.425 in, which is 8 ft 2.425 in; 2.425 in is 38.8 sixteenths, shown
        // as 2 7/16.
        assertEquals("8' 2 7/16\"", text(detail, R.id.schedules_list, R.id.value_tv));
        assertEquals("Door", text(detail, R.id.annotations_recycler, R.id.annotation_desc));
    }

    /** A gallery photo becomes a markup too. */
    @Test
    public void galleryPhotoBecomesMarkup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gallery is row 1; the picked file's URI is returned as the result, and confirm row 1
        // continues without rotating.
        File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        PhotoMarkupUpldActivity start = startMarkup();
        clickRow((ListView) start.findViewById(R.id.list_view), 1);
        Intent picker = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        clickRow((ListView) start.findViewById(R.id.list_view), 1);
        PhotomarkupDetailActivity detail = annotateAndSave(start);
        // The detail title is the "fileName" extra that startMarkup passed.
        assertEquals("Kitchen", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
    }

    /** A markup is renamed, moved, shared as PDF and deleted from its details. */
    @Test
    public void markupDetailActions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The markup is stored directly: a 320 by 240 record pointing at p.jpg, with canvas path
        // "c" and a JPEG also written at c_original in the files directory.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        PictureReferenceInfo info = new PictureReferenceInfo();
        info.setName("Kitchen");
        info.setJson(MARKUP);
        info.setWidth(320);
        info.setHeight(240);
        info.setImagePath(photo(new File(dir, "p.jpg")).getPath());
        info.setCanvasImagePath("c");
        photo(new File(dir, "c_original"));
        AllProjectModel model = new AllProjectModel();
        // addPictureReference's id becomes the model's itemId; type 2 is passed both in the model
        // and as the "type" extra.
        model.itemId = "" + new MeasureDataSource(RuntimeEnvironment.getApplication()).addPictureReference(info);
        model.itemType = 2;
        model.itemName = "Kitchen";
        final PhotomarkupDetailActivity detail = Robolectric.buildActivity(PhotomarkupDetailActivity.class,
                new Intent().putExtra("object", model).putExtra("type", 2)).setup().get();

        // More-options rows are used by index: 1 renames through the latest dialog, 0 opens the
        // editor, 2 moves, 3 shares and 4 deletes.
        option(detail, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_group_name_id)).setText("Hall");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(() -> "Hall".equals(((TextView) detail.findViewById(R.id.detail_title)).getText().toString()));

        option(detail, 0);
        final NewCreatePictureReferenceActivity editor = Robolectric.buildActivity(NewCreatePictureReferenceActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The save call waits for the editor's pictureRef to load; the stored JSON must then hold
        // Window.
        waitFor(() -> editor.pictureRef != null);
        StandInWebView.call("Android", "save", "data:image/jpeg;base64, " + MARKUP.replace("Door", "Window"));
        waitFor(editor::isFinishing);
        assertTrue(new MeasureDataSource(RuntimeEnvironment.getApplication()).getPictureReference(Integer.parseInt(model.itemId)).getJson().contains("Window"));

        ProjectInfo folder = new ProjectInfo();
        folder.setGroupName("Home");
        // A folder named Home is passed to ValueWrapper.sendRequest with code 211; the picker is
        // then awaited until it lists a folder.
        new ValueWrapper(null).sendRequest(211, folder);
        option(detail, 2);
        final FolderSelectActivity select = Robolectric.buildActivity(FolderSelectActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        final ProjectFolderAdapter folders = (ProjectFolderAdapter) ((RecyclerView) select.findViewById(R.id.recycler_view)).getAdapter();
        waitFor(() -> folders.getItemCount() > 0);
        // The first shown folder is chosen by setting selectedPosition directly, and the picture's
        // group id must become that folder's id.
        folders.selectedPosition = 0;
        select.findViewById(R.id.select_positive_button).performClick();
        waitFor(select::isFinishing);
        assertEquals(folders.displayedFolders.get(0).getGroupId(),
                new MeasureDataSource(RuntimeEnvironment.getApplication()).getPictureReference(Integer.parseInt(model.itemId)).getGroupId());

        while (shadowOf(detail).getNextStartedActivityForResult() != null) ;
        // With the started-for-result queue emptied just above, the next one read is the share's
        // CREATE_DOCUMENT request. After its dialog row 0 the page saves twice, and the PDF named
        // by EXTRA_TITLE must be in the files directory and begin with %PDF.
        option(detail, 3);
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 0);
        StandInWebView.call("Android", "save", "data:image/jpeg;base64, " + MARKUP);
        StandInWebView.call("Android", "save", "data:image/jpeg;base64, " + MARKUP);
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent create = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File pdf = new File(dir, create.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));

        // The positive button of DELETE_FILE_DIALOG must finish the screen and leave no picture
        // references.
        option(detail, 4);
        ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DELETE_FILE_DIALOG"))
                .getDialog().findViewById(R.id.bottom_alert_pos_btn).performClick();
        waitFor(detail::isFinishing);
        assertTrue(new MeasureDataSource(RuntimeEnvironment.getApplication()).getAllPictureReferences().isEmpty());
    }

    /** A file's photo opens full screen from the file's screen, and its delete comes back there. */
    @Test
    public void fullScreenDeleteReachesCaller() throws Exception {
        // A file whose image is a.jpg is opened. Its photo options row 2 starts
        // ViewFullScreenImageActivity for a result, and its trash button finishes that activity.
        // Feeding that result back must clear the file's image name.
        photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg"));
        MeasurementInfo info = new MeasurementInfo();
        info.setName("Hall");
        info.setImageName("a.jpg");
        AllProjectModel model = new AllProjectModel();
        model.itemId = "" + new MeasureDataSource(RuntimeEnvironment.getApplication()).addMeasure(info);
        model.itemType = 3;
        model.imageAttachmentName = "a.jpg";
        MeasurementDetailActivity file = Robolectric.buildActivity(MeasurementDetailActivity.class,
                new Intent().putExtra("type", 3).putExtra("object", model)).setup().get();
        file.findViewById(R.id.image_container).performClick();
        idle();
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), 2);
        Intent full = shadowOf(file).getNextStartedActivityForResult().intent;
        ViewFullScreenImageActivity view = Robolectric.buildActivity(ViewFullScreenImageActivity.class, full).setup().get();
        view.findViewById(R.id.trash_image_id).performClick();
        assertTrue(view.isFinishing());
        shadowOf(file).receiveResult(full, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        waitFor(() -> new MeasureDataSource(RuntimeEnvironment.getApplication()).getAllMeasures().get(0).getImageName() == null);
    }

    private static PhotoMarkupUpldActivity startMarkup() {
        return Robolectric.buildActivity(PhotoMarkupUpldActivity.class, new Intent().putExtra("fileName", "Kitchen")).setup().get();
    }

    /** Uses the confirmed photo: the editor opens, the page hands back a label and a measured side. */
    private static PhotomarkupDetailActivity annotateAndSave(PhotoMarkupUpldActivity start) throws Exception {
        // The editor is built from the next started intent and must have loaded the page's
        // loadPictureReference with null first and a file URL. After the save, the detail screen
        // is built from the editor's next intent and awaited until its annotations list has items.
        Intent editorIntent = shadowOf(start).getNextStartedActivity();
        final NewCreatePictureReferenceActivity editor = Robolectric.buildActivity(NewCreatePictureReferenceActivity.class, editorIntent).setup().get();
        idle();
        assertTrue(shadowOf((android.webkit.WebView) editor.findViewById(R.id.picref_webview)).getLastLoadedUrl()
                .startsWith("javascript:loadPictureReference(null, 'file://"));
        StandInWebView.call("Android", "save", "data:image/jpeg;base64, " + MARKUP);
        waitFor(editor::isFinishing);
        final PhotomarkupDetailActivity detail = Robolectric.buildActivity(PhotomarkupDetailActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.annotations_recycler)).getAdapter().getItemCount() > 0);
        return detail;
    }

    /**
     * Writes a 64 by 48 landscape JPEG at quality 90 and returns the same file.
     */
    private static File photo(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Opens more options and clicks the given row of the latest dialog, idling after each step.
     */
    private static void option(PhotomarkupDetailActivity detail, int row) throws Exception {
        detail.findViewById(R.id.more_options).performClick();
        idle();
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view), row);
        idle();
    }

    /**
     * Reads a view's text from the first laid-out item of a RecyclerView; an empty list throws.
     */
    private static String text(Activity activity, int list, int view) {
        return ((TextView) ((RecyclerView) activity.findViewById(list)).getChildAt(0).findViewById(view)).getText().toString();
    }

    /**
     * Builds the row view fresh for position and clicks it, with position as the id too.
     */
    private static void clickRow(ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Runs five rounds of 200 ms looper time and 20 ms real sleep, one second of looper time in
     * all.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Up to 200 polls, each advancing the main looper by 100 ms and sleeping 20 ms; fails with
     * "timed out" if the condition still does not hold.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
