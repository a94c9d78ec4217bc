/*
 * A height-wrapping ViewPager whose swipe paging can be switched on or off. While swiping is off,
 * the pager neither intercepts nor handles touches and reports that it cannot scroll horizontally.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeControlWrapHeightViewPager extends WrapHeightViewPager {

    /**
     * Defaults to false, so swiping stays off until setSwipeEnabled(true) is called.
     */
    private boolean swipeEnabled;

    public SwipeControlWrapHeightViewPager(Context context) {
        super(context);
    }

    public SwipeControlWrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, the short-circuit skips the ViewPager handling entirely and returns
        // false, so touches pass on to the children.
        return this.swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return this.swipeEnabled && super.canScrollHorizontally(direction);
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
