/*
 * A LinearLayout whose four constructors pass their arguments to the superclass unchanged. Its
 * only behavior comes from the DecorView annotation, which makes a ViewPager lay it out as fixed
 * decoration beside the pages rather than treat it as a page.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that a {@link ViewPager} treats as a decor view.
 */
@ViewPager.DecorView
public class DecorContainer extends LinearLayout {
    public DecorContainer(Context context) {
        super(context);
    }

    public DecorContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecorContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DecorContainer(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
