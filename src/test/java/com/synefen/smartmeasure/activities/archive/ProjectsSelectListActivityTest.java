/*
 * Creates two folders through SaveDispatcherTest.newFolder, opens ProjectsSelectListActivity and
 * waits until its list shows both. The test taps the row holding "Garage", confirms with the edit
 * button, and checks that the activity ends with RESULT_OK and a ProjectInfo for that folder in
 * the ARG_RETURN extra.
 */
package com.synefen.smartmeasure.activities.archive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.ProjectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.SaveDispatcherTest;

/** The picker lists the folders and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsSelectListActivityTest {
    @Test
    public void returnsTheChosenProject() throws Exception {
        SaveDispatcherTest.newFolder("Attic");
        SaveDispatcherTest.newFolder("Garage");
        Activity activity = Robolectric.buildActivity(ProjectsSelectListActivity.class, new Intent()).setup().get();
        ListView list = activity.findViewById(R.id.project_list_id);
        SaveDispatcherTest.await(() -> list.getCount() == 2);

        // The order of the two rows is not assumed; list items compare as plain strings, and if
        // row 0 is not "Garage" it must be row 1.
        int garage = "Garage".equals(list.getItemAtPosition(0)) ? 0 : 1;
        // A null view is enough for performItemClick; position and id are passed as the same
        // value.
        list.performItemClick(null, garage, garage);
        activity.findViewById(R.id.edit_btn_id).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Garage", ((ProjectInfo) shadowOf(activity).getResultIntent().getSerializableExtra("ARG_RETURN")).getGroupName());
    }
}
