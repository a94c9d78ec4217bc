/*
 * A ViewPager sizes its height to fit its tallest child instead of taking the height its parent
 * offers. onMeasure measures every child with free height and takes the largest result. It adds a
 * decor view's measured height in one case, then hands an exact height spec to ViewPager's own
 * measuring.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WrapHeightViewPager extends ViewPager {
    public WrapHeightViewPager(Context context) {
        super(context);
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Children are measured at full width with free height.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxChildHeight = 0;
        View decor = null;

        // setup children
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // Each child is measured with the pager's own width spec. Decor children are measured
            // too, so they also count toward the maximum.
            child.measure(widthMeasureSpec, childHeightSpec);
            int h = child.getMeasuredHeight();
            if (h > maxChildHeight) {
                maxChildHeight = h;
            }
            final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();
            // When several children are decor views, only the last one found is kept.
            if (lp.isDecor) {
                decor = child;
            }
        }

        //determine pager height
        int h = maxChildHeight;

        //check the decor views if any
        if (decor != null) {
            // getHeight is the decor's height from the last layout, which is 0 before the first
            // layout. getMeasuredHeight is the value just measured. When the two differ, the decor
            // height is added. For example, pages of 300 and a decor measured at 48 but not yet
            // laid out give 348.
            final int decorHeight = decor.getHeight();
            if (decorHeight != maxChildHeight) {
                h = maxChildHeight + decor.getMeasuredHeight();
            }
        }

        // EXACTLY forces ViewPager to use h whatever height the parent offered.
        int finalH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, finalH);
    }
}
