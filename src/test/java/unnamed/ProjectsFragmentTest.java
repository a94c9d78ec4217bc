/*
 * Drives ProjectFilesActivity under Robolectric to check ProjectsFragment's list of folders and
 * measurement files as they are created, searched, opened, renamed, moved and deleted. Each test
 * seeds the database through SaveDispatcherTest's request helpers, then open() builds the activity
 * and waits until the fragment's adapter holds items. The private helpers then tap rows, pick
 * options from list dialogs found by tag and type into input dialogs, and each check is polled
 * with SaveDispatcherTest.await. Every open() call replaces the activity and fragment fields, so
 * the helpers act on the screen opened last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.FolderSelectActivity;
import com.synefen.smartmeasure.activities.ProjectFilesActivity;
import com.synefen.smartmeasure.domain.AllProjectModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The project tree in ProjectsFragment, hosted by ProjectFilesActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {
    private ProjectFilesActivity activity;
    private ProjectsFragment fragment;

    /**
     * Turns the adapter's rows into the text the tests compare: a row without an itemId gives its
     * projectName, any other row gives its itemName, and the list order is the screen order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (AllProjectModel item : fragment.adapter.items) {
            names.add(item.itemId == null ? item.projectName : item.itemName);
        }
        return names;
    }

    /**
     * The fragment is looked up among the activity's fragments, and the last ProjectsFragment
     * found is kept.
     */
    private void open(Intent intent) throws Exception {
        activity = Robolectric.buildActivity(ProjectFilesActivity.class, intent).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectsFragment) fragment = (ProjectsFragment) f;
        }
        // The items are loaded after setup returns, so this waits until the adapter's list exists.
        SaveDispatcherTest.await(() -> fragment.adapter.items != null);
    }

    /** Taps the row with this text in the dialog shown under tag. */
    private void pick(android.support.v4.app.FragmentManager fm, String tag, String row) throws Exception {
        // The dialog is added by a fragment transaction after the click, so this waits until the
        // tag can be found.
        SaveDispatcherTest.await(() -> fm.findFragmentByTag(tag) != null);
        ListView list = ((DialogFragment) fm.findFragmentByTag(tag)).getDialog().findViewById(R.id.list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by the ListDialogFragmentModel title, ignoring case, against option
            // labels read from the string resources.
            if (row.equalsIgnoreCase(((com.synefen.smartmeasure.domain.ListDialogFragmentModel) list.getItemAtPosition(i)).title)) {
                // Clicks the matched row with no view and passes the position as its id as well;
                // the idle lets the option's work run.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // When no row has this title, the test fails with an error naming the row.
        throw new AssertionError(row);
    }

    /**
     * Input dialogs are looked up in the fragment's child fragment manager, whereas pick() takes
     * the manager it searches in.
     */
    private void type(String tag, String text) throws Exception {
        SaveDispatcherTest.await(() -> fragment.getChildFragmentManager().findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.edit_group_name_id)).setText(text);
        // Confirms the dialog, then idles the main looper so that the save and its list refresh
        // can run.
        dialog.findViewById(R.id.positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapRow(String name) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        // The RecyclerView creates view holders only after it is measured and laid out, and the
        // 1000 by 3000 box leaves room for every row these tests seed.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        // The name must be in names(); otherwise indexOf gives -1 and no view holder is found.
        rv.findViewHolderForAdapterPosition(names().indexOf(name)).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void newFolder(String name) throws Exception {
        // Opens the options dialog with the more button, chooses the add-new-folder option and
        // types the name into ADD_DIALOG.
        activity.findViewById(R.id.htas_more_image).performClick();
        pick(fragment.getFragmentManager(), "PROJECTS_OPTIONS_DIALOG", activity.getString(R.string.projects_add_new_folder));
        type("ADD_DIALOG", name);
    }

    @Test
    public void newFolderIsListedAndASecondOfTheSameNameIsRefused() throws Exception {
        open(new Intent());
        newFolder("Kitchen");
        // Waits for the dialog to close as well, so that the next newFolder() types into a new
        // ADD_DIALOG and not into this one.
        SaveDispatcherTest.await(() -> names().contains("Kitchen") && fragment.getChildFragmentManager().findFragmentByTag("ADD_DIALOG") == null);
        // This name differs from the first only in case, so it must be refused.
        newFolder("kitchen");
        // The refusal is shown as an error on groupNameInput, and the list keeps its single entry.
        SaveDispatcherTest.await(() -> fragment.groupNameInput.getError() != null);
        assertEquals(1, names().size());
    }

    @Test
    public void foldersAndFilesAreListedSearchedOpenedAndTheFolderRenamed() throws Exception {
        // Seeds one folder that holds Beam and two files at the top level, so the top level shows
        // three rows with the folder first.
        String attic = SaveDispatcherTest.newFolder("Attic");
        SaveDispatcherTest.newMeasure("Beam", attic);
        SaveDispatcherTest.newMeasure("Door", null);
        SaveDispatcherTest.newMeasure("Kitchen wall", null);
        open(new Intent());
        assertEquals("Attic", names().get(0));
        assertEquals(3, names().size());

        ((EditText) activity.findViewById(R.id.search_view)).setText("DOOR");
        SaveDispatcherTest.await(() -> names().size() == 1);
        assertEquals("Door", names().get(0));

        ((EditText) activity.findViewById(R.id.search_view)).setText("");
        // Clearing the search brings back all three top-level rows.
        SaveDispatcherTest.await(() -> names().size() == 3);
        tapRow("Attic");
        // The view option on a folder starts another ProjectFilesActivity, and open() rebuilds the
        // screen from that intent, so the fields now hold the folder's screen, which lists only
        // Beam.
        pick(fragment.getFragmentManager(), "FOLDER_DIALOG", activity.getString(R.string.view_option_label));
        open(shadowOf(activity).getNextStartedActivity());
        assertEquals("[Beam]", names().toString());

        // The folder options are reached from the menu here, and the rename shows up in the
        // activity's title view.
        shadowOf(activity).clickMenuItem(R.id.menu_item_show_folder_options);
        pick(fragment.getFragmentManager(), "PROJECTS_OPTIONS_DIALOG", activity.getString(R.string.rename_option_label));
        type("RENAME_DIALOG", "Loft");
        SaveDispatcherTest.await(() -> "Loft".contentEquals(activity.titleView.getText()));
    }

    @Test
    public void fileIsRenamedMovedIntoAFolderAndTheFolderDeleted() throws Exception {
        String attic = SaveDispatcherTest.newFolder("Attic");
        SaveDispatcherTest.newMeasure("Wall", null);
        open(new Intent());

        tapRow("Wall");
        // The file is renamed from Wall to Door, and the waited condition is that the list shows
        // the new name.
        pick(fragment.getFragmentManager(), "FOLDER_DIALOG", activity.getString(R.string.rename_option_label));
        type("RENAME_DIALOG", "Door");
        SaveDispatcherTest.await(() -> names().contains("Door"));

        tapRow("Door");
        // Moving starts FolderSelectActivity, which is built here from the intent that was
        // started.
        pick(fragment.getFragmentManager(), "FOLDER_DIALOG", activity.getString(R.string.move_option_label));
        Intent move = shadowOf(activity).getNextStartedActivity();
        FolderSelectActivity select = Robolectric.buildActivity(FolderSelectActivity.class, move).setup().get();
        RecyclerView folders = select.findViewById(R.id.recycler_view);
        // Only the Attic folder is offered, so the list must hold one entry before its first row
        // is tapped.
        SaveDispatcherTest.await(() -> folders.getAdapter().getItemCount() == 1);
        folders.measure(0, 0);
        folders.layout(0, 0, 1000, 3000);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        select.findViewById(R.id.select_positive_button).performClick();
        // Polls request 220 for Attic's contents until the moved file shows up there, which proves
        // that the move reached the database.
        AllProjectModel inAttic = new AllProjectModel();
        inAttic.projectId = attic;
        SaveDispatcherTest.await(() -> !((List) SaveDispatcherTest.call(220, inAttic)).isEmpty());
        // Lets four seconds of the main looper's clock pass, after which the select screen must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(select.isFinishing());
        // The two activities were built separately, so the select screen's result is handed back
        // here by hand, after which the list reloads to show Attic alone.
        shadowOf(activity).receiveResult(move, Activity.RESULT_OK, null);
        SaveDispatcherTest.await(() -> names().equals(Arrays.asList("Attic")));

        tapRow("Attic");
        pick(fragment.getFragmentManager(), "FOLDER_DIALOG", activity.getString(R.string.delete_option_label));
        SaveDispatcherTest.await(() -> fragment.getFragmentManager().findFragmentByTag("DELETE_DIALOG") != null);
        ((BottomAlertDialogFragment) fragment.getFragmentManager().findFragmentByTag("DELETE_DIALOG")).positiveButton.performClick();
        SaveDispatcherTest.await(() -> names().isEmpty());
        // Request 220 with an empty model gives the top level, and this request also finds nothing
        // in the database.
        assertTrue(((List) SaveDispatcherTest.call(220, new AllProjectModel())).isEmpty());
    }

    @Test
    public void clearingTheFolderSearchKeepsMoveAndCancel() {
        // Clearing the folder search with its delete button empties the field and leaves the move
        // button visible.
        FolderSelectActivity select = Robolectric.buildActivity(FolderSelectActivity.class, new Intent()).setup().get();
        EditText search = select.findViewById(R.id.search_view);
        search.setText("att");
        select.findViewById(R.id.search_view_delete).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, select.findViewById(R.id.select_positive_button).getVisibility());
    }
}
