/*
 * Adds equal spacing between the cells of a three-column grid.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 3;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
        this.includeEdge = false;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // The constructor always sets includeEdge false, so this branch runs, and each column
            // gets two thirds of the spacing in total. With spacing 30: column 0 gets left 0 and
            // right 20, column 1 gets 10 and 10, column 2 gets 20 and 0. Every gap between columns
            // is then 30.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Positions 0 to 2 form the first row and get no top spacing.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
