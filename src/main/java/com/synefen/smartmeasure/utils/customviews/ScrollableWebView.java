/*
 * A WebView notifies one registered listener each time its scroll position changes, after the
 * WebView has done its own scroll handling.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollableWebView extends WebView {

    /**
     * Only one listener is held: setting a new one replaces it, and setting null stops the
     * notifications.
     */
    private OnScrollListener scrollListener;

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            // The listener learns only that a scroll happened, not the new or old offsets.
            scrollListener.onScroll();
        }
    }

    public interface OnScrollListener {
        void onScroll();
    }
}
