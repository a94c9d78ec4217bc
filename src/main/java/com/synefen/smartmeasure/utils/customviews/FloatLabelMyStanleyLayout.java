/*
 * Builds a floating-label text field as a vertical LinearLayout: a label TextView is added in the
 * constructor, and the single EditText child added from XML or code is followed by a smaller error
 * TextView. Edits, focus changes and the error setters all recolour the label and swap the
 * EditText's underline drawable between white, yellow and red. Text watching and updateLabel keep
 * the label in step with whether the field has text. The EditText must be added after
 * construction, because addView relies on the label and error views the constructor creates.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import unnamed.FontCache;
import unnamed.AppLogger;

public class FloatLabelMyStanleyLayout extends LinearLayout {

    private EditText editText;
    private TextView label;
    private TextView errorLabel;
    /**
     * Label text: read from attribute index 1, or copied from the EditText's own hint in
     * setEditText when that attribute is empty; updateLabel re-applies it to the label.
     */
    private CharSequence hint;
    private CharSequence error;

    public FloatLabelMyStanleyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabelMyStanleyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);

        // The getters below read this styleable by raw index; each padding falls back to
        // getDefaultPadding, which is 0 px.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FloatLabelLayout);

        final int paddingLeft = attributes.getDimensionPixelSize(3, getDefaultPadding());
        final int paddingTop = attributes.getDimensionPixelSize(5, getDefaultPadding());
        final int paddingRight = attributes.getDimensionPixelSize(4, getDefaultPadding());
        final int paddingBottom = attributes.getDimensionPixelSize(2, getDefaultPadding());

        this.hint = attributes.getText(1);

        this.label = new TextView(context);
        this.label.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        this.label.setTypeface(FontCache.getOpenSansLightAlt());
        this.label.setSingleLine(true);
        this.label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.label.setHorizontallyScrolling(true);
        this.label.setText(hint);
        this.label.setTextAppearance(context, attributes.getResourceId(6, android.R.style.TextAppearance_Medium));
        // A pivot at the top-left corner makes the scale animation in updateLabel shrink the label
        // toward its top-left rather than its centre.
        ViewCompat.setPivotX(this.label, 0);
        ViewCompat.setPivotY(this.label, 0);
        // The label is added in the constructor, so it becomes the first child and sits above the
        // EditText added later.
        this.addView(label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.label.setTextColor(getResources().getColor(R.color.white));

        this.errorLabel = new TextView(context);
        this.errorLabel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        this.errorLabel.setTypeface(FontCache.getOpenSansLightAlt());
        ViewCompat.setPivotX(this.errorLabel, 0);
        ViewCompat.setPivotY(this.errorLabel, 0);
        this.errorLabel.setTextAppearance(context, attributes.getResourceId(6, android.R.style.TextAppearance_Medium));
        // Called after setTextAppearance, so this 12 sp size overrides whatever size the
        // appearance style gives.
        this.errorLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        attributes.recycle();

    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup's other addView overloads route here, so XML-inflated children pass through
        // this check too.
        if (child instanceof EditText) {
            setEditText((EditText) child);

            child.setBackground(getResources().getDrawable(R.drawable.white_underline));

            // The nested addView call below passes a TextView, which takes the else branch, so the
            // error label lands directly after the EditText without recursing further.
            super.addView(child, index, params);

            // Add the error label view after the EditText
            addView(errorLabel, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        } else {
            // Carry on adding the View...
            super.addView(child, index, params);
        }
    }

    private void setEditText(EditText editText) {

        if (this.editText != null) {
            // setEditText runs for every EditText child, so a second EditText in the layout fails
            // here before it is added.
            throw new IllegalArgumentException("We already have an EditText, can only have one");
        }

        this.editText = editText;
        this.editText.setTypeface(FontCache.getOpenSansBoldAlt());

        // Update the label visibility with no animation
        updateLabel(false);

        // Add a TextWatcher so we know when the text has changed
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Update the label visibility with animation
                updateLabel(true);
            }
        });

        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On blur the underline is reset only when no error text is showing, so a red
                // error underline survives losing focus; otherwise it turns yellow with text and
                // white when empty.
                if (!hasFocus && errorLabel.getText().toString().isEmpty()) {
                   if (!TextUtils.isEmpty(FloatLabelMyStanleyLayout.this.editText.getText())) {
                       v.setBackground(getResources().getDrawable(R.drawable.yellow_underline));
                   } else {
                       v.setBackground(getResources().getDrawable(R.drawable.white_underline));
                   }
                }
            }
        });

        // We only set the EditText's hint to the label view's text if it's not explicitly set already in XML
        if (TextUtils.isEmpty(hint)) {
            // A hint given through the XML attribute takes priority; the EditText's hint is used
            // only as a fallback.
            setHint(this.editText.getHint());
        }

    }

    /**
     * Update the visibility of the floating label based on whether the EditText is blank or not.
     *
     * If the label becomes visible and animate is set, it is animated in.
     */
    private void updateLabel(boolean animate) {

        // Any non-empty text clears the error message, so typing after setError removes the error
        // text on the next afterTextChanged.
        if (!TextUtils.isEmpty(editText.getText())) {
            errorLabel.setText("");
            label.setTextColor(getResources().getColor(R.color.sm_stanley_yellow));
            editText.setBackground(getResources().getDrawable(R.drawable.yellow_underline));
            // The label starts visible and nothing here hides it, so this branch runs only if a
            // caller hides it through getLabel(); otherwise the else branch just re-applies the
            // hint.
            if (label.getVisibility() != VISIBLE) {
                if (animate) {
                    label.setVisibility(VISIBLE);
                    ViewCompat.setTranslationY(label, label.getHeight());

                    // The label starts at the EditText's text size, e.g. 48 px text over a 32 px
                    // label gives scale 1.5, then shrinks back to scale 1.
                    float scale = editText.getTextSize() / label.getTextSize();

                    ViewCompat.setScaleX(label, scale);
                    ViewCompat.setScaleY(label, scale);

                    // Animates from one label height below back to its place and to normal scale
                    // over 150 ms; setListener(null) drops any listener left from an earlier
                    // animation.
                    ViewCompat.animate(label)
                            .translationY(0)
                            .scaleY(1)
                            .scaleX(1)
                            .setDuration(150)
                            .setListener(null);

                } else {
                    label.setVisibility(VISIBLE);
                }

                // make sure the hint is hidden now
                editText.setHint(null);
                AppLogger.logDebug("FloatingLabel", "Label visible");

            } else {
                // Re-applies the hint text, since setHint may have changed it after the label was
                // shown.
                label.setText(hint);
            }
        } else {
            // With empty text only the underline is reset; the label colour and any error text
            // stay as they were.
            editText.setBackground(getResources().getDrawable(R.drawable.white_underline));
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getLabel() {
        return label;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        // Works before an EditText is attached because the label is created in the constructor.
        label.setText(hint);
    }

    public void setError(CharSequence errorText) {
        // A null error re-runs updateLabel without animation; it clears the error text and
        // restores the yellow styling only when the field has text.
        if(errorText == null) {
            updateLabel(false);
        } else {
            error = errorText;
            errorLabel.setText(error);
            errorLabel.setTextColor(getResources().getColor(R.color.sm_error_red));
            label.setTextColor(getResources().getColor(R.color.sm_error_red));
        }
    }

    public void setErrorWithUnderline(CharSequence errorText) {
        if(errorText == null) {
            updateLabel(false);
        } else {
            error = errorText;
            errorLabel.setText(error);
            errorLabel.setTextColor(getResources().getColor(R.color.sm_error_red));
            label.setTextColor(getResources().getColor(R.color.sm_error_red));
            // Same as setError, but also turns the underline red; the focus listener leaves it red
            // while error text is present.
            editText.setBackground(getResources().getDrawable(R.drawable.red_underline));
        }
    }

    private int getDefaultPadding() {
        // Converting 0 dip gives 0 px at every density, so padding attributes that are left unset
        // mean no padding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
    }
}
