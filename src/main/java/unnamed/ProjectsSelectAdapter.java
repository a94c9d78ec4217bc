/*
 * Shows an array of strings as rows of the adapter_projects_select_list layout, each in title case
 * with a bold font. getView inflates a row only when no recycled view is given. It keeps the row's
 * CheckedTextView in a CheckedTextHolder stored as the view's tag, so later calls reuse it without
 * findViewById.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.synefen.smartmeasure.R;

public final class ProjectsSelectAdapter extends ArrayAdapter {
    private String[] items;
   public ProjectsSelectAdapter(Context context, String[] objects) {
        super(context, 0, objects);
       items = objects;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View getView(int position, View view, ViewGroup parent) {

       CheckedTextHolder checkedTextHolder = null;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_projects_select_list, null);
            checkedTextHolder = new CheckedTextHolder();
            checkedTextHolder.checkedText = view.findViewById(android.R.id.text1);
            checkedTextHolder.checkedText.setTypeface(FontCache.getOpenSansBold());
            view.setTag(checkedTextHolder);
        } else {
            checkedTextHolder = (CheckedTextHolder) view.getTag();
        }
        // Reads the array passed to the constructor instead of calling the base adapter's getItem.
        String item = items[position];
        checkedTextHolder.checkedText.setText(MeasurementUtil.toTitleCase(item));

      return view;
    }


   static final class CheckedTextHolder {
        CheckedTextView checkedText;
    }
}
