/*
 * A ViewPager whose swipe paging starts switched off. While pagingEnabled is false, both touch
 * handlers return false, so the pager neither intercepts gestures meant for its pages nor responds
 * to them itself.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled=false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(pagingEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * Takes effect on the next touch event. Page changes made from code go through the unmodified
     * ViewPager and are not affected.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
