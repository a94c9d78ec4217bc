/*
 * Plain view holder that wraps one inflated fraction row and adds no fields of its own.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class FractionViewHolder extends RecyclerView.ViewHolder {

    public FractionViewHolder(View v) {
        super(v);
    }
}
