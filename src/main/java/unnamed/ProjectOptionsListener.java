/*
 * Handles a pick in the Move, Delete or Rename menu that
 * ProjectsFragment.launchFolderOptionsDialog builds for the folder it shows. The picked position
 * indexes the same options list the dialog's adapter displays. Its listId is mapped to 0, 1 or 2,
 * and each case then works directly on the fragment's public views, adapter and project. Rename
 * opens a dialog for the fragment's project. Delete and Move show the selection panel and switch
 * the adapter into a selection mode. Cancel does nothing.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.util.List;

public final class ProjectOptionsListener implements ListDialogListener {
    final ProjectsFragment fragment;
    /**
     * Must be the very list handed to the dialog's adapter, so that a clicked position resolves to
     * the entry the user saw.
     */
    final List options;

    public  ProjectOptionsListener(final ProjectsFragment fragment, final List options) {
        this.fragment = fragment;
        this.options = options;
    }

    @Override
    public final void onItemSelected(final int position, final AllProjectModel model) {
        // The model argument is not read here; Rename acts on fragment.project instead.
        final ListDialogFragmentModel listDialogFragmentModel = (ListDialogFragmentModel) this.options.get(position);
        if (listDialogFragmentModel == null) {
            return;
        }
        int optionIndex = -1;
        // Each hash case is confirmed with equals, so only the exact ids MOVE, DELETE and RENAME
        // give 0, 1 and 2. Any other id leaves -1, falls to default and changes nothing.
        switch (listDialogFragmentModel.listId.hashCode()) {
            case 2372561:
                int index = 0;
                if (listDialogFragmentModel.listId.equals("MOVE")) {
                    optionIndex = index;
                    break;
                }
                break;
            case 2012838315:
                index = 1;
                if (listDialogFragmentModel.listId.equals("DELETE")) {
                    optionIndex = index;
                    break;
                }
                break;
            case -1881265346:
                index = 2;
                if (listDialogFragmentModel.listId.equals("RENAME")) {
                    optionIndex = index;
                    break;
                }
                break;
        }
        switch (optionIndex) {
            default: {
                break;
            }
            case 2: {
                // The project label is used because the target is the folder currently shown, not
                // an item in its list.
                this.fragment.showRenameDialog(this.fragment.project, this.fragment.getString(R.string.rename_project_label));
                return;
            }
            case 1: {
                AppLogger.logDebug("{BlueProjectsFragment}", "Options delete");
                // Delete selection is offered only when the list has items. Mode 2 is the same
                // value the fragment's own DELETE entry sets.
                if (this.fragment.adapter.getItemCount() > 0) {
                    this.fragment.selectButtonPanel.setVisibility(View.VISIBLE);
                    this.fragment.selectPositiveButton.setVisibility(View.VISIBLE);
                    this.fragment.selectPositiveButton.setText((CharSequence) this.fragment.getString(R.string.edit_delete_label));
                    this.fragment.selectCancelButton.setVisibility(View.VISIBLE);
                    this.fragment.adapter.setSelectionMode(2);
                }
                break;
            }
            case 0: {
                // Move needs hasItemIds to be true, otherwise nothing changes. Mode 3 is the same
                // value the fragment's own MOVE entry sets.
                if (this.fragment.adapter.hasItemIds()) {
                    this.fragment.selectButtonPanel.setVisibility(View.VISIBLE);
                    this.fragment.selectPositiveButton.setVisibility(View.VISIBLE);
                    this.fragment.selectCancelButton.setVisibility(View.VISIBLE);
                    this.fragment.selectPositiveButton.setText((CharSequence) this.fragment.getString(R.string.move_option_label));
                    this.fragment.adapter.setSelectionMode(3);
                    return;
                }
                break;
            }
        }
    }

    @Override
    public final void onCancel() {
    }
}
