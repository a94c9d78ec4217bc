/*
 * Turns a list of ListDialogFragmentModel entries into popup rows, each with a title, an optional
 * subtitle and an optional right-hand image, and greys out rows that the model marks disabled. The
 * models can be given at construction or swapped later through setModels, which refreshes the
 * list; with no models the adapter reports zero rows. Row views are reused through a RowHolder
 * stored as the view's tag, so each getView call rebinds every shown field from the model.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.util.List;

public final class ListPopupAdapter extends BaseAdapter {

    private List<ListDialogFragmentModel> models;

    public ListPopupAdapter() {

    }

    public ListPopupAdapter(List<ListDialogFragmentModel> models) {
        this.models = models;
    }

    public final void setModels(List<ListDialogFragmentModel> models) {
        this.models = models;
        // Tells the attached list to re-query its count and rows, so a new list, or a null one,
        // shows at once.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        if (models == null) {
            return 0;
        }
        return models.size();
    }

    @Override
    public final Object getItem(int position) {
        return models != null ? models.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just the row positions, so they change whenever the list is replaced.
        return models == null ? 0 : position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        final RowHolder holder;

        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The holder is built only when a fresh row is inflated and recycled rows take it from
            // the tag, which is why the subtitle font is set just once here.
            convertView = inflater.inflate(R.layout.adapter_list_popup_dialog_fragment, null);

            holder = new RowHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.groupItemId);
            holder.subTitleView = (TextView) convertView.findViewById(R.id.groupSubItemId);
            holder.subTitleView.setTypeface(FontCache.getOpenSansLightAlt());
            holder.rightImageView = (ImageView) convertView.findViewById(R.id.rightImg);

            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        ListDialogFragmentModel model = models.get(position);
        holder.enabled = model.isEnabled;
        holder.titleTypeface = model.titleTypeface;
        holder.titleView.setText(MeasurementUtil.toTitleCase(model.title));
        holder.titleView.setTypeface(FontCache.getOpenSansRegular());
        holder.subTitleView.setText(model.subTitle);
        holder.subTitleVisible = model.isSubTitleVisible;
        holder.selected = model.selected;
        holder.listId = model.listId;
        holder.rightImageResId = model.rightImgId;
        holder.rightImageVisible = model.isRightImgVisible;

        holder.subTitleView.setVisibility(holder.subTitleVisible ? View.VISIBLE : View.GONE);
        holder.rightImageView.setVisibility(holder.rightImageVisible ? View.VISIBLE : View.GONE);
        holder.rightImageView.setImageResource(holder.rightImageResId);

        // Disabled rows also lose any click listener set on the row view; enabling a row again
        // does not restore one.
        if (!holder.enabled) {
            convertView.setEnabled(false);
            convertView.setOnClickListener(null);
        } else {
            convertView.setEnabled(true);
        }
        return convertView;
    }


    /**
     * Holds the row's views plus a copy of the model fields; listId, selected and titleTypeface
     * are kept here without being applied to any view.
     */
    static final class RowHolder {

        String listId;
        TextView titleView, subTitleView;
        @DrawableRes
        int rightImageResId;
        Typeface titleTypeface;
        ImageView rightImageView;
        boolean selected, enabled, subTitleVisible, rightImageVisible;
    }

}
