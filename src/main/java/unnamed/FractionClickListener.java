/*
 * Reports the fraction shown at one fixed adapter position to the list screen's unit listener when
 * that row is tapped.
 */
package unnamed;

import android.view.View;

final class FractionClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        FractionListener listener = adapter.activity.unitListener;
        // When no listener is set, the tap is ignored.
        if (listener != null)
            listener.onFractionSelected(adapter.fractions.get(position));
    }

    FractionClickListener(MeasurementFractionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    private final MeasurementFractionAdapter adapter;
    private final int position;
}
