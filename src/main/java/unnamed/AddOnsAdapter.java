/*
 * Feeds a RecyclerView grid from items, a list that always ends in two fixed entries: a
 * placeholder AddOnInfo with id -1 for the projects tile and a null for the add-ons list tile.
 * swap replaces the owned add-ons and appends both entries again, so they stay last.
 * onBindViewHolder picks the icon and text by testing for null first, then for -1. A tap passes
 * the bound entry, the null included, to the listener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AddOnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tiles: the owned add-ons, then the projects tile (id -1) and the add-ons list tile (null).
 */
public class AddOnsAdapter extends RecyclerView.Adapter<AddOnsAdapter.Holder> {
    private final List<AddOnInfo> items = new ArrayList<>();
    private AddOnSelectionListener listener;

    /** The column counts are set on the grid's layout manager. */
    public AddOnsAdapter(int deviceColumns, int addOnColumns) {
        // Seeding with an empty list makes the adapter show the two fixed tiles before any add-ons
        // load.
        swap(new ArrayList<AddOnInfo>());
    }

    public final void setListener(AddOnSelectionListener listener) {
        this.listener = listener;
    }

    public final void swap(List<AddOnInfo> addOns) {
        items.clear();
        // The given list is copied in. For example, three add-ons give five items, with the
        // projects tile at position 3 and the null at 4.
        items.addAll(addOns);
        AddOnInfo projects = new AddOnInfo();
        projects.setAdd_on_id(-1);
        items.add(projects);
        items.add(null);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_landing_addon, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AddOnInfo addOn = items.get(position);
        // null must be tested before getAdd_on_id, which would throw a NullPointerException on it.
        if (addOn == null) {
            holder.icon.setImageResource(R.drawable.add_image);
            holder.title.setText(R.string.landing_add_ons_subtitle);
        } else if (addOn.getAdd_on_id() == -1) {
            holder.icon.setImageResource(R.drawable.landing_projects_icon);
            holder.title.setText(R.string.landing_projects_label);
        } else {
            holder.icon.setImageResource(MeasurementUtil.getToolIconRes(addOn.getAdd_on_id()));
            holder.title.setText(addOn.getName());
        }
        holder.title.setTypeface(FontCache.getOpenSansRegular());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after binding still receives
                // taps; with none set, the tap is dropped.
                if (listener != null) {
                    listener.onAddOnSelected(addOn);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.landing_addon_img);
            title = view.findViewById(R.id.landing_addon_title);
        }
    }
}
