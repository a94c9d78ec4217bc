/*
 * Shows a list of strings in a Spinner using the platform simple_spinner_item layout with small
 * black text. The open list builds each row through getView and only adds padding, so closed and
 * open rows look the same.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import java.util.List;

public final class ThemedSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> items;

    public ThemedSpinnerAdapter(Context context, List<String> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        this.context = context;
        items = objects;
    }

    // Affects default (closed) state of the spinner
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses simple_spinner_item, whose root is a TextView, so this
        // cast succeeds.
        TextView view = (TextView)super.getView(position, convertView, parent);
        view.setText(items.get(position));
        view.setTextAppearance(context, android.R.style.TextAppearance_Small);
        view.setTextColor(context.getResources().getColor(R.color.black));
        return view;
    }

    // Affects opened state of the spinner
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView, parent);
        // getDimension returns a float in pixels, truncated to int here; the padding goes on the
        // left, top and bottom, with none on the right.
        int p = (int)context.getResources().getDimension(R.dimen.margin_widget);
        view.setPadding(p, p, 0, p);
        return view;
    }
}
