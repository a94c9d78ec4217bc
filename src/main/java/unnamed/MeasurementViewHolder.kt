/*
 * Binds one measurement row to on-screen editing: a name field, a metric value, and an imperial
 * value split into feet, inches and a two-part fraction. The focus listeners set up in init drive
 * the editing. When a value field gains focus, the row stores its detail as adapter.currentDetail.
 * If the activity's mode switch is checked, it also installs a KeypadListener, or for the fraction
 * a FractionListener, on the activity; otherwise the whole row turns yellow and blinks. Each edit
 * runs updateMetricValue or updateImperialValue, which write currentDetail.measure, set
 * activity.hasUnsavedChanges and recolor the row through applyColor. On focus loss the listeners
 * pick red or white from adapter.currentDetail, clear it, stop the blinking and detach the
 * listener they installed.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.GridLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.synefen.smartmeasure.R
import com.synefen.smartmeasure.activities.MeasurementListActivity
import com.synefen.smartmeasure.domain.MeasurementDetail

import java.text.DecimalFormatSymbols

class MeasurementViewHolder(itemView: View, private val adapter: MeasurementAdapter, private val activity: MeasurementListActivity) : RecyclerView.ViewHolder(itemView) {
    /**
     * The detail this row edits. Every write to it uses ?., so while it is null, name and value
     * edits change only the views and are stored nowhere.
     */
    var currentDetail: MeasurementDetail? = null
    init {
        // Resolved once and captured by every listener below as the highlight color for focused or
        // blinking fields.
        val stanleyYellow = activity.resources.getColor(R.color.sm_stanley_yellow)

        itemView.findViewById<EditText>(R.id.input_measurement_name).typeface = FontCache.getOpenSansLightAlt()
        itemView.findViewById<TextView>(R.id.txt_m).typeface = FontCache.getOpenSansLightAlt()
        itemView.findViewById<TextView>(R.id.txt_m_val).typeface = FontCache.getLedFont()
        itemView.findViewById<TextView>(R.id.txt_ft).typeface = FontCache.getOpenSansLightAlt()
        itemView.findViewById<TextView>(R.id.txt_ft_val).typeface = FontCache.getLedFont()
        itemView.findViewById<TextView>(R.id.txt_in).typeface = FontCache.getOpenSansLightAlt()
        itemView.findViewById<TextView>(R.id.txt_in_val).typeface = FontCache.getLedFont()
        itemView.findViewById<TextView>(R.id.txt_frac).typeface = FontCache.getOpenSansLightAlt()
        // One Animation instance is shared and started on several views at once, so clearAnimation
        // must be called on each of those views to stop all of them.
        val blinkAnimation = AlphaAnimation(1.0f, 0.0f) // Change alpha from fully visible to invisible
        blinkAnimation.duration = 500 // duration - 500 ms
        blinkAnimation.repeatMode = Animation.REVERSE // Reverse animation at the end so the view will fade back in
        blinkAnimation.repeatCount = Animation.INFINITE // Repeat animation infinitely
        blinkAnimation.interpolator = LinearInterpolator()
        val id = itemView.findViewById<EditText>(R.id.input_measurement_name)
        // Copies each name change into currentDetail and marks the activity dirty.
        val nameWatcher = object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) { }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                activity.hasUnsavedChanges = true
                currentDetail?.name = (text.toString())
            }
        }
        // The watcher is attached only while the name field has focus. Text set on the field while
        // it lacks focus therefore neither changes currentDetail.name nor sets hasUnsavedChanges.
        id.onFocusChangeListener = View.OnFocusChangeListener { view, isFocused ->
            val editText = view as EditText
            if (isFocused) {
                editText.addTextChangedListener(nameWatcher)
                return@OnFocusChangeListener
            }
            editText.removeTextChangedListener(nameWatcher)
        }
        // Handles focus on the metric value. In keypad mode, key presses are routed to this field
        // through activity.keypadListener. On focus loss, the text is normalized and the keypad's
        // decimal-separator key is hidden again.
        itemView.findViewById<TextView>(R.id.txt_m_val).onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, isFocused: Boolean) {
                // Taken from the default locale, so the digits typed, the split below and the
                // trimming all use the same character, for example '.' or ','.
                val decimalSeparator = DecimalFormatSymbols.getInstance().decimalSeparator
                val textView = view as TextView
                if (isFocused){
                    // Lets the other fields' focus-loss handlers know which detail was being
                    // edited when focus moves away.
                    adapter.currentDetail = currentDetail
                    val togglePlus = activity.findViewById<Switch>(R.id.measurement_list_mode_toggle)
                    if (togglePlus.isChecked) {
                        textView.startAnimation(blinkAnimation)
                        textView.setTextColor(stanleyYellow)
                        // Keypad edits: a digit key, the separator key and the delete key. Each
                        // edit ends with updateMetricValue, even when the key was ignored.
                        activity.keypadListener = object : KeypadListener {
                            override fun onLoadProgress(digit: Int) {
                                val splits = textView.text.split(decimalSeparator)
                                val wholeNumbers = splits[0]
                                val fracNumbers = if (splits.size > 1) splits[1] else ""
                                // Allows at most three whole digits before a separator is typed.
                                // For example, "123" plus 4 stays "123".
                                if (wholeNumbers.length == 3 && !textView.text.contains(decimalSeparator)) {
                                    updateMetricValue()
                                    return
                                }
                                else if (fracNumbers.length == 4) {
                                    updateMetricValue()
                                    return
                                }
                                else {
                                    if (textView.text == "0" + decimalSeparator) {
                                        textView.setText("${textView.text}$digit")
                                    }
                                    else if (wholeNumbers == "0" && !textView.text.contains(decimalSeparator)) {
                                        textView.setText("$digit")
                                        updateMetricValue()
                                        return
                                    }
                                    else {
                                        textView.setText("${textView.text}$digit")
                                    }
                                }
                                updateMetricValue()
                            }

                            // Appends the separator only once. For example, "12" becomes "12.",
                            // and a second press changes nothing.
                            override fun onLoadStarted() {
                                if (textView.text.contains(decimalSeparator)) {
                                    updateMetricValue()
                                    return
                                }
                                else {
                                    textView.setText("${textView.text}$decimalSeparator")
                                }
                                updateMetricValue()
                            }

                            // Acts as backspace. It drops the last character, then trims a
                            // separator left dangling at either end. For example, "12.5" becomes
                            // "12", and a single character such as "5" becomes "0".
                            override fun onLoadFinished() {
                                if (textView.text.length < 2) {
                                    textView.setText("0")
                                    updateMetricValue()
                                    return
                                }
                                textView.setText(textView.text.subSequence(0, textView.text.length -1).toString().trim(decimalSeparator))
                                updateMetricValue()
                            }
                        }
                        // The separator key and its divider line are shown only while the metric
                        // field is being edited by keypad, and both are hidden again on focus
                        // loss.
                        val separator = activity.findViewById<TextView>(R.id.measurement_keyboard_separator)
                        separator.visibility = View.VISIBLE
                        val leftVertical = activity.findViewById<View>(R.id.measurement_keyboard_0_separator_vertical_line)
                        leftVertical.visibility = View.VISIBLE
                    }
                    else {
                        itemView.findViewById<TextView>(R.id.txt_ft_val).setTextColor(stanleyYellow)
                        itemView.findViewById<TextView>(R.id.txt_in_val).setTextColor(stanleyYellow)
                        itemView.findViewById<TextView>(R.id.txt_m_val).setTextColor(stanleyYellow)
                        itemView.findViewById<TextView>(R.id.txt_frac_divisor).setTextColor(stanleyYellow)
                        itemView.findViewById<View>(R.id.frac_separator).setBackgroundColor(stanleyYellow)
                        itemView.findViewById<TextView>(R.id.txt_frac_dividend).setTextColor(stanleyYellow)
                        itemView.findViewById<TextView>(R.id.txt_ft_val).startAnimation(blinkAnimation)
                        itemView.findViewById<TextView>(R.id.txt_in_val).startAnimation(blinkAnimation)
                        itemView.findViewById<TextView>(R.id.txt_m_val).startAnimation(blinkAnimation)
                        itemView.findViewById<LinearLayout>(R.id.container_frac).startAnimation(blinkAnimation)
                    }
                    return
                }
                // Focus loss uses the detail stored in the adapter, not this row's field. The
                // first detail in the list is never colored by its value and always reset to
                // white, as is a measure that does not parse.
                val previousVal = adapter.currentDetail?.measure?.toDoubleOrNull()
                val doColor = adapter.measurementDetails.indexOf(adapter.currentDetail) == 0
                if (previousVal != null && !doColor) {
                    applyColor(previousVal)
                }
                else {
                    resetColor()
                }
                // Cleared so no other handler treats this detail as the one being edited.
                adapter.currentDetail = null
                itemView.findViewById<TextView>(R.id.txt_ft_val).clearAnimation()
                itemView.findViewById<TextView>(R.id.txt_in_val).clearAnimation()
                itemView.findViewById<TextView>(R.id.txt_m_val).clearAnimation()
                itemView.findViewById<LinearLayout>(R.id.container_frac).clearAnimation()
                activity.keypadListener = null
                // Normalizes the shown value. Trailing zeros after the separator are removed, then
                // a trailing separator, and an empty result becomes "0". For example, "12.500"
                // becomes "12.5", "3." becomes "3" and "0.000" becomes "0".
                textView.setText(textView.text.let { if (it.contains(decimalSeparator)) it.trimEnd('0').trimEnd(decimalSeparator) else it }.let { if (it.isEmpty())  "0" else it })
                val separator = activity.findViewById<TextView>(R.id.measurement_keyboard_separator)
                separator.visibility = View.GONE
                val leftVertical = activity.findViewById<View>(R.id.measurement_keyboard_0_separator_vertical_line)
                leftVertical.visibility = View.GONE
            }
        }

        // Shared by the feet and inches fields. Digits fill the field from the right and are
        // left-padded with zeros. There is no separator key, so onLoadStarted does nothing.
        val onFocusChangeListener = View.OnFocusChangeListener { view, isFocused ->
            val textView = view as? TextView ?: return@OnFocusChangeListener
            // Feet hold up to three digits; every other view using this listener (here, inches)
            // holds two.
            val fieldMaxLength = if (view.id == R.id.txt_ft_val) 3 else 2
            if (isFocused){
                adapter.currentDetail = currentDetail
                val togglePlus = activity.findViewById<Switch>(R.id.measurement_list_mode_toggle)
                if (togglePlus.isChecked) {
                    textView.startAnimation(blinkAnimation)
                    textView.setTextColor(stanleyYellow)
                    activity.keypadListener = object : KeypadListener {
                        override fun onLoadProgress(digit: Int) {
                            // Leading zeros are padding only, so they are stripped before counting
                            // digits. For example, "005" counts as one digit.
                            val newText = textView.text.trimStart('0')
                            if (newText.length == fieldMaxLength) {
                                updateImperialValue()
                                return
                            }
                            // Example for feet: "057" is stripped to "57", and 3 is appended to
                            // give "573". Inches "01" plus 2 gives 12.
                            var newFieldVal = "$newText$digit"
                            val newDoubleVal = newFieldVal.toDouble()
                            // Inches above 11 are refused, so the 12 in the example above leaves
                            // the field unchanged.
                            if (textView.id == R.id.txt_in_val && newDoubleVal > 11.0) {
                                updateImperialValue()
                                return
                            }
                            while (newFieldVal.length < fieldMaxLength) {
                                newFieldVal = "0$newFieldVal"
                            }
                            textView.setText(newFieldVal)
                            updateImperialValue()
                        }

                        override fun onLoadStarted() {
                        }

                        // Backspace. It removes the rightmost significant digit and re-pads the
                        // field. For example, feet "057" becomes "005", and a field holding only
                        // zeros is left unchanged.
                        override fun onLoadFinished() {
                            val updatedField = textView.text.trimStart('0')
                            if (updatedField.isEmpty()) {
                                updateImperialValue()
                                return
                            }
                            var newFieldVal = updatedField.subSequence(0, updatedField.length -1).toString()
                            while (newFieldVal.length < fieldMaxLength) {
                                newFieldVal = "0$newFieldVal"
                            }
                            textView.setText(newFieldVal)
                            updateImperialValue()
                        }
                    }
                    // Typing comes from the activity's keypad, so the system soft keyboard is
                    // dismissed.
                    hideKeyboard(view)
                }
                else {
                    itemView.findViewById<TextView>(R.id.txt_ft_val).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_in_val).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_m_val).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_frac_divisor).setTextColor(stanleyYellow)
                    itemView.findViewById<View>(R.id.frac_separator).setBackgroundColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_frac_dividend).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_ft_val).startAnimation(blinkAnimation)
                    itemView.findViewById<TextView>(R.id.txt_in_val).startAnimation(blinkAnimation)
                    itemView.findViewById<TextView>(R.id.txt_m_val).startAnimation(blinkAnimation)
                    itemView.findViewById<LinearLayout>(R.id.container_frac).startAnimation(blinkAnimation)
                }
                return@OnFocusChangeListener
            }
            // Focus loss here does the same coloring and cleanup as the metric field, but leaves
            // the text as it is, since padding keeps these fields at fixed width.
            val previousVal = adapter.currentDetail?.measure?.toDoubleOrNull()
            val doColor = adapter.measurementDetails.indexOf(adapter.currentDetail) == 0
            if (previousVal != null && !doColor) {
                applyColor(previousVal)
            }
            else {
                resetColor()
            }
            adapter.currentDetail = null
            itemView.findViewById<TextView>(R.id.txt_ft_val).clearAnimation()
            itemView.findViewById<TextView>(R.id.txt_in_val).clearAnimation()
            itemView.findViewById<TextView>(R.id.txt_m_val).clearAnimation()
            itemView.findViewById<LinearLayout>(R.id.container_frac).clearAnimation()
            activity.keypadListener = null
        }
        itemView.findViewById<TextView>(R.id.txt_ft_val).onFocusChangeListener = onFocusChangeListener
        itemView.findViewById<TextView>(R.id.txt_in_val).onFocusChangeListener = onFocusChangeListener

        // Handles focus on the fraction group. In keypad mode it swaps the number keyboard for the
        // fraction picker, and restores the keyboard on focus loss.
        val container = itemView.findViewById<LinearLayout>(R.id.container_frac)
        container.onFocusChangeListener = View.OnFocusChangeListener { view, isFocused ->
            if (isFocused) {
                adapter.currentDetail = currentDetail
                val togglePlus = activity.findViewById<Switch>(R.id.measurement_list_mode_toggle)
                if (togglePlus.isChecked) {
                    view.startAnimation(blinkAnimation)
                    view.findViewById<TextView>(R.id.txt_frac_dividend).setTextColor(stanleyYellow)
                    view.findViewById<View>(R.id.frac_separator).setBackgroundColor(stanleyYellow)
                    view.findViewById<TextView>(R.id.txt_frac_divisor).setTextColor(stanleyYellow)
                    val numberKeyboard = activity.findViewById<GridLayout>(R.id.measurement_keyboard)
                    numberKeyboard.visibility = View.GONE
                    activity.findViewById<RecyclerView>(R.id.fraction_picker).visibility = View.VISIBLE
                    activity.unitListener = object : FractionListener {
                        override fun onFractionSelected(fraction: String) {
                            // The numerator is left-padded to two characters. For example, "3/8"
                            // gives "03".
                            var dividendTxt = fraction.split('/')[0]
                            while (dividendTxt.length < 2) {
                                dividendTxt = "0$dividendTxt"
                            }
                            itemView.findViewById<TextView>(R.id.txt_frac_dividend).text = dividendTxt
                            // A one-character value has no divisor part, so "00" is shown. For
                            // example, "0" yields "00" over "00".
                            var divisorTxt = if (fraction.length > 1) fraction.split('/')[1] else "00"
                            while (divisorTxt.length < 2) {
                                divisorTxt = "0$divisorTxt"
                            }
                            itemView.findViewById<TextView>(R.id.txt_frac_divisor).text = divisorTxt
                            updateImperialValue()
                            // Moves focus to feet once a fraction is picked. This fires this
                            // container's focus-loss branch, which brings back the number keyboard
                            // and clears unitListener.
                            itemView.findViewById<TextView>(R.id.txt_ft_val).requestFocus()
                        }
                    }
                }
                else {
                    itemView.findViewById<TextView>(R.id.txt_ft_val).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_in_val).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_m_val).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_frac_divisor).setTextColor(stanleyYellow)
                    itemView.findViewById<View>(R.id.frac_separator).setBackgroundColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_frac_dividend).setTextColor(stanleyYellow)
                    itemView.findViewById<TextView>(R.id.txt_ft_val).startAnimation(blinkAnimation)
                    itemView.findViewById<TextView>(R.id.txt_in_val).startAnimation(blinkAnimation)
                    itemView.findViewById<TextView>(R.id.txt_m_val).startAnimation(blinkAnimation)
                    itemView.findViewById<LinearLayout>(R.id.container_frac).startAnimation(blinkAnimation)
                }
                return@OnFocusChangeListener
            }
            val previousVal = adapter.currentDetail?.measure?.toDoubleOrNull()
            val doColor = adapter.measurementDetails.indexOf(adapter.currentDetail) == 0
            if (previousVal != null && !doColor) {
                applyColor(previousVal)
            }
            else {
                resetColor()
            }
            adapter.currentDetail = null
            itemView.findViewById<TextView>(R.id.txt_ft_val).clearAnimation()
            itemView.findViewById<TextView>(R.id.txt_in_val).clearAnimation()
            itemView.findViewById<TextView>(R.id.txt_m_val).clearAnimation()
            itemView.findViewById<LinearLayout>(R.id.container_frac).clearAnimation()
            // Undoes the swap made on focus gain, and detaches the fraction listener so picks no
            // longer reach this row.
            val numberKeyboard = activity.findViewById<GridLayout>(R.id.measurement_keyboard)
            numberKeyboard.visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.fraction_picker).visibility = View.GONE
            activity.unitListener = null
        }
    }

    /**
     * Forces every value part red. Passing 0.0 also skips the yellow re-highlighting of focused
     * parts in applyColor.
     */
    fun showErrorColor() {
        applyColor(0.0, R.color.sm_error_red)
    }

    /**
     * Colors the row from a value: red when the value is exactly 0.0, white otherwise, unless
     * color overrides the choice. For a nonzero value, any part that still has focus is turned
     * yellow again, so a row edited to 1.5 with feet focused shows white with yellow feet.
     */
    private fun applyColor(previousVal: Double, color: Int? = null) {
        val doColor =
            if (previousVal == 0.0) R.color.sm_error_red
            else R.color.white
        if (color != null)
            setAllColors(color)
        else
            setAllColors(doColor)
        val stanleyYellow = activity.resources.getColor(R.color.sm_stanley_yellow)
        if (previousVal != 0.0 ) {
            if (itemView.findViewById<TextView>(R.id.txt_m_val).hasFocus())
                itemView.findViewById<TextView>(R.id.txt_m_val).setTextColor(stanleyYellow)
            if (itemView.findViewById<TextView>(R.id.txt_ft_val).hasFocus())
                itemView.findViewById<TextView>(R.id.txt_ft_val).setTextColor(stanleyYellow)
            if (itemView.findViewById<TextView>(R.id.txt_in_val).hasFocus())
                itemView.findViewById<TextView>(R.id.txt_in_val).setTextColor(stanleyYellow)
            if (itemView.findViewById<LinearLayout>(R.id.container_frac).hasFocus()) {
                itemView.findViewById<TextView>(R.id.txt_frac_divisor).setTextColor(stanleyYellow)
                itemView.findViewById<View>(R.id.frac_separator).setBackgroundColor(stanleyYellow)
                itemView.findViewById<TextView>(R.id.txt_frac_dividend).setTextColor(stanleyYellow)
            }
        }
    }

    /**
     * Resolves the color resource once and applies it to the text of all value parts and to the
     * fraction line's background.
     */
    fun setAllColors(colorId: Int) {
        val c = activity.resources.getColor(colorId)
        itemView.findViewById<TextView>(R.id.txt_m_val).setTextColor(c)
        itemView.findViewById<TextView>(R.id.txt_ft_val).setTextColor(c)
        itemView.findViewById<TextView>(R.id.txt_in_val).setTextColor(c)
        itemView.findViewById<TextView>(R.id.txt_frac_divisor).setTextColor(c)
        itemView.findViewById<View>(R.id.frac_separator).setBackgroundColor(c)
        itemView.findViewById<TextView>(R.id.txt_frac_dividend).setTextColor(c)
    }

    private fun MeasurementViewHolder.resetColor() {
        setAllColors(R.color.white)
    }

    /**
     * Reads the metric field, stores it as a double string in currentDetail.measure and recolors
     * the row.
     */
    private fun updateMetricValue() {
        // Removes a separator at either end so that partial input such as "12." or ".5" can still
        // be parsed.
        var numberWithWhitespacesTrimmed = itemView.findViewById<TextView>(R.id.txt_m_val).text.trim(DecimalFormatSymbols.getInstance().decimalSeparator).toString()
        if (numberWithWhitespacesTrimmed.isNotEmpty()) {
            val index = numberWithWhitespacesTrimmed.indexOf(",")
            if (index >= 0)
                numberWithWhitespacesTrimmed = numberWithWhitespacesTrimmed.replace(",", ".")
        }
        val value = if (numberWithWhitespacesTrimmed.isEmpty()) 0.0 else numberWithWhitespacesTrimmed.toDouble()
        activity.hasUnsavedChanges = true
        // Stored in Double.toString form. For example, typed "12" is saved as "12.0".
        currentDetail?.measure = value.toString()
        AppLogger.logDebug("MeasurementListVH", "New meter val (metric): ${currentDetail?.measure}")
        // The first detail in the adapter list is never shown red for a zero value. It is
        // recolored only once its value is nonzero, while other rows go red at zero.
        val doColor = adapter.measurementDetails.indexOf(currentDetail) == 0
        if (!doColor) {
            applyColor(value)
            return
        }
        if (doColor && value != 0.0) {
            applyColor(value)
        }
    }

    /**
     * Rebuilds the measure from all three imperial parts after any one of them changes, and
     * applies the same first-row coloring rule as updateMetricValue.
     */
    private fun updateImperialValue() {
        // Fields are zero-padded, so the padding is stripped, and an all-zero field is read as
        // 0.0.
        val numberWithWhitespacesTrimmedFeet = itemView.findViewById<TextView>(R.id.txt_ft_val).text.trimStart('0').toString()
        val numberWithWhitespacesTrimmedInch = itemView.findViewById<TextView>(R.id.txt_in_val).text.trimStart('0').toString()
        val feet = if (numberWithWhitespacesTrimmedFeet.isEmpty()) 0.0 else numberWithWhitespacesTrimmedFeet.toDouble()
        val inches = if (numberWithWhitespacesTrimmedInch.isEmpty()) 0.0 else numberWithWhitespacesTrimmedInch.toDouble()
        // Builds "dividend/divisor" from the two padded fraction texts, for example "03/08", and
        // hands it to parseFraction.
        val fraction = "${itemView.findViewById<TextView>(R.id.txt_frac_dividend).text}/${itemView.findViewById<TextView>(R.id.txt_frac_divisor).text}".parseFraction()
        activity.hasUnsavedChanges = true
        // The number from MeasurementUtil.feetInchesToMeters becomes the stored measure, so the
        // metric and imperial editors write the same field.
        val value = MeasurementUtil.feetInchesToMeters(feet, inches, fraction)
        currentDetail?.measure = value.toString()
        AppLogger.logDebug("MeasurementListVH", "New meter val (imperial): ${currentDetail?.measure}")
        val doColor = adapter.measurementDetails.indexOf(currentDetail) == 0
        if (!doColor) {
            applyColor(value)
            return
        }
        if (doColor && value != 0.0) {
            applyColor(value)
        }
    }

    /**
     * Asks the input method service to hide any soft keyboard attached to the given view's window.
     */
    private fun MeasurementViewHolder.hideKeyboard(view1: View) {
        val imm = view1.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view1.windowToken, 0)
    }

    companion object
}
