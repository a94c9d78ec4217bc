/*
 * A vertical layout stacking a large percentage label above a SeekBar, both created in code.
 * setOff and setOn switch between two sets of drawables, enable or disable the bar, set its
 * progress and show or hide the label. The constructor ends in the off state, so a new instance
 * shows a disabled bar at 0 with the label hidden.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

public class LightSeekBarLightIntensity extends LinearLayout {

    private static final String TAG = "LightSeekBarLightIntensity";
    private Context context;
    private Resources resources;
    private TextView valueLabel;
    public SeekBar seekBar;

    final int sidePadding = 24;
    final int topPadding = 24;
    final int bottomPadding = 0;
    final int extraPadding = 0;

    public LightSeekBarLightIntensity(Context context) {
        super(context);
        initViews(context);
    }

    public LightSeekBarLightIntensity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LightSeekBarLightIntensity(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Every constructor routes here, so the children are always built in code and never inflated
     * from XML.
     */
    private void initViews(Context context) {
        this.context = context;
        this.resources = this.context.getResources();

        seekBar = new SeekBar(this.context);
        valueLabel = new TextView(this.context);

        /*
        * VERTICAL ALIGN
        * */
        this.setOrientation(LinearLayout.VERTICAL);

        /*
        * VERTICAL CENTER
        * */
        this.setGravity(Gravity.CENTER_VERTICAL);


        /*
        * ADD LABEL
        * */
        this.addView(valueLabel);

        /*
        * ADD SEEKBAR
        * */
        this.addView(seekBar);


        /*
        * SET LABEL POSITION IN PARENT
        * */
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // This bottom margin is a raw 10 px, so it does not scale with screen density.
        labelLayoutParams.bottomMargin = 10;
        valueLabel.setLayoutParams(labelLayoutParams);

        /*
        * DEFAULT VALUE
        * */
        valueLabel.setText("0%");
        valueLabel.setTextColor(resources.getColor(R.color.white));
        // The single-argument setTextSize is in sp, so this is 40 sp; the icon padding below is a
        // raw 12 px.
        valueLabel.setTextSize(40.0f);

        /*
        * SET ICON
        * */
        valueLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_light_intensity, 0, 0, 0);
        valueLabel.setCompoundDrawablePadding(12);

        /*
        * SET TYPEFACE
        * */
        valueLabel.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/OpenSans-Light.ttf"));
        // Re-applies the loaded asset typeface with a bold style; the asset is loaded again each
        // time the view is built.
        valueLabel.setTypeface(valueLabel.getTypeface(), Typeface.BOLD);
        valueLabel.invalidate();

        // Only the horizontal padding is density-scaled, 24 dp on each side.
        seekBar.setPadding(dpToPx(24), dpToPx(0), dpToPx(24), dpToPx(0));

        // The constructor ends in the off state, so the label's "0%" default stays hidden until
        // setOn is called.
        setOff();

    }

    public final void setOff() {
        seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.light_seekbar_progress_drwable_off));
        seekBar.setThumb(context.getResources().getDrawable(R.drawable.light_seekbar_thumb_off));
        seekBar.setSplitTrack(false);
        seekBar.setEnabled(false);
        setProgressValue(0);
        // INVISIBLE rather than GONE keeps the label's space, so the SeekBar does not jump when
        // switching between on and off.
        valueLabel.setVisibility(INVISIBLE);
    }

    public void setOn(int seekValue) {
        seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.light_seekbar_progress_drwable_on));
        seekBar.setThumb(context.getResources().getDrawable(R.drawable.light_seekbar_thumb_on));
        seekBar.setSplitTrack(false);
        seekBar.setEnabled(true);
        setProgressValue(seekValue);
        valueLabel.setVisibility(VISIBLE);
        // The string resource is used as a format pattern with seekValue as its only argument, and
        // the value is also set as the bar's progress.
        String labelValue = String.format(context.getResources().getString(R.string.light_intensity_indicator_placeholder), seekValue);
        valueLabel.setText(labelValue);
    }



    private void setProgressValue(int progressValue) {
        seekBar.setProgress(progressValue);
    }

    private int dpToPx(int dp) {
        // Density is multiplied as a float and the result rounded. For example, at 1.5 24 dp
        // → 36 px, and at 2.625 24 dp → 63 px.
        return Math.round(dp * resources.getDisplayMetrics().density);
    }
}
