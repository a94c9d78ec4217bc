/*
 * Shows an undimmed save dialog with a name field, a single-choice list and Save/Cancel buttons.
 * newInstance stores the caller's adapter, group list and ProjectSelectionListener. onCreateDialog
 * wires these up so a list tap calls onItemSelected and Save calls onSave, and the dialog closes
 * only when onSave returns true. The group spinner and the new-project field are filled but
 * hidden, so the spinner index handed to onSave is -1. Cancel closes the dialog without any
 * callback.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.utils.customviews.FloatLabelLayout;

import java.util.List;

/**
 * SaveProjectDialogFragment is a widget for displaying a save dialog.
 */

public final class SaveProjectDialogFragment extends DialogFragment {

    /**
     * Also gates the list click listener and the Save action; while it is null, neither one does
     * anything.
     */
    private ProjectSelectionListener saveCallback = null;
    private SingleChoiceAdapter adapter = null;
    /**
     * Raw list used as spinner data; it is read only when non-empty.
     */
    private List groups = null;
    private String title = null;
    /**
     * These view references are assigned in onCreateDialog and are null before it runs.
     */
    private FloatLabelLayout projectNameLayout, nameLayout;
    private EditText nameInput, groupInput;
    private Spinner groupSpinner;
    private String positiveText = null;
    private String negativeText= null;

    /**
     * Keeps references to what it is given rather than copies; unlike the two-button dialog, this
     * one stays cancelable.
     */
    public static SaveProjectDialogFragment newInstance(String title, SingleChoiceAdapter adapter, List<String> groups, ProjectSelectionListener callback, String positiveText, String negativeText) {

        SaveProjectDialogFragment saveDialogFragment = new SaveProjectDialogFragment();

        saveDialogFragment.saveCallback = callback;
        saveDialogFragment.adapter = adapter;
        saveDialogFragment.title = title;
        saveDialogFragment.positiveText = positiveText;
        saveDialogFragment.negativeText = negativeText;
        saveDialogFragment.setCancelable(true);
        saveDialogFragment.groups = groups;

        return saveDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (e.g. on rotation) without its callback and lists: it closes, and
        // Save asks again.
        if (saveCallback == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Removes the background dim each time the fragment starts.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0f;
        window.setAttributes(params);

    }

    /**
     * Does nothing before onCreateDialog has set projectNameLayout; any failure is swallowed.
     */
    public void showDuplicateError() {

        try {
            if (null != projectNameLayout) {
                projectNameLayout.setErrorWithUnderline(getString(R.string.duplicate_project_error));
            }
        } catch (Exception e) {
            // do nothing
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_floorplan_save_layout, null);
        alertDialogBuilder.setView(view);

        final TextView textView = (TextView) view.findViewById(R.id.title);
          if (title != null && !title.isEmpty()) {
            textView.setText(title);
        }

        projectNameLayout = (FloatLabelLayout) view.findViewById(R.id.edit_group_value_layout);
        projectNameLayout.setHint("New Project Name");
        nameLayout = (FloatLabelLayout) view.findViewById(R.id.edit_name_value_layout);
        nameLayout.setHint(getString(R.string.edit_add_name));
        projectNameLayout.setVisibility(View.GONE);
        groupInput = (EditText) view.findViewById(R.id.edit_group_value_id);
        nameInput  = (EditText) view.findViewById(R.id.edit_name_value_id);
        groupSpinner = (Spinner) view.findViewById(R.id.edit_group_spinner);

        // With no groups the spinner gets no adapter; it is hidden just below in either case.
        if (null!=groups && !groups.isEmpty()) {
            //Creating the ArrayAdapter instance having the group list
            ArrayAdapter aa = new ArrayAdapter(getActivity(),R.layout.spinner_simple_layout,groups);

            //Setting the ArrayAdapter data on the Spinner
            groupSpinner.setAdapter(aa);
        }

            projectNameLayout.setVisibility(View.GONE);
            final View groupContainer  = view.findViewById(R.id.edit_group_spinner_container);
            // Hiding the spinner here is what makes Save pass -1 as the index.
            groupContainer.setVisibility(View.GONE);
        groupSpinner.setVisibility(View.GONE);

        nameLayout.setVisibility(View.VISIBLE);

        if (null != adapter) {
            final ListView listView = (ListView) view.findViewById(R.id.messageList);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(adapter);

            // Preselects row 0 when there is at least one row; no onItemSelected call is made for
            // this preselection.
            if (!adapter.isEmpty()) {
                listView.setItemChecked(0, true);
                listView.setSelection(0);
            }

            if (null != saveCallback) {

                // Passes the dialog's root view so the callback can find the inputs by id;
                // callback exceptions are ignored.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                        try {
                            saveCallback.onItemSelected(view, position);
                        } catch (Exception ex) {
                            // do nothing
                        }
                    }
                });
            }
        }

        final Button negativeButton = (Button) view.findViewById(R.id.cancelButton);
        final Button positiveButton = (Button) view.findViewById(R.id.positiveButton);

        positiveButton.setText(positiveText != null && !positiveText.isEmpty() ? positiveText: getString(R.string.ok_dialog_button));
        // The button turns red only for the delete label.
        if (positiveButton.getText().equals(getString(R.string.edit_delete_dialog_button))) {
            positiveButton.setTextColor(Color.parseColor("#CD3229"));
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (null != saveCallback && getActivity() != null) {

                        // -1 means no group was chosen; the value changes only while the spinner
                        // is visible.
                        int index = -1;
                        if (groupSpinner.getVisibility() == View.VISIBLE) {
                            index = groupSpinner.getSelectedItemPosition();
                        }
                        // A false result keeps the dialog open; an exception is logged and also
                        // leaves it open.
                        if (saveCallback.onSave(view, getActivity(), index)) {
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logError("SAVEDIALOG", "Exception in save dialog click", e);
                }
            }
        });

        if (null != negativeText && !negativeText.trim().isEmpty()) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);

            // Cancel only closes the dialog; no callback runs.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // Tapping outside closes the dialog like Cancel, also without a callback.
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

}
