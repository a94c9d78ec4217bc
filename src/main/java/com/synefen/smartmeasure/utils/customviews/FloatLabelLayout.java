/*
 * Wraps one EditText with a label above it and an error line below it, and tints the EditText's
 * underline by state. The constructor builds the label from styled attributes and adds it first.
 * When an EditText is added, usually by inflation, addView registers it and appends the error view
 * beneath it. Text and focus changes both run through updateLabel, which picks the underline tint
 * and reveals a hidden label once text exists. setError and setErrorWithUnderline turn the label
 * and error text red until a focused edit with text clears the error.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import unnamed.FontCache;
import unnamed.AppLogger;

public class FloatLabelLayout extends LinearLayout {

    private EditText editText;
    private TextView label;
    private TextView errorView;
    private CharSequence hint;
    private CharSequence error;
    private Interpolator interpolator;

    public FloatLabelLayout(Context context) {
        this(context, null);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Make sure that the EditText's label is always on top
        setOrientation(VERTICAL);
        // Attributes are read by index into the FloatLabelLayout styleable: 0 is gravity, 1 is the
        // hint, 2 to 5 are bottom, left, right and top padding, and 6 is the text appearance. Each
        // padding falls back to getDefaultPadding(), which is 0 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLabelLayout);
        final int leftPadding = a.getDimensionPixelSize(3, getDefaultPadding());
        final int topPadding = a.getDimensionPixelSize(5, getDefaultPadding());
        final int rightPadding = a.getDimensionPixelSize(4, getDefaultPadding());
        final int bottomPadding = a.getDimensionPixelSize(2, getDefaultPadding());

        hint = a.getText(1);
        float size = getResources().getDimension(R.dimen.login_form_label);

        int gravity = a.getInteger(0, 0);

        label = new TextView(context);
        label.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        label.setTypeface(FontCache.getOpenSansBold());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        label.setText(hint);
        // The pivot sits at the top-left corner, so the reveal scale in updateLabel shrinks toward
        // the label's left edge rather than its center.
        ViewCompat.setPivotX(label, 0f);
        ViewCompat.setPivotY(label, 0f);

        label.setTextAppearance(context, a.getResourceId(6,
                android.R.style.TextAppearance_Medium));

        // This goes through the addView override below and takes its non-EditText branch, so the
        // label becomes the first child, above any inflated EditText.
        addView(label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // This is set after setTextAppearance so that the gray replaces any color the appearance
        // style supplies.
        label.setTextColor(getResources().getColor(R.color.sm_inactive_gray));

        // Decide which gravity setting to use
        LayoutParams params = (LayoutParams) label.getLayoutParams();
        if (gravity == 0) {
            // Left gravity
            params.gravity = Gravity.LEFT;
        } else {
            // Right gravity
            params.gravity = Gravity.RIGHT;
        }
        label.setLayoutParams(params);

        // Error text view
        errorView = new TextView(context);
        // The error view is configured here but is added only when an EditText arrives, which
        // places it directly below that field.
        errorView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        errorView.setTypeface(FontCache.getOpenSansLightAlt());
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        ViewCompat.setPivotX(errorView, 0f);
        ViewCompat.setPivotY(errorView, 0f);

        errorView.setTextAppearance(context, a.getResourceId(6,
                android.R.style.TextAppearance_Medium));

        // Release the typed array
        a.recycle();
        interpolator = AnimationUtils.loadInterpolator(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        android.R.interpolator.fast_out_slow_in : android.R.anim.decelerate_interpolator);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // For an EditText, setEditText runs first, and it throws on a second EditText before
        // anything is added. The underline is tinted gray, the field is added, then errorView is
        // appended; that call re-enters this method through the else branch.
        if (child instanceof EditText) {
            setEditText((EditText) child);

            child.getBackground().mutate().setColorFilter(
                    getResources().getColor(R.color.sm_underline_gray), PorterDuff.Mode.SRC_ATOP);

            // Carry on adding the View...
            super.addView(child, index, params);
            addView(errorView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            // Carry on adding the View...
            super.addView(child, index, params);
        }
    }

    private void setEditText(EditText editText) {
        // If we already have an EditText, throw an exception
        if (this.editText != null) {
            throw new IllegalArgumentException("We already have an EditText, can only have one");
        }
        this.editText = editText;
        this.editText.setTypeface(FontCache.getOpenSansLightAlt());
        // Runs without animation, so text already present when the field is attached sets the
        // initial tint and label state.
        updateLabel(false);

        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-runs updateLabel, so typing into a focused field that has text
                // clears any shown error.
                updateLabel(true);
            }
        });

        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus with no error shown only resets the underline to gray. Gaining
                // focus, or losing it while an error shows, goes through updateLabel. That keeps
                // the red underline only when the field has text, because text without focus
                // changes no tint.
                if (!hasFocus && errorView.getText().toString().isEmpty()) {
                    view.getBackground().mutate().setColorFilter(
                            getResources().getColor(R.color.sm_underline_gray), PorterDuff.Mode.SRC_ATOP);
                } else {
                    updateLabel(true);
                }
            }
        });
    }

    private void updateLabel(boolean animate) {
        boolean hasText = !TextUtils.isEmpty(editText.getText());
        boolean isFocused = editText.isFocused();

        // Text with focus clears the error, grays the label and turns the underline yellow. Text
        // without focus changes nothing. An empty field is tinted yellow when focused and gray
        // otherwise.
        if (hasText) {
            if (isFocused) {
                errorView.setText("");
                label.setTextColor(getResources().getColor(R.color.sm_underline_gray));

                editText.getBackground().mutate().setColorFilter(
                        getResources().getColor(R.color.sm_stanley_yellow), PorterDuff.Mode.SRC_ATOP);
            }
        } else if (isFocused) {
            editText.getBackground().mutate().setColorFilter(
                    getResources().getColor(R.color.sm_stanley_yellow), PorterDuff.Mode.SRC_ATOP);
        } else {
            editText.getBackground().mutate().setColorFilter(
                    getResources().getColor(R.color.sm_underline_gray), PorterDuff.Mode.SRC_ATOP);
        }

        // Only show/hide if necessary
        if (label.getVisibility() != VISIBLE) {
            // The reveal runs only while the label is not VISIBLE. If the label is already visible
            // and text exists, its text is simply reset to the stored hint.
            if (hasText) {
                if (animate) {
                    label.setVisibility(View.VISIBLE);
                    // The label starts one label-height lower, over the input line, so it appears
                    // to float up out of the field.
                    ViewCompat.setTranslationY(label, label.getHeight());

                    // Both sizes are in pixels. For example, 48 px input text over a 32 px label
                    // gives 1.5, so the label starts at the input's size and shrinks to 1 over 150
                    // ms.
                    float scale = editText.getTextSize() / label.getTextSize();
                    ViewCompat.setScaleX(label, scale);
                    ViewCompat.setScaleY(label, scale);

                    ViewCompat.animate(label)
                            .translationY(0f)
                            .scaleY(1f)
                            .scaleX(1f)
                            .setDuration(150)
                            .setListener(null)
                            .setInterpolator(interpolator)
                            .start();
                } else {
                    label.setVisibility(View.VISIBLE);
                }
                // Once the label shows the hint, it is cleared from the EditText so the same text
                // is not shown twice.
                editText.setHint(null);
                AppLogger.logDebug("FloatingLabel", "Label visible");
            }
        } else if (hasText) {
            label.setText(hint);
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
        label.setText(hint);
    }

    /**
     * Turns the message and the label red but leaves the underline alone. The error remains until
     * updateLabel sees text with focus.
     */
    public void setError(CharSequence message) {
        this.error = message;
        errorView.setText(error);
        errorView.setTextColor(getResources().getColor(R.color.sm_error_red));
        this.label.setTextColor(getResources().getColor(R.color.sm_error_red));
    }

    /**
     * Same as setError plus a red underline. An EditText must already have been added, since
     * editText is dereferenced here.
     */
    public void setErrorWithUnderline(CharSequence message) {
        this.error = message;
        errorView.setText(error);
        errorView.setTextColor(getResources().getColor(R.color.sm_error_red));
        this.label.setTextColor(getResources().getColor(R.color.sm_error_red));
        editText.getBackground().mutate().setColorFilter(
                getResources().getColor(R.color.sm_error_red), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Converts 0 dp, so the result is 0 px on every display.
     */
    private int getDefaultPadding() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0, getResources().getDisplayMetrics());
    }
}
