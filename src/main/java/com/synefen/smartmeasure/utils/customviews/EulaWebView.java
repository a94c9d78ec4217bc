package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A {@link WebView} that can hold a scroll callback and reports its scrollable content height. */
public class EulaWebView extends WebView {

    public interface ScrollChangedCallback {
    }

    private ScrollChangedCallback onScrollChangedCallback;

    public EulaWebView(Context context) {
        // Chains down with null attributes and default style 0.
        this(context, null);
    }

    public EulaWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EulaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The content height of the current WebView in pixels, less the height of the WebView.
     *
     * @return int pixels
     */
    @Override
    public int getContentHeight() {
        // Returns the scroll range left after one screen, e.g. range 3000 px in a 1000 px view
        // gives 2000. It is zero or negative when content fits the view.
        return computeVerticalScrollRange() - this.getHeight();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    /**
     * Stores the scroll callback.
     * @param onScrollChangedCallback The callback to store.
     */
    public void setOnScrollChangedCallback(final ScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }
}
