package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of page dots: the current page's dot is filled, the others are grey.
 */
public class ViewPagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorCount(int count) {
        this.count = count;
        invalidate();
    }

    /**
     * animate is accepted for the callers; the dot moves at once.
     */
    public void setCurrentIndex(int index, boolean animate) {
        this.current = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 4f;
        float step = r * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFF333333 : 0xFFBBBBBB);
            canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
        }
    }
}
