/*
 * A custom keypad lets the user type a length either in meters or in feet, inches and an inch
 * fraction, then hands the result to a SubmitListener. onFinishInflate wires the 26 numbered
 * buttons and the fields, and it picks which fields to show from the saved unit setting.
 * populateFields then fills the fields from a MeasurementDetail or sets a default name hint.
 * Button taps become key events that go to the focused input field, except fraction buttons, which
 * set the fraction text directly. On submit, getMeasurement turns the input into a string, and the
 * detail is filled, passed on and the fields are reset. The static isMetric flag is shared by
 * every instance and is re-read from settings in onFinishInflate, in setSubmitListener and after
 * each valid submit.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.MeasurementDetail;
import com.synefen.smartmeasure.utils.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.FontCache;
import unnamed.AppLogger;
import unnamed.DecimalInputFilter;
import unnamed.UserSession;
import unnamed.StringChecks;
import unnamed.MeasurementUtil;
import unnamed.AlphanumericFilter;
import unnamed.NumberRangeFilter;

public class MeasurementKeyboardView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = MeasurementKeyboardView.class.getSimpleName();

    /**
     * Looked up by the ids measurement_0 to measurement_25. For integer input, a button's array
     * index decides the character it types. Buttons 10 and up show fraction labels set by
     * setupFractionPanel.
     */
    private Button[] measurementButtons;
    private ImageButton connectButton, backspaceButton, backspaceButton2;
    private Button submitButton, dotButton;
    private EditText nameEditText;
    private EditText metersEditText, feetEditText, inchesEditText, fractionEditText;
    private RadioGroup fractionFormatGroup;
    private LinearLayout fractionsPanel, integersPanel;
    private MeasurementDetail measurementDetail = null;
    private SubmitListener submitListener;
    private UserSession settings;
    /**
     * Number shown after the default name hint. populateFields increments it each time it uses it,
     * so successive new entries get rising numbers.
     */
    private int defaultIndex = 0;
    /**
     * Set by the fraction-format radio group and read on submit to choose the stored formats. Each
     * submit resets it to false.
     */
    private boolean use32ndFormat = false;
    /**
     * Static, so every instance shares it and the last assignment from settings wins.
     */
    private static boolean isMetric;

    public MeasurementKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created here so that onFinishInflate, which runs later, can read the measure unit from
        // it.
        this.settings = new UserSession(getContext());
    }

    public MeasurementDetail getMeasurementDetail() {
        return measurementDetail;
    }

    public void setMeasurementDetail(MeasurementDetail measureDetail) {
        this.measurementDetail = measureDetail;
        // populateFields dereferences nameEditText and the other fields, so call this only after
        // inflation has finished.
        this.populateFields();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ids are resolved by name at runtime. If the layout lacks any one of the 26 ids,
        // findViewById returns null and setOnClickListener throws.
        measurementButtons = new Button[26];
        for (int i = 0; i < 26; i++) {
            measurementButtons[i] = (Button) findViewById(getResources().getIdentifier("measurement_" + i, "id", getContext().getPackageName()));
            measurementButtons[i].setOnClickListener(this);
            measurementButtons[i].setTypeface(FontCache.getOpenSansRegular());
        }
        // The last button has no label in 16ths mode. It is enabled only when the 32nds format is
        // picked.
        measurementButtons[25].setEnabled(false);

        ImageView closeButton = (ImageView) findViewById(R.id.close_image);
        closeButton.setOnClickListener(this);

        nameEditText = (EditText) findViewById(R.id.measurement_name);
        nameEditText.setTypeface(FontCache.getOpenSansLight());

        LinearLayout background = (LinearLayout) findViewById(R.id.keyboard_root);
        background.setOnClickListener(this);

        // Keeps the filters set by the layout and puts AlphanumericFilter first, because input
        // filters run in array order.
        List<InputFilter> filters = new ArrayList<InputFilter>(Arrays.asList(nameEditText.getFilters()));
        filters.add(0, new AlphanumericFilter());
        InputFilter[] newFilters = new InputFilter[filters.size()];
        newFilters = filters.toArray(newFilters);
        nameEditText.setFilters(newFilters);

        connectButton = (ImageButton) findViewById(R.id.measurement_tlm_connect);
        backspaceButton = (ImageButton) findViewById(R.id.measurement_backspace);
        backspaceButton2 = (ImageButton) findViewById(R.id.measurement_backspace2);

        fractionFormatGroup = (RadioGroup) findViewById(R.id.radio_group_fraction_format);
        // Changing the format relabels the fraction buttons through setupFractionPanel.
        fractionFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                AppLogger.logDebug(TAG, "on checked change format:" + checkedId);

                AppLogger.logDebug(TAG, "16 2131296916");
                switch (checkedId) {
                    case R.id.radio_button_format_16:
                        use32ndFormat = false;
                        setupFractionPanel(use32ndFormat);
                        break;
                    case R.id.radio_button_format_32:
                        use32ndFormat = true;
                        setupFractionPanel(use32ndFormat);
                        break;
                }
            }
        });

        // The event is passed to the field first so the cursor still moves to the tap. Then the
        // fraction panel is shown for the fraction field and the integer panel for any other
        // field. The system soft keyboard is hidden so only this keypad types. Returning true
        // consumes the event. The panels are looked up at the end of onFinishInflate, which is
        // before any touch can arrive.
        OnTouchListener hideKeyboardTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.onTouchEvent(event);
                if (v.getId() == R.id.measurement_fraction) {
                    integersPanel.setVisibility(View.GONE);
                    fractionsPanel.setVisibility(View.VISIBLE);
                } else {
                    integersPanel.setVisibility(View.VISIBLE);
                    fractionsPanel.setVisibility(View.GONE);
                }
                ((EditText) v).requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        };

        // Metric mode is on when the stored unit equals Constants.measureUnit, ignoring case. Any
        // other value, including a different spelling, means imperial.
        if (Constants.measureUnit.equalsIgnoreCase(settings.getMeasureUnit())) {
            isMetric = true;
        } else {
            isMetric = false;
        }

        AppLogger.logDebug(TAG, "METRIC " + isMetric);

        // inflating handling for metric
        metersEditText = (EditText) findViewById(R.id.measurement_meters);
        // setFilters replaces any filters from the layout. The key listener accepts digits plus
        // both '.' and ',' so either decimal separator can be typed.
        metersEditText.setFilters(new InputFilter[]{new DecimalInputFilter()});
        metersEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));


        // inflating handling for imperial

        feetEditText = (EditText) findViewById(R.id.measurement_feet);
        inchesEditText = (EditText) findViewById(R.id.measurement_inches);
        inchesEditText.setFilters(new InputFilter[]{new NumberRangeFilter()});

        fractionEditText = (EditText) findViewById(R.id.measurement_fraction);
        dotButton = (Button) findViewById(R.id.measurement_dot);


        // The submit button is enabled while at least one of feet, inches or fraction has text,
        // and disabled when all three are empty.
        TextWatcher imperialTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (feetEditText.getText().toString().isEmpty() && inchesEditText.getText().toString().isEmpty() && fractionEditText.getText().toString().isEmpty()) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        };

        // In metric mode, submit depends only on whether the meters field is empty.
        TextWatcher metricTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (metersEditText.getText().toString().isEmpty()) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }

            }
        };

        feetEditText.addTextChangedListener(imperialTextWatcher);
        inchesEditText.addTextChangedListener(imperialTextWatcher);
        fractionEditText.addTextChangedListener(imperialTextWatcher);
        metersEditText.addTextChangedListener(metricTextWatcher);

        // Metric shows only the meters field and turns on the dot key, which onClick handles.
        if (isMetric) {

            metersEditText.setOnTouchListener(hideKeyboardTouchListener);
            feetEditText.setVisibility(View.GONE);
            inchesEditText.setVisibility(View.GONE);
            fractionEditText.setVisibility(View.GONE);
            metersEditText.setVisibility(View.VISIBLE);

            // request focus
            metersEditText.requestFocus();

            // enable dot button
            dotButton.setEnabled(true);
            dotButton.setText(".");
            dotButton.setOnClickListener(this);
        } else {

            // Imperial input has no decimal point, so the dot key is blanked and gets no click
            // listener.
            dotButton.setText("");
            dotButton.setEnabled(false);
            dotButton.setOnClickListener(null);


            feetEditText.setOnTouchListener(hideKeyboardTouchListener);
            inchesEditText.setOnTouchListener(hideKeyboardTouchListener);
            fractionEditText.setOnTouchListener(hideKeyboardTouchListener);
            feetEditText.setVisibility(View.VISIBLE);

            // default focus on feet
            feetEditText.requestFocus();


            inchesEditText.setVisibility(View.VISIBLE);
            fractionEditText.setVisibility(View.VISIBLE);
            metersEditText.setVisibility(View.GONE);
        }

        populateFields();
        submitButton = (Button) findViewById(R.id.measurement_submit);
        submitButton.setOnClickListener(this);
        submitButton.setTypeface(FontCache.getOpenSansRegular());
        connectButton.setOnClickListener(this);
        backspaceButton.setOnClickListener(this);
        backspaceButton2.setOnClickListener(this);

        fractionsPanel = (LinearLayout) findViewById(R.id.fractions_panel);
        integersPanel = (LinearLayout) findViewById(R.id.integers_panel);

    }


    /**
     * Reads the label array for the chosen format from app resources. Item i goes on button 9 + i,
     * so item 1 lands on button 10. Item 0 is never shown. Because 9 + i must stay below 26, an
     * array can have at most 17 items. For example, 17 items fill buttons 10 to 25.
     */
    private void setupFractionPanel(boolean use32ndFormat) {

        Resources res = SMApp.getAppContext().getResources();
        String[] fractions = null;
        if (use32ndFormat) {
            fractions = res.getStringArray(R.array.inch_fractions_32);
            measurementButtons[25].setEnabled(true);
        } else {
            fractions = res.getStringArray(R.array.inch_fractions_16);
            // In 16ths mode the last button is blanked and disabled. onClick ignores buttons with
            // blank text.
            measurementButtons[25].setText("");
            measurementButtons[25].setEnabled(false);
        }

        // the first item is skipped
        for (int i = 1; i < fractions.length; i++) {
            measurementButtons[9 + i].setText(fractions[i]);
        }
    }

    /**
     * Stores index minus one. For example, passing 3 stores 2, and the next empty populateFields
     * shows 2 in the hint and leaves 3.
     */
    public void setMeasureDefaultIndex(int index) {
        defaultIndex = index - 1;
    }

    private void populateFields() {

        // No detail, or one with an empty measure, is treated as a new entry. The field gets only
        // a hint, so the name stays empty unless typed.
        if (measurementDetail == null || measurementDetail.getMeasure() == null || measurementDetail.getMeasure().isEmpty()) {
            nameEditText.setHint(getContext().getString(R.string.measurement_length_label) + " " + defaultIndex);
            defaultIndex++;
            AppLogger.logDebug(TAG, "initExistingMeasure measurementDetail is null");
        } else {
            nameEditText.setText(measurementDetail.getName());
            if (isMetric) {
                metersEditText = (EditText) findViewById(R.id.measurement_meters);

                try {
                    // With format m_4 the value gets four decimals, otherwise three. For example,
                    // 1.5 becomes "1.5000" or "1.500". DecimalFormat uses the default locale, so
                    // the separator may be a comma, which the key listener and getMeasurement both
                    // accept. If the measure does not parse, the field shows "0.000".
                    double metricValue = Double.parseDouble(measurementDetail.getMeasure());
                    DecimalFormat myFormatter;
                    if ("m_4".equalsIgnoreCase(measurementDetail.getMetricFormat())) {
                        myFormatter = new DecimalFormat("#0.0000");
                    } else {
                        myFormatter = new DecimalFormat("#0.000");
                    }
                    String output = myFormatter.format(metricValue);
                    metersEditText.setText(output);
                } catch (Exception e) {
                    metersEditText.setText("0.000");
                }
                metersEditText.requestFocus();
            } else {
                String formattedFractionFeet;
                // This branch has no catch, so a measure that is not a number throws
                // NumberFormatException out of this method.
                double feetValue = Double.parseDouble(measurementDetail.getMeasure());
                if ("ft_32".equalsIgnoreCase(measurementDetail.getImperialFormat())) {
                    formattedFractionFeet = MeasurementUtil.formatFeetTo32nds(feetValue);
                    AppLogger.logDebug(TAG, "Measurement unit editview 32 " + formattedFractionFeet);
                } else {
                    formattedFractionFeet = MeasurementUtil.formatFeetFraction(feetValue);
                }

                // The formatted text is split on ':' into feet, inches and fraction, in that
                // order. For example, "5:3:1/2" fills 5, 3 and 1/2. Pieces that are missing leave
                // their fields unchanged.
                String[] splitValues = formattedFractionFeet.split(":");

                if (splitValues.length > 0) {
                    feetEditText.setText(splitValues[0]);
                }
                if (splitValues.length > 1) {
                    inchesEditText.setText(splitValues[1]);
                }
                if (splitValues.length > 2) {
                    String fraction = splitValues[2];
                    if (fraction != null && !fraction.isEmpty()) {
                        fractionEditText.setText(fraction);
                    }
                }
                feetEditText.requestFocus();
            }
        }
    }

    /**
     * Re-reads the unit so a change in settings takes effect before the next submit. onClick calls
     * the listener without a null check, so set it before submit or connect can be tapped.
     */
    public void setSubmitListener(SubmitListener submitListener) {
        AppLogger.logDebug(TAG, "Listener set " + submitListener);
        if (Constants.measureUnit.equalsIgnoreCase(settings.getMeasureUnit())) {
            isMetric = true;
        } else {
            isMetric = false;
        }
        this.submitListener = submitListener;
    }

    public void setMeasureNameError(String errorMsg) {
        if (nameEditText != null) {
            nameEditText.setError(errorMsg);
        }
    }

    /**
     * Sends the key only if the focused view is an input field of the current mode. `&&` binds
     * tighter than `||`, so the test means (metric and meters) or (imperial and one of the three
     * imperial fields). Keys are dropped when focus is elsewhere, for example on the name field.
     */
    private void dispatchKeyToField(KeyEvent keyEvent) {

        View targetView = findFocus();

        AppLogger.logDebug(TAG, "dispatchKeyToMeasurementField " + isMetric + ", " + targetView);

        if (isMetric && targetView == metersEditText
                || !isMetric && (targetView == feetEditText
                || targetView == inchesEditText
                || targetView == fractionEditText)) {
            targetView.dispatchKeyEvent(keyEvent);
        }
    }

    @Override
    public void onClick(View v) {

        // The layout tags keypad buttons with "number_button". Every other view is handled by its
        // id in the switch below.
        Object tag = v.getTag();

        if ("number_button".equals(tag)) {
            AppLogger.logDebug(TAG, "Button pressed ");
            Button clickedButton = (Button) v;
            boolean fractionPanelShown = fractionsPanel.getVisibility() == View.VISIBLE;
            int buttonIndex = Arrays.asList(measurementButtons).indexOf(clickedButton);

            // A dot is typed only while the meters text has no '.', so at most one '.' is added
            // this way.
            if (clickedButton.getId() == R.id.measurement_dot) {
                if (metersEditText.getText().toString().indexOf(".") < 0) {
                    dispatchKeyToField(KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{".".charAt(0)})[0]);
                }

            } else if (!clickedButton.getText().toString().trim().equals("")) {
                // While the fraction panel is visible, a button's label replaces the whole
                // fraction text rather than being typed character by character. The cursor is then
                // moved to the end.
                if (fractionPanelShown) {
                    //show fraction
                    fractionEditText.setText(clickedButton.getText());
                    fractionEditText.setSelection(fractionEditText.getText().length());
                } else {
                    if (buttonIndex < 0) {
                        Log.e(TAG, "Failed to find measurement number button!! " + clickedButton.getText());
                        return;
                    }
                    // Types the first character of the button's index in decimal, so buttons 0 to
                    // 9 type their own digit; for example, button 7 types '7'. getEvents returns a
                    // down/up pair, and only the first event, the key-down, is sent.
                    dispatchKeyToField(KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(new char[]{String.valueOf(buttonIndex).charAt(0)})[0]);
                }
            }
        } else {
            switch (v.getId()) {
                case R.id.close_image:
                    nameEditText.setText(null);
                    break;
                case R.id.keyboard_root:
                    Context context = getContext();
                    if (context != null) {
                        // The context is cast to Activity, so this branch expects the view to be
                        // hosted by an Activity context.
                        Activity activity = (Activity) context;
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                        //Find the currently focused view, so we can grab the correct window token from it.
                        View view = activity.getCurrentFocus();

                        //If no view currently has focus, create a new one, just so we can grab a window token from it
                        if (view == null) {
                            view = new View(activity);
                        }

                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    break;
                case R.id.measurement_backspace:
                case R.id.measurement_backspace2:
                    // The fraction is one picked value, so backspace clears all of it. In any
                    // other field it sends a single DEL key.
                    if (fractionEditText.hasFocus()) {
                        fractionEditText.setText("");
                    } else {
                        dispatchKeyToField(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                    break;
                case R.id.measurement_tlm_connect:
                    // Whatever the background colour, the listener is asked to connect. The
                    // background must be a ColorDrawable, or the cast throws.
                    ColorDrawable buttonColor = (ColorDrawable) connectButton.getBackground();
                    if (buttonColor.getColor() == (getResources().getColor(R.color.sm_inactive_gray))) {
                        submitListener.onConnectRequested();
                        break;
                    }
                    submitListener.onConnectRequested();
                    break;
                case R.id.measurement_submit:

                    boolean valid;
                    // Matches up to three digits, optionally followed by '.' or ',' and exactly
                    // four digits. For example, "1.2345" matches, but "1.234" and "1234" do not.
                    Pattern pattern = Pattern.compile(String.format("^\\d{0,3}([\\.\\,]\\d{4})?"));

                    // Metric needs meters text that parses; imperial needs any one of its three fields.
                    if (isMetric) {
                        // getMeasurement returns the literal "0" only for empty or unparsable
                        // input. A typed zero comes back as "0.0" and passes this test.
                        valid = !(StringChecks.isEmpty(metersEditText.getText().toString())) && !"0".equals(getMeasurement());
                    } else {
                        valid = !(StringChecks.isEmpty(feetEditText.getText().toString()) && StringChecks.isEmpty(inchesEditText.getText().toString()) && StringChecks.isEmpty(fractionEditText.getText().toString()));
                    }

                    // An existing detail is updated in place when the input is valid; otherwise a new one is built.
                    final MeasurementDetail toSave = measurementDetail != null && valid ? measurementDetail : new MeasurementDetail();

                    // These unit strings are stored as they are, including the leading space in "
                    // m".
                    toSave.setUnit(isMetric ? " m" : "FI");

                    // Both modes store the string from getMeasurement. For imperial input, that is
                    // the value returned by MeasurementUtil.feetInchesToMeters.
                    toSave.setMeasure(getMeasurement());

                    String name = nameEditText.getText().toString();
                    // An empty name leaves the detail's existing name as it is.
                    if (name != null && !name.isEmpty()) {
                        toSave.setName(name);
                    }

                    // Four decimals are recorded when the checked text matches the pattern or
                    // 32nds are chosen, otherwise three. Metric checks the typed text: "2.5000"
                    // gives m_4 and "2.5" gives m_3. Imperial checks the computed measure string.
                    if (!pattern.matcher(isMetric ? metersEditText.getText().toString() : toSave.getMeasure()).matches() && !use32ndFormat) {
                        toSave.setMetricFormat("m_3");
                    } else {
                        toSave.setMetricFormat("m_4");
                    }

                    // 32nds is recorded if the fraction text mentions "/32" or the 32nds option is
                    // on.
                    if (fractionEditText.getText().toString().contains("/32") || use32ndFormat) {
                        toSave.setImperialFormat("ft_32");
                    } else {
                        toSave.setImperialFormat("ft_16");
                    }

                    use32ndFormat = false;

                    // Only valid input reaches the listener. Invalid input shows a toast and keeps
                    // what was typed.
                    if (valid) {
                        submitListener.onMeasurementSubmitted(toSave);
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.measurement_empty_msg), Toast.LENGTH_LONG).show();
                    }

                    if (valid) {
                        nameEditText.setText("");
                        // The unit is re-read so the reset below follows the current setting.
                        if (Constants.measureUnit.equalsIgnoreCase(settings.getMeasureUnit())) {
                            isMetric = true;
                        } else {
                            isMetric = false;
                        }

                        if (isMetric) {
                            feetEditText.setVisibility(View.GONE);
                            inchesEditText.setVisibility(View.GONE);
                            fractionEditText.setVisibility(View.GONE);
                            metersEditText.setVisibility(View.VISIBLE);
                            metersEditText.setText("");
                        } else {
                            feetEditText.setText("");
                            inchesEditText.setText("");
                            fractionEditText.setText("");
                            feetEditText.setVisibility(View.VISIBLE);
                            inchesEditText.setVisibility(View.VISIBLE);
                            fractionEditText.setVisibility(View.VISIBLE);
                            metersEditText.setVisibility(View.GONE);
                        }

                        // If a detail with a non-empty measure is still set, this refills the
                        // cleared fields from it. Otherwise it sets the next default name hint.
                        populateFields();
                        if (isMetric) {
                            feetEditText.setVisibility(View.GONE);
                            inchesEditText.setVisibility(View.GONE);
                            fractionEditText.setVisibility(View.GONE);
                            metersEditText.setVisibility(View.VISIBLE);

                            // request focus
                            metersEditText.requestFocus();

                            // enable dot button
                            dotButton.setEnabled(true);
                        } else {
                            feetEditText.setVisibility(View.VISIBLE);
                            // default focus on feet
                            feetEditText.requestFocus();
                            inchesEditText.setVisibility(View.VISIBLE);
                            fractionEditText.setVisibility(View.VISIBLE);
                            metersEditText.setVisibility(View.GONE);

                            fractionsPanel.setVisibility(View.GONE);
                            // Checking the 16ths option fires the radio listener when it changes
                            // the selection, which relabels the fraction buttons.
                            fractionFormatGroup.check(R.id.radio_button_format_16);
                            integersPanel.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Converts the typed input to a string, returning "0" if anything throws. Metric input
     * replaces ',' with '.', so "1,25" becomes "1.25". Imperial input joins feet, whole inches and
     * the fraction as a number in MeasurementUtil.feetInchesToMeters.
     */
    private String getMeasurement() {
        String rtnVal;

        try {
            if (!isMetric) {
                String inchStr;
                inchStr = MeasurementUtil.nonEmptyOrZero(fractionEditText.getText().toString());
                if ("0".equals(inchStr)) {
                    // "0/0" makes the fraction zero through the zero-denominator branch below.
                    inchStr = "0/0";
                }
                double fraction;

                if (inchStr != null && !inchStr.isEmpty()) {
                    // The fraction must look like "n/d". For example, "3/8" gives 0.375. Text with
                    // no '/' throws ArrayIndexOutOfBoundsException, which the catch turns into
                    // "0".
                    String[] fractionValues = inchStr.split("/");
                    int denominator = Integer.parseInt(fractionValues[1]);
                    if (denominator != 0) {
                        int numerator = Integer.parseInt(fractionValues[0]);
                        fraction = (double) numerator / denominator;
                    } else {
                        fraction = 0;
                    }
                } else {
                    fraction = 0;
                }

                // fractionStr holds the feet field's text.
                String fractionStr = MeasurementUtil.nonEmptyOrZero(feetEditText.getText().toString());
                String integerInchesStr = MeasurementUtil.nonEmptyOrZero(inchesEditText.getText().toString());

                double inchValue = Double.parseDouble(integerInchesStr);
                rtnVal = Double.toString(MeasurementUtil.feetInchesToMeters(Double.parseDouble(fractionStr), inchValue, fraction));
            } else {

                if (metersEditText.getText() != null) {
                    String meterStr = metersEditText.getText().toString();
                    if (meterStr != null && !meterStr.isEmpty()) {
                        double metricValue = Double.parseDouble(metersEditText.getText().toString().replaceAll(",", "."));
                        rtnVal = Double.toString(metricValue);
                    } else {
                        rtnVal = "0";
                    }
                } else {
                    rtnVal = "0";
                }
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Error", e);
            rtnVal = "0";
        }

        return rtnVal;

    }

    /**
     * Implemented by the host. onConnectRequested comes from the connect button, and
     * onMeasurementSubmitted receives the filled detail after a valid submit.
     */
    public interface SubmitListener {
        void onMeasurementSubmitted(MeasurementDetail measurementDetail);

        void onConnectRequested();
    }
}
