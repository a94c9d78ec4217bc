/*
 * Acts as the UI answer to a web page's JavaScript prompt. The entered length is packed into JSON
 * and returned through the JsPromptResult, and the cancel button confirms with null instead.
 * onCreateDialog builds its own layout without calling the base version. It shows a single decimal
 * field for the metric unit, or feet, inches and an inch-fraction spinner for other units, and
 * pre-fills from a title-based default when no value was given. Bluetooth state sets the header
 * colour and status text, and the Bluetooth button asks the listener to rescan.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.utils.Constants;
import com.synefen.smartmeasure.utils.customviews.FloatLabelLayout;

import org.json.JSONException;
import org.json.JSONObject;

public final class MeasurementPromptDialog extends BaseMeasurementDialog {

    /**
     * Kept in a field so editorActionListener, created with the instance, can click it; it stays
     * null until onCreateDialog runs.
     */
    private Button positiveButton;

    /**
     * Both button handlers call confirm on this, so it has to be set before the dialog is shown.
     */
    public JsPromptResult promptResult;
    /**
     * Reset to false whenever the dialog is built, and set to true on onStop and on either
     * button's dismiss.
     */
    public boolean dismissedByUser = false;

    private FloatLabelLayout metricLayout;
    private EditText metricEdit;

    private FloatLabelLayout inchFractionLayout;
    /**
     * Assigned only in the non-metric branch of onCreateDialog; the positive handler reads it only
     * in the feet/inches path.
     */
    Spinner inchFractionSpinner;
    /**
     * Text of the spinner entry to preselect; newInstance maps null to "0".
     */
    private String defaultInchFraction;

    /**
     * Writes the inherited fields directly on the new fragment, not through an arguments bundle.
     * setCancelable(false) stops the back key and outside taps from dismissing it, so only the
     * buttons close the prompt.
     */
    public static MeasurementPromptDialog newInstance(String title, String primaryHint, String secondaryHint, String primaryValue, String secondaryValue, String defaultInchFraction, MeasurementListener listener, JsPromptResult result, String positiveButtonLabel, String negativeButtonLabel) {
        MeasurementPromptDialog frag = new MeasurementPromptDialog();
        frag.listener = listener;
        frag.title = title;
        frag.positiveLabel = positiveButtonLabel;
        frag.negativeLabel = negativeButtonLabel;
        frag.primaryHint = primaryHint;
        frag.secondaryHint = secondaryHint;
        frag.setCancelable(false);
        frag.primaryValue = primaryValue;
        frag.secondaryValue = secondaryValue;
        frag.promptResult = result;
        frag.defaultInchFraction = (defaultInchFraction == null) ? "0" : defaultInchFraction;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        // Any stop of the fragment counts as a user dismissal, including the app moving to the
        // background.
        dismissedByUser = true;
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayoutView = inflater.inflate(R.layout.dialog_measurement_layout, null);
        builder.setView(dialogLayoutView);

        // Needed before the unit check just below, which reads the measurement unit from it.
        settings = new UserSession(SMApp.getAppContext());
        // Cleared here so a rebuilt dialog starts out as not dismissed.
        dismissedByUser = false;

        // HEADER_TEXT
        TextView headerText = (TextView) dialogLayoutView.findViewById(R.id.title);
        if (title != null && !title.isEmpty()) {
            headerText.setText(title);
        }

        bleSwitchContainer = (LinearLayout) dialogLayoutView.findViewById(R.id.ble_switch_container);
        bluetoothButtonContainer = (LinearLayout) dialogLayoutView.findViewById(R.id.bluetooth_button_container);
        bluetoothButton = (ImageButton) dialogLayoutView.findViewById(R.id.bluetooth_button);
        primaryLayout = (FloatLabelLayout) dialogLayoutView.findViewById(R.id.edit_primary_value_layout);
        secondaryLayout = (FloatLabelLayout) dialogLayoutView.findViewById(R.id.edit_secondary_value_layout);

        // A unit equal to Constants.measureUnit, ignoring case, gets the single decimal field;
        // every other unit gets the feet, inches and fraction controls.
        if (Constants.measureUnit.equalsIgnoreCase(settings.getMeasurementUnit())) {
            // update layouts
            primaryLayout.setVisibility(View.GONE);
            secondaryLayout.setVisibility(View.GONE);

            // update accordingly for metric locale
            metricEdit = (EditText) dialogLayoutView.findViewById(R.id.edit_metric_value);
            metricEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});
            metricLayout = (FloatLabelLayout) dialogLayoutView.findViewById(R.id.edit_metric_value_layout);
            metricLayout.setVisibility(View.VISIBLE);
            metricLayout.setHint(primaryHint);

            // set inch only field to gone in metric only locale
            inchFractionLayout = (FloatLabelLayout) dialogLayoutView.findViewById(R.id.inch_fraction_layout);
            inchFractionLayout.setVisibility(View.GONE);

            //set default if needed
            String defaultValue = defaultValueFor();
            // A null, empty or "0" value counts as unset and is replaced by the title default, if
            // there is one; e.g. " 0 " trims to "0" and is replaced. Any other value is shown as
            // given.
            if (primaryValue == null || primaryValue.isEmpty() || "0".equals(primaryValue.trim())) {
                if (defaultValue != null) {
                    metricEdit.setText(defaultValue);
                }
            } else {
                metricEdit.setText(primaryValue);
            }
        } else {
            //locale is US
            primaryValueEdit = (EditText) dialogLayoutView.findViewById(R.id.edit_primary_value_id);
            secondaryValueEdit = (EditText) dialogLayoutView.findViewById(R.id.edit_secondary_value_id);
            inchFractionLayout = (FloatLabelLayout) dialogLayoutView.findViewById(R.id.inch_fraction_layout);
            this.inchFractionSpinner = (Spinner) dialogLayoutView.findViewById(R.id.spinner_inch_fraction_layout);

            // Hides the soft keyboard when the spinner is touched; returning false lets the
            // spinner still handle the touch and open its list.
            this.inchFractionSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) SMApp.getAppContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inchFractionSpinner.getWindowToken(), 0);
                    return false;
                }
            });

            if (primaryHint != null && !primaryHint.isEmpty()) {
                primaryLayout.setHint(primaryHint);
            }

            // Defaults apply only when both feet and inches are unset, each being null, empty or
            // "0" after trimming.
            if ((secondaryValue == null || secondaryValue.isEmpty() || "0".equalsIgnoreCase(secondaryValue.trim()))
                    && (primaryValue == null || primaryValue.isEmpty() || "0".equals(primaryValue.trim()))) {
                String defaultValue = defaultValueFor();
                if (defaultValue != null) {
                    // The feet value comes from MeasurementUtil.getImageSizeCode, and the inches
                    // value is the first space-separated token of formatFeetInches, both for the
                    // same default and unit.
                    primaryValue = MeasurementUtil.getImageSizeCode(defaultValue, settings.getMeasurementUnit());
                    secondaryValue = MeasurementUtil.formatFeetInches(defaultValue, settings.getMeasurementUnit()).split(" ")[0];
                }
            }

            // carry whole feet out of the inch value
            normalizeInches();

            // Null values skip these calls and leave the layout text in place.
            if (primaryValue != null) {
                primaryValueEdit.setText(primaryValue);
            }
            if (secondaryValue != null) {
                secondaryValueEdit.setText(secondaryValue);
            }

            // Re-sets both texts, turning an empty string into "0" so the feet and inch boxes
            // never start blank.
            primaryValueEdit.setText(("".equals(primaryValue)) ? "0" : primaryValue);
            secondaryValueEdit.setText(("".equals(secondaryValue)) ? "0" : secondaryValue);

            if (secondaryHint != null && !secondaryHint.isEmpty()) {
                secondaryLayout.setHint(secondaryHint);
            }

            // These edits use this class's editorActionListener, which clicks the stored
            // positiveButton.
            primaryValueEdit.setOnEditorActionListener(editorActionListener);
            secondaryValueEdit.setOnEditorActionListener(editorActionListener);
        }

        // Reapplied on every build, so a flag set before showing takes effect.
        if (bleSwitchHidden) {
            bleSwitchContainer.setVisibility(View.GONE);
        } else {
            bleSwitchContainer.setVisibility(View.VISIBLE);
        }

        // Looked up in both unit modes; setBluetoothState relies on these fields once
        // bleSwitchContainer is set.
        bleStatusHeader = dialogLayoutView.findViewById(R.id.ble_status_header);
        manualText = (TextView) dialogLayoutView.findViewById(R.id.manual_tv);

        if (bluetoothEnabled) {
            bluetoothButton.setBackgroundColor(Color.parseColor("#0099cc"));
        } else {
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.sm_inactive_gray));
        }

        bleStatusHeader.setBackgroundResource(bluetoothEnabled ? R.color.sm_bluetooth_blue : R.color.sm_stanley_yellow);

        if (bluetoothEnabled) {
            manualText.setText(R.string.ldm_ready_label);
        } else {
            // The disabled text uses the prompt-specific label, unlike the base class's not-paired
            // label.
            manualText.setText(R.string.prompt_ldm_disabled_label);
        }

        // Tapping the Bluetooth button only asks the listener to retry its scan and does not
        // change the displayed state here.
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.retryScan();
                }
            }
        });

        Button negativeButton = (Button) dialogLayoutView.findViewById(R.id.cancelButton);
        positiveButton = (Button) dialogLayoutView.findViewById(R.id.positiveButton);

        String positiveLabelDefault = getString(R.string.ok_dialog_button);
        positiveButton.setText(((positiveLabel == null || positiveLabel.isEmpty()) ? positiveLabelDefault : positiveLabel));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (listener != null && getActivity() != null) {

                        String primaryMeasurementText = null;
                        String secondaryMeasurementText = null;

                        // Units matching Constants.localeCode read feet, inches and fraction.
                        // Every other unit reads metricEdit with commas turned into dots, e.g.
                        // "2,5" becomes "2.5".
                        if (Constants.localeCode.equalsIgnoreCase(settings.getMeasurementUnit())) {
                            //us measurements
                            String feetValue = (!primaryValueEdit.getText().toString().isEmpty()) ? primaryValueEdit.getText().toString() : "0";
                            String inchValue = (!secondaryValueEdit.getText().toString().isEmpty()) ? secondaryValueEdit.getText().toString() : "0";
                            String fractionValue = inchFractionSpinner.getSelectedItem().toString();

                            Double fractionAmount = 0.0;
                            // An entry such as "3/8" is split on "/" into 3 and 8, giving 0.375;
                            // "0" or an empty entry means no fraction.
                            if (fractionValue != null && !fractionValue.isEmpty() && !fractionValue.equals("0")) {
                                double fractionNumerator = Double.parseDouble(fractionValue.split("/")[0]);
                                double fractionDenominator = Double.parseDouble(fractionValue.split("/")[1]);
                                fractionAmount = (fractionNumerator / fractionDenominator);
                            }

                            // Feet, inches and fraction are combined by
                            // MeasurementUtil.feetInchesToMeters, and the result is sent on as its
                            // String.valueOf text.
                            Double totalInches = MeasurementUtil.feetInchesToMeters(Double.parseDouble(feetValue), Double.parseDouble(inchValue), fractionAmount);
                            primaryMeasurementText = String.valueOf(totalInches);
                        } else {
                            primaryMeasurementText = metricEdit.getText().toString().replaceAll(",", ".");
                        }

                        // secondaryMeasurementText is never assigned in this handler, so only the
                        // primary text decides whether this check stops the click.
                        if ((primaryMeasurementText == null || primaryMeasurementText.isEmpty())
                                && (secondaryMeasurementText == null || secondaryMeasurementText.isEmpty())) {
                            if (primaryMeasurementText == null || primaryMeasurementText.isEmpty()) {
                                (metricLayout != null ? metricLayout : primaryLayout).setErrorWithUnderline(" ");
                            }
                            if (secondaryMeasurementText == null || secondaryMeasurementText.isEmpty()) {
                                primaryLayout.setErrorWithUnderline(" ");
                            }
                            return;
                        }

                        // Only the literal "success" lets the prompt be answered; any other string
                        // is an error message to show.
                        String valid = validateMeasurement(primaryMeasurementText);

                        if (!"success".equals(valid)) {
                            AppLogger.logError("BleJsPrompt", valid);

                            // The error goes under the metric field or the feet field depending on
                            // the current unit, then is replaced with a single space, which leaves
                            // the underline marked.
                            if (settings.getMeasurementUnit().equals(Constants.measureUnit)) {
                                metricLayout.setErrorWithUnderline(valid);
                                metricLayout.setErrorWithUnderline(" ");
                            } else {
                                // error in inches or feet layout
                                primaryLayout.setErrorWithUnderline(valid);
                                primaryLayout.setErrorWithUnderline(" ");

                            }

                            return;
                        }

                        // The payload carries precisionEnum ("ft_32" only when the unit is exactly
                        // "us", otherwise "m_4"), the unit string and the measurement text.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("precisionEnum", (settings.getMeasurementUnit().equals("us")) ? "ft_32" : "m_4");
                            json.put("unit", settings.getMeasurementUnit());
                            json.put("measurement", primaryMeasurementText);
                        } catch (JSONException e) {
                            /*ignored*/
                        }

                        // Answers the page's prompt with the JSON text; this happens only after
                        // the checks above have passed.
                        promptResult.confirm(json.toString());

                        getActivity();
                    }
                    // Also reached when there is no listener or activity, in which case the dialog
                    // closes without confirming the prompt.
                    dismissedByUser = true;
                    dismiss();
                } catch (Exception e) {
                    // An exception before dismiss is logged and leaves the dialog open.
                    AppLogger.logError("JSPROMPT", "js prompt issue", e);
                }
            }
        });

        // As in the base class, the cancel button is wired only for a non-blank label.
        if (negativeLabel != null && !negativeLabel.trim().isEmpty()) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeLabel);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancelling still answers the prompt, with null as the result.
                        promptResult.confirm(null);

                        if (listener != null && getActivity() != null) {
                            getActivity();
                        }
                    } catch (Exception e) {
                        /*ignored*/
                    }
                    dismissedByUser = true;
                    dismiss();
                }
            });
        }

        // Create the AlertDialog object and return it
        final Dialog dialog = builder.create();
        // Starts with the soft keyboard hidden, even though a text field is present.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Metric hides the fraction row again; other units fill the spinner from
        // R.array.inch_fractions before selecting the default.
        if (Constants.measureUnit.equalsIgnoreCase(settings.getMeasurementUnit())) {
            inchFractionLayout.setVisibility(View.GONE);
        } else {
            ArrayAdapter<CharSequence> adapter =
                    ArrayAdapter.createFromResource(getContext(),
                            R.array.inch_fractions, android.R.layout.simple_spinner_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.inchFractionSpinner.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            // Selects the entry whose text equals defaultInchFraction; getPosition returns -1 when
            // no entry matches.
            int fractionIndex = adapter.getPosition(this.defaultInchFraction);
            inchFractionSpinner.setSelection(fractionIndex);
        }

        return dialog;
    }

    //return null if no default is found
    private String defaultValueFor() {
        if (title == null) return "0.0015875";

        if (title.equalsIgnoreCase(getString(R.string.door_height_label)) || title.equalsIgnoreCase(getString(R.string.door_width_label))) {
            return "0.8128";
        } else if (title.equalsIgnoreCase(getString(R.string.window_height_label)) || title.equalsIgnoreCase(getString(R.string.window_width_label))) {
            return "0.762";
        } else if (title.equalsIgnoreCase(getString(R.string.wall_length_label)) || title.equalsIgnoreCase(getString(R.string.wall_height_label))) {
            return "2.4384";
        }
        return null;
    }

    /**
     * An instance field initializer, so it exists before onCreateDialog attaches it; it needs
     * positiveButton to be assigned before any editor action arrives.
     */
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

    /**
     * Returns "success" for non-empty text and an error message for null or empty text; the caller
     * compares against the "success" literal.
     */
    private static String validateMeasurement(String meas) {
        try {
            if (meas == null || meas.isEmpty()) {
                return "Value cannot be empty";
            }
        } catch (Exception e) {
            AppLogger.logError("JSPROMPT", "exception in js prompt validation", e);
            return "Invalid measurement value";
        }

        return "success";
    }

    /**
     * Unlike the base version, this also reapplies bleSwitchHidden and uses the sm_ble_ldm texts.
     * A null bleSwitchContainer means onCreateDialog has not run yet, so only the flag is stored.
     */
    @Override
    public void setBluetoothState(boolean b) {
        bluetoothEnabled = b;

        if (bleSwitchContainer == null) {
            return; // View hasn't been created yet
        }

        if (bleSwitchHidden) {
            bleSwitchContainer.setVisibility(View.GONE);
        } else {
            bleSwitchContainer.setVisibility(View.VISIBLE);
        }

        if (bluetoothEnabled) {
            manualText.setText(R.string.sm_ble_ldmReady);
            bluetoothButton.setBackgroundColor(Color.parseColor("#0099cc"));
        } else {
            manualText.setText(R.string.sm_ble_ldmDisabled);
            bluetoothButton.setBackgroundColor(getResources().getColor(R.color.sm_inactive_gray));
        }

        bleStatusHeader.setBackgroundResource(bluetoothEnabled ? R.color.sm_bluetooth_blue : R.color.sm_stanley_yellow);
    }
}
