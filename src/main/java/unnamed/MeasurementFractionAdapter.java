/*
 * Shows a list of fraction strings in a RecyclerView, one inflated row per entry, and wires each
 * row's text view to a click listener that reports that row's fraction back to the measurement
 * list screen. The adapter keeps the list reference it was given, so the item count and the bound
 * text follow that list's current contents.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.MeasurementListActivity;

import java.util.List;

public final class MeasurementFractionAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FractionViewHolder holder1 = (FractionViewHolder) holder;

        TextView fraction = (TextView) holder1.itemView.findViewById(R.id.txt_fraction);
        fraction.setText(fractions.get(position));

        TextView newFraction = (TextView) holder1.itemView.findViewById(R.id.txt_fraction);
        // A new listener is built on each bind with the current position, because a recycled row
        // can be rebound to a different position.
        newFraction.setOnClickListener(new FractionClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return fractions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_measurement_fraction, parent, false);

        FractionViewHolder holder = new FractionViewHolder(v);
        return holder;
    }

    public MeasurementFractionAdapter(MeasurementListActivity activity, List<String> fractions) {
        this.activity = activity;
        this.fractions = fractions;
    }

    final MeasurementListActivity activity;
    final List<String> fractions;
}
