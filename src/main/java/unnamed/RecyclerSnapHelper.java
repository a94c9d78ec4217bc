/*
 * Keeps the parent's choice of snap target for a fling and passes that position to the listener
 * before returning it unchanged.
 */
package unnamed;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;

/**
 * Snaps the drawer to one item and reports the item it settles on.
 */
public class RecyclerSnapHelper extends LinearSnapHelper {
    public SnapListener snapListener;

    public interface SnapListener {
        void onPageOffset(int position);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // No listener is called for NO_POSITION, which means the parent found no target.
        if (snapListener != null && position != RecyclerView.NO_POSITION) {
            snapListener.onPageOffset(position);
        }
        return position;
    }
}
