/*
 * Sends requests through ValueWrapper and checks their replies: each test creates a record with
 * one request code, reads it back with another, then updates or deletes it. call() sends one
 * request from a new ValueWrapper whose handler runs on the main looper, then polls with await
 * until a message with the same code arrives and returns that message's obj. newFolder and
 * newMeasure wrap the two create requests, and ProjectsFragmentTest and SharedHelperRulesTest use
 * them to seed data. The casts in the tests show each reply's type: a String or Integer id, a
 * Boolean, a List or a single record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.domain.MeasurementInfo;
import com.synefen.smartmeasure.domain.PictureReferenceInfo;
import com.synefen.smartmeasure.domain.ProjectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The numbered requests of ValueWrapper/SaveDispatcher against the app's SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class SaveDispatcherTest {
    /**
     * Unlike a plain BooleanSupplier, the condition may throw, so polls such as
     * ProjectsFragmentTest's can call call() inside it.
     */
    public interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds (replies come from the dispatcher's thread). */
    public static void await(Check done) throws Exception {
        // Checks at most 1000 times with 10 ms of real sleep between tries, which is about ten
        // seconds, and stops as soon as the check holds.
        for (int i = 0; i < 1000 && !done.ok(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asks a last time, so a timeout fails the test here and not later.
        assertTrue(done.ok());
    }

    /** Sends a request and returns the reply carrying the same code. */
    public static Object call(int code, Object data) throws Exception {
        // The Message itself is kept in reply[1] as the arrival flag, because the reply in
        // reply[0] may be null, as it is for a refused folder name.
        Object[] reply = new Object[2];
        ValueWrapper store = new ValueWrapper(null);
        store.setHandler(new Handler(Looper.getMainLooper(), m -> {
            if (m.what == code) {
                reply[0] = m.obj;
                reply[1] = m;
            }
            // Every message is consumed, but only those carrying this code are recorded.
            return true;
        }));
        store.sendRequest(code, data);
        await(() -> reply[1] != null);
        return reply[0];
    }

    public static String newFolder(String name) throws Exception {
        ProjectInfo group = new ProjectInfo();
        group.setGroupName(name);
        // The reply is the new group's id, or null when the name is refused.
        return (String) call(211, group);
    }

    public static int newMeasure(String name, String groupId) throws Exception {
        MeasurementInfo info = new MeasurementInfo();
        info.setName(name);
        info.setMeasure("1.5");
        info.setGroupId(groupId);
        // The reply is the new measurement's Integer id, and the measure value is always 1.5.
        return (Integer) call(23, info);
    }

    @Test
    public void pictureReferenceIsReadBy210AndDeletedBy222() throws Exception {
        PictureReferenceInfo ref = new PictureReferenceInfo();
        ref.setName("wall");
        ref.setJson("[]");
        // The reply to 29 is the new reference's id, which 210 and 222 then take.
        int id = (Integer) call(29, ref);

        assertEquals("wall", ((PictureReferenceInfo) call(210, id)).getName());
        assertEquals(1, ((List) call(28, null)).size());
        assertEquals(true, call(222, id));
        assertTrue(((List) call(28, null)).isEmpty());
    }

    @Test
    public void detailIsInsertedBy229UpdatedBy230DeletedBy228() throws Exception {
        MeasurementDetail detail = new MeasurementDetail();
        // A detail needs the id of the measurement it belongs to.
        detail.setMeasureId(newMeasure("room", null));
        detail.setName("wall");
        detail.setMeasure("2.0");
        // The id from 229 is turned into a String for set_id.
        detail.set_id("" + call(229, detail));

        detail.setName("door");
        assertEquals(true, call(230, detail));
        // Request 227 lists the details of one measurement id.
        List<MeasurementDetail> details = (List<MeasurementDetail>) call(227, detail.getMeasureId());
        assertEquals("door", details.get(0).getName());

        assertEquals(true, call(228, detail));
        assertTrue(((List) call(227, detail.getMeasureId())).isEmpty());
    }

    @Test
    public void groupsAreUniqueByNameAndHoldTheirItems() throws Exception {
        String groupId = newFolder("Kitchen");
        assertNotNull(groupId);
        // Surrounding spaces and a change of case still count as the same name, so the reply is
        // null.
        assertNull(newFolder(" kitchen "));
        newFolder("Attic");

        List<ProjectInfo> groups = (List<ProjectInfo>) call(214, null);
        assertEquals(2, groups.size());
        assertEquals("Kitchen", ((ProjectInfo) call(215, groupId)).getGroupName());

        newMeasure("inside", groupId);
        newMeasure("outside", null);
        AllProjectModel folder = new AllProjectModel();
        folder.projectId = groupId;
        // With a projectId set, request 220 lists only that folder's contents.
        List<AllProjectModel> inFolder = (List<AllProjectModel>) call(220, folder);
        assertEquals(1, inFolder.size());
        assertEquals("inside", inFolder.get(0).itemName);
        List<AllProjectModel> top = (List<AllProjectModel>) call(220, new AllProjectModel());
        // Without a projectId it gives the top level: the two folders, with a null itemId, and
        // then outside; inside is not listed here.
        assertEquals(3, top.size());
        assertNull(top.get(0).itemId);
        assertEquals("outside", top.get(2).itemName);

        ProjectInfo rename = new ProjectInfo();
        rename.setGroupId(groupId);
        rename.setGroupName("Attic");
        // Renaming a group to a name that another group already has is refused with false.
        assertFalse((Boolean) call(213, rename));
    }

    @Test
    public void deletingAFolderDeletesItsFilesWithTheirDetails() throws Exception {
        String groupId = newFolder("Attic");
        MeasurementDetail detail = new MeasurementDetail();
        detail.setMeasureId(newMeasure("beam", groupId));
        call(229, detail);
        AllProjectModel folder = new AllProjectModel();
        folder.projectId = groupId;

        // Request 217 takes a list of folder models; deleting Attic also removes its file and that
        // file's details.
        assertEquals(true, call(217, Collections.singletonList(folder)));
        assertTrue(((List) call(220, new AllProjectModel())).isEmpty());
        assertTrue(((List) call(227, detail.getMeasureId())).isEmpty());

        String cellar = newFolder("Cellar");
        detail.setMeasureId(newMeasure("post", cellar));
        call(229, detail);
        // Request 225 deletes a group by its id, and the details of its file go with it.
        assertEquals(true, call(225, cellar));
        assertTrue(((List) call(227, detail.getMeasureId())).isEmpty());
    }
}
