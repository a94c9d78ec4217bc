/*
 * A RecyclerView shows a separate placeholder view while its adapter has no items and hides it
 * once items exist. setAdapter moves one shared data observer from the old adapter to the new one
 * and refreshes visibility. The observer refreshes visibility again whenever the data changes or
 * items are inserted or removed.
 */
package com.synefen.smartmeasure.utils.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class PlaceholderRecyclerView extends RecyclerView {

    private View placeholderView;

    public PlaceholderRecyclerView(Context context) {
        super(context);
    }

    public PlaceholderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceholderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is detached from the old adapter so that adapter's changes no longer toggle
        // the placeholder.
        final Adapter oldAdapter = getAdapter();
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(adapterObserver);
        updatePlaceholderVisibility();
    }

    private void updatePlaceholderVisibility() {
        if (placeholderView != null && getAdapter() != null) {
            // Placeholder visibility follows the item count: 0 items shows the placeholder, and
            // any positive count hides it. Nothing happens until both a placeholder and an adapter
            // are set.
            final boolean emptyViewVisible =
                    getAdapter().getItemCount() > 0;
            placeholderView.setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    /**
     * Setting the placeholder does not refresh its visibility. That happens on the next setAdapter
     * or data notification.
     */
    public void setPlaceholderView(View pv) {

        placeholderView = pv;
    }

    /**
     * Only full changes, insertions and removals are handled, and these are the notifications that
     * can change the item count.
     */
    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updatePlaceholderVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updatePlaceholderVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updatePlaceholderVisibility();
        }
    };
}
