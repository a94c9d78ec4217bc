/*
 * Builds an alert dialog for entering a two-part measurement: a primary and a secondary value,
 * treated as feet and inches when the user's unit is not metric. Callers or subclasses fill the
 * protected fields before the dialog is shown. onCreateDialog inflates the shared measurement
 * layout and keeps the views in fields. It runs normalizeInches, seeds the edits from primaryValue
 * and secondaryValue, and tints the Bluetooth controls from bluetoothEnabled. The positive button,
 * or Done/Enter in either edit, will not close the dialog while both edits are empty.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.customviews.FloatLabelLayout;

public class BaseMeasurementDialog extends DialogFragment {

    /**
     * Created in onCreateDialog; normalizeInches reads the measurement unit from it, so it must be
     * assigned before that call.
     */
    protected UserSession settings;

    protected MeasurementListener listener = null;
    protected String title = null;
    protected String primaryHint = null;
    protected String secondaryHint = null;
    protected String positiveLabel = null;
    protected String negativeLabel = null;

    /**
     * Initial texts for the two edits, set before the dialog is built; normalizeInches may rewrite
     * both.
     */
    protected String primaryValue = null;
    protected String secondaryValue = null;

    protected EditText primaryValueEdit;
    protected EditText secondaryValueEdit;
    protected FloatLabelLayout primaryLayout;
    protected FloatLabelLayout secondaryLayout;

    protected LinearLayout bleSwitchContainer;
    protected LinearLayout bluetoothButtonContainer;
    protected ImageButton bluetoothButton;
    protected TextView manualText;
    protected View bleStatusHeader;
    /**
     * Read when the dialog is built and updated by setBluetoothState; it picks the button colour,
     * the header colour and the status text.
     */
    protected boolean bluetoothEnabled = false;
    /**
     * When true, the Bluetooth switch container is hidden each time the dialog is built.
     */
    protected boolean bleSwitchHidden = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        // Assigned before normalizeInches further down, which depends on it; moving this below
        // that call would make normalizing throw and be skipped.
        settings = new UserSession(SMApp.getAppContext());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayoutView = inflater.inflate(R.layout.dialog_measurement_layout, null);
        builder.setView(dialogLayoutView);

        bleSwitchContainer = (LinearLayout) dialogLayoutView.findViewById(R.id.ble_switch_container);
        bluetoothButtonContainer = (LinearLayout) dialogLayoutView.findViewById(R.id.bluetooth_button_container);
        bluetoothButton = (ImageButton) dialogLayoutView.findViewById(R.id.bluetooth_button);

        if (bleSwitchHidden) {
            bleSwitchContainer.setVisibility(View.GONE);
        } else {
            bleSwitchContainer.setVisibility(View.VISIBLE);
        }

        /**
         * HEADER_TEXT
         */
        TextView headerText = (TextView) dialogLayoutView.findViewById(R.id.title);
        // A null or empty title keeps whatever text the layout already shows.
        if (title != null && !title.isEmpty()) {
            headerText.setText(title);
        }

        manualText = (TextView) dialogLayoutView.findViewById(R.id.manual_tv);

        primaryValueEdit = (EditText) dialogLayoutView.findViewById(R.id.edit_primary_value_id);
        // Runs before the edits are filled so the user sees the carried pair; e.g. primaryValue
        // "5" and secondaryValue "14" become "6" and "2".
        normalizeInches();

        // A null value leaves the edit with the layout's own text.
        if (primaryValue != null) {
            primaryValueEdit.setText(primaryValue);
        }
        primaryLayout = (FloatLabelLayout) dialogLayoutView.findViewById(R.id.edit_primary_value_layout);
        if (primaryHint != null && !primaryHint.isEmpty()) {
            primaryLayout.setHint(primaryHint);
        }

        secondaryValueEdit = (EditText) dialogLayoutView.findViewById(R.id.edit_secondary_value_id);
        if (secondaryValue != null) {
            secondaryValueEdit.setText(secondaryValue);
        }
        secondaryLayout = (FloatLabelLayout) dialogLayoutView.findViewById(R.id.edit_secondary_value_layout);
        if (secondaryHint != null && !secondaryHint.isEmpty()) {
            secondaryLayout.setHint(secondaryHint);
        }

        bleStatusHeader = dialogLayoutView.findViewById(R.id.ble_status_header);

        // Enabled uses a fixed parsed colour, disabled the inactive grey resource;
        // setBluetoothState repeats this same mapping.
        if (bluetoothEnabled) {
            bluetoothButton.setBackgroundColor(Color.parseColor("#0099cc"));
        } else {
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.sm_inactive_gray));
        }

        bleStatusHeader.setBackgroundResource(bluetoothEnabled ? R.color.sm_bluetooth_blue : R.color.sm_stanley_yellow);

        if (bluetoothEnabled) {
            manualText.setText(getString(R.string.ldm_ready_label));
        } else {
            manualText.setText(R.string.ldm_not_paired_label);
        }

        Button negativeButton = (Button) dialogLayoutView.findViewById(R.id.cancelButton);
        final Button positiveButton = (Button) dialogLayoutView.findViewById(R.id.positiveButton);

        // A null or empty positiveLabel falls back to the localized OK string.
        String positiveLabelDefault = getString(R.string.ok_dialog_button);;
        positiveButton.setText(((positiveLabel == null || positiveLabel.isEmpty()) ? positiveLabelDefault : positiveLabel));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // With no listener or no attached activity the emptiness check is skipped and
                    // the dialog simply dismisses.
                    if (listener != null && getActivity() != null) {

                        String primaryMeasurementText = primaryValueEdit.getText().toString();
                        String secondaryMeasurementText = secondaryValueEdit.getText().toString();

                        // Closing is blocked only when both texts are empty; one filled field is
                        // enough to continue.
                        if ((primaryMeasurementText == null || primaryMeasurementText.isEmpty())
                                && (secondaryMeasurementText == null || secondaryMeasurementText.isEmpty())) {
                            if (primaryMeasurementText == null || primaryMeasurementText.isEmpty()) {
                                primaryLayout.setErrorWithUnderline(" ");
                            }
                            if (secondaryMeasurementText == null || secondaryMeasurementText.isEmpty()) {
                                primaryLayout.setErrorWithUnderline(" ");
                            }
                            return;
                        }

                        getActivity();
                    }
                    dismiss();
                } catch (Exception e) {

                }
            }
        });

        // The cancel button is shown and wired only for a non-blank label; otherwise it keeps the
        // visibility set in the layout.
        if (negativeLabel != null && !negativeLabel.trim().isEmpty()) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeLabel);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (listener != null && getActivity() != null) {
                            getActivity();
                        }
                    } catch (Exception e) {

                    }
                    dismiss();
                }
            });
        }

        // Done, the IME_NULL action or a hardware Enter in either edit runs the same path as
        // tapping the positive button, and the event is consumed.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    positiveButton.callOnClick();
                    return true;
                }
                return false;
            }
        };

        primaryValueEdit.setOnEditorActionListener(editorActionListener);
        secondaryValueEdit.setOnEditorActionListener(editorActionListener);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        return dialog;
    }

    /**
     * Always stores the flag so a later onCreateDialog uses it; a null bluetoothButton means the
     * views do not exist yet, so only the field changes.
     */
    public void setBluetoothState(boolean b) {
        bluetoothEnabled = b;

        if (bluetoothButton == null) {
            return; // View hasn't been created yet
        }

        if (bluetoothEnabled) {
            bluetoothButton.setBackgroundColor(Color.parseColor("#0099cc"));
        } else {
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.sm_inactive_gray));
        }

        if (bluetoothEnabled) {
            manualText.setText(getString(R.string.ldm_ready_label));
        } else {
            manualText.setText(getString(R.string.ldm_not_paired_label));
        }

        bleStatusHeader.setBackgroundResource(bluetoothEnabled ? R.color.sm_bluetooth_blue : R.color.sm_stanley_yellow);
    }

    /**
     * For non-metric units, carries whole feet out of the inch value: feet 5 and inches 27 give 87
     * total inches, then 7 ft 3 in. Null strings count as 0, so null feet with 13 inches becomes
     * "1" and "1". Blank or decimal text makes parseLong throw, and a null unit throws on equals;
     * either way the exception is caught and both values stay as they were.
     */
    protected final void normalizeInches() {
        try {
            boolean isMetric = settings.getMeasurementUnit().equals(Constants.measureUnit);
            if (isMetric) {
                return;
            }

            long feet = Long.parseLong(primaryValue == null ? "0" : primaryValue);
            long inches = Long.parseLong(secondaryValue == null ? "0" : secondaryValue);

            // Inch values under 12, including negatives, leave both strings untouched, so an
            // already valid pair keeps its original formatting.
            if (inches >= 12) {
                long totalInches = (feet * 12) + inches;
                feet = totalInches / 12;
                inches = totalInches % 12;
                primaryValue = Long.toString(feet);
                secondaryValue = Long.toString(inches);
            }
        } catch (Exception e) {
            //ignored
        }
    }

}
