/*
 * Acts on a choice from the more-options menu of FloorPlanDetailTabFragment. The entry at the
 * tapped position in the shared options list decides whether to open the plan editor, the
 * fragment's delete or rename dialog, the activity's share dialog, or the folder picker. The list
 * must be the same one given to the dialog's adapter, because positions are resolved against it.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.FolderSelectActivity;
import com.synefen.smartmeasure.activities.NewCreateFloorPlanHomeActivity;
import com.synefen.smartmeasure.activities.RoomplanDetailActivity;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.util.ArrayList;
import java.util.List;

final class FolderOptionClickListener implements ListDialogListener {
    final FloorPlanDetailTabFragment fragment;
    final List options;

    FolderOptionClickListener(FloorPlanDetailTabFragment fragment, List options) {
        this.fragment = fragment;
        this.options = options;
    }



    @Override
    public final void onItemSelected(int position, AllProjectModel projectModel) {
        // Each entry must be a ListDialogFragmentModel; a null entry ends the call without action.
        ListDialogFragmentModel selection = (ListDialogFragmentModel) options.get(position);
        if (selection == null) {
            return;
        }
        switch (selection.listId) {
            case "EDIT": {
                Intent updateIntent = new Intent(fragment.getActivity().getApplicationContext(), NewCreateFloorPlanHomeActivity.class);
                // itemId must be numeric, because parseInt throws on anything else.
                updateIntent.putExtra("cf_id", Integer.parseInt(projectModel.itemId));
                updateIntent.putExtra("cf_edit", true);
                fragment.startActivity(updateIntent);
                break;
            }
            case "DELETE": {
                AppLogger.logDebug("BlueBaseActivity", "Options delete");
                fragment.showDeleteDialog(projectModel);
                break;
            }
            case "RENAME": {
                // The rename dialog is seeded with the new-file-name label text rather than the
                // item's current name.
                fragment.showRenameDialog(projectModel, fragment.getString(R.string.new_file_name_label));
                break;
            }
            case "SHARE": {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "Room Plan Details");
                // An analytics event is logged before the share dialog opens; the host activity
                // must be a RoomplanDetailActivity for the cast that follows.
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Roomplan_share", bundle);
                ((RoomplanDetailActivity) fragment.getActivity()).showShareDialog(projectModel);
                break;
            }
            case "MOVE": {
                fragment.getFragmentManager();
                ArrayList<AllProjectModel> items = new ArrayList<AllProjectModel>();
                // The folder picker receives a one-item list in the "object" extra. Because it is
                // started from the fragment with request code 268, the result is delivered to that
                // fragment.
                items.add(projectModel);
                Intent intent = new Intent(fragment.getActivity().getApplicationContext(), FolderSelectActivity.class);
                intent.putExtra("object", items);
                intent.putExtra("check_if_selected",false);
                fragment.startActivityForResult(intent,268);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onCancel() {

    }
}
