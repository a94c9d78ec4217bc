/*
 * Shows an array of strings as rows of the adapter_single_choice_select_list layout, each in title
 * case with a bold font. A row is inflated only when no recycled view is given, and its
 * CheckedTextView is kept in a CheckedTextHolder set as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.synefen.smartmeasure.R;

public final class SingleChoiceAdapter extends ArrayAdapter {
    private static String TAG = "ProjectSingleListAdapter";
    private String[] items;
    public SingleChoiceAdapter(Context context, String[] objects) {
        super(context, 0, objects);
        items = objects;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        CheckedTextHolder checkedTextHolder = null;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_single_choice_select_list, null);
            checkedTextHolder = new CheckedTextHolder();
            checkedTextHolder.checkedText = view.findViewById(android.R.id.text1);
            checkedTextHolder.checkedText.setTypeface(FontCache.getOpenSansBold());
            view.setTag(checkedTextHolder);
        } else {
            // A recycled view from this adapter carries the holder set when it was inflated, which
            // is what lets this cast succeed.
            checkedTextHolder = (CheckedTextHolder) view.getTag();
        }
        // Reads the constructor's array directly rather than the base adapter's getItem.
        String item = items[position];
        checkedTextHolder.checkedText.setText(MeasurementUtil.toTitleCase(item));

        return view;
    }

    static final class CheckedTextHolder {
        CheckedTextView checkedText;
    }
}
