/*
 * A FrameLayout that can hand its touch stream to an optional GestureDetector before its children
 * see it. With no detector it intercepts exactly as FrameLayout does.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GestDetectFrameLayout extends FrameLayout {
    private GestureDetector gestureDetector;

    public GestDetectFrameLayout(Context context) {
        super(context);
    }

    public GestDetectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestDetectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the detector returns true, this layout intercepts the gesture: children get
        // ACTION_CANCEL and later events go to this layout's onTouchEvent. What the detector
        // returns depends on its listener.
        if(gestureDetector != null){
            return gestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setGestureDetector(GestureDetector detector){
        gestureDetector = detector;
    }
}
