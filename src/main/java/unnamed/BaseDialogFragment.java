/*
 * Gives dialog fragments a show that commits without state checks, plus helpers for subclasses:
 * opening a single naming dialog for a new item and closing a pairing alert. showAddDialogNamed
 * builds an AllProjectModel of the given type, fills a default name from per-type counters when
 * none is given, and shows an AddItemDialog as a child fragment under a fixed tag. Its save
 * callback then starts the activity that matches the type. The fixed tag lets hasChildFragment
 * stop a second naming dialog while one is attached.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.MeasurementListActivity;
import com.synefen.smartmeasure.activities.NewCreateFloorPlanHomeActivity;
import com.synefen.smartmeasure.activities.PhotoMarkupUpldActivity;
import com.synefen.smartmeasure.domain.AllProjectModel;

public class BaseDialogFragment extends DialogFragment{

    @Override
    public void show(FragmentManager manager, String tag) {
        showFragment(manager, tag);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after the host saved its state instead of
     * throwing; an IllegalStateException from the transaction is logged and the dialog is then not
     * shown.
     */
    public void showFragment(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
            return;
        }
        catch(IllegalStateException e) {
            Log.d("BlueBaseDialogFragment", "Exception", e);
        }

    }

    /**
     * Reports false both when no child has the tag and when the child manager lookup throws, so a
     * failed check never blocks a dialog.
     */
    private boolean hasChildFragment(String name) {
        boolean found = false;

        try {
            found = (getChildFragmentManager().findFragmentByTag(name) != null);
        } catch(Exception e) {
            AppLogger.logDebug("BlueBaseDialogFragment", "error while checking for fragment");
        }

        return found;
    }

    protected final void showAddDialog(int type){
        showAddDialogNamed(type, null);
    }

    private final static String ADD_FILENAME = "ADD_FILE_NAME_DIALOG";

    /**
     * Type 3, 2 or 1 selects MeasurementListActivity, PhotoMarkupUpldActivity or
     * NewCreateFloorPlanHomeActivity in the save callback; any other type gets the name Name and
     * starts nothing.
     */
    protected final void showAddDialogNamed(int type, String name) {
        if(hasChildFragment(ADD_FILENAME))
            return;

        final AllProjectModel objectAdd = new AllProjectModel();
        objectAdd.itemType = type;
        UserSession counter = new UserSession(SMApp.getAppContext());

        // Default names join a label with the current counter; for example, type 2 with a photo
        // markup count of 4 gives the picture label, a space and 4.
        if( name == null) {
            if ((objectAdd.itemType == 3)) {
                name = getString(R.string.project_filter_measurement_label) + " " + counter.getMeasurementCount();
            } else if ((objectAdd.itemType == 2)) {
                name = getString(R.string.project_filter_picture_ref_label) + " " + counter.getPhotoMarkupCount();
            } else if ((objectAdd.itemType == 1)) {
                name = getString(R.string.project_filter_fp_label) + " " + counter.getFloorPlanCount();
            } else {
                name = "Name";
            }
        }

        objectAdd.itemName = name;

        AddItemDialog addItemDialog = AddItemDialog.newInstanceForProject(getString(R.string.add_new_file_name_label), objectAdd.itemName , objectAdd, new ProjectSaveCallback() {

            @Override
            public boolean validate(View view) {
                return true;
            }

            @Override
            public boolean save(View addView, Activity activity, AllProjectModel newItem) {
                // Returns false when the activity or the text field is missing, or when starting
                // the activity failed; that error is logged.
                if (activity == null) return false;
                EditText editText = (EditText) addView.findViewById(R.id.edit_group_name_id);
                if (editText == null) return false;
                try {
                    // The typed text replaces the suggested name before the type branch, so types
                    // 2 and 1 pass what the user entered.
                    objectAdd.itemName = editText.getText().toString();
                    if (objectAdd.itemType == 3) {

                        Intent intent = new Intent(getActivity(), MeasurementListActivity.class);
                        objectAdd.itemType = 3;
                        // A null or non-numeric itemId makes parseInt throw, which the catch logs
                        // and turns into false.
                        intent.putExtra("_id", Integer.parseInt(objectAdd.itemId));
                        intent.putExtra("type", 3);
                        intent.putExtra("object", objectAdd);
                        startActivity(intent);
                    } else if (objectAdd.itemType == 2) {

                        Intent intent = new Intent(getActivity(), PhotoMarkupUpldActivity.class);
                        intent.putExtra("fileName", objectAdd.itemName);
                        startActivity(intent);
                    } else if (objectAdd.itemType == 1) {

                        Intent intent = new Intent(getActivity(), NewCreateFloorPlanHomeActivity.class);
                        intent.putExtra("cf_edit", false);
                        intent.putExtra("fileName", objectAdd.itemName);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    AppLogger.logError("BlueBaseDialog", "Error", e);
                    return false;
                }
                return true;
            }

        }, MeasurementUtil.toTitleCase(getString(R.string.new_plan_add_label).toLowerCase()), getString(R.string.cancel));

        // Showing in the child manager under ADD_FILENAME is what hasChildFragment checks on the
        // next call.
        try {
            addItemDialog.show(getChildFragmentManager(), ADD_FILENAME);
        }
        catch(Exception ex){
            AppLogger.logDebug("BlueBaseFragment", "Exception while getting file name", ex);
        }
    }

    protected final void dismissPairingDialog() {
        try {
            // Looks up the pairing alert in the parent manager; a fragment of another class under
            // that tag throws on the cast, which is logged.
            if(getFragmentManager() != null) {
                Fragment dialog = getFragmentManager().findFragmentByTag("PairingToolDialog");

                if (dialog != null) {
                    BottomAlertDialogFragment alertDialog = (BottomAlertDialogFragment) dialog;
                    // Dismissing with state loss allowed also works after the host has saved its
                    // state.
                    alertDialog.dismissAllowingStateLoss();
                }
            }
        } catch(Exception e) {
            AppLogger.logError("BlueBaseFragment", "error while closing pairing alert dialog", e);
        }
    }

}
