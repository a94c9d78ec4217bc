/*
 * Callbacks from the save dialog's list and Save button; onSave returning true closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public interface ProjectSelectionListener {
    boolean onItemSelected(View view, int index);
    boolean onSave(View view, Activity activity, int spinnerIndex);
}
