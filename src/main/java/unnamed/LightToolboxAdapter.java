/*
 * Adapter whose rows are the lights in devices followed by one extra pair cell. getItemCount adds
 * one, and onBindViewHolder tells the two kinds apart by position alone. A light tap goes to
 * Listener.onDeviceClick with its record and position, and a tap on the extra cell goes to
 * onAddClick.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer of the paired lights, ending with a cell that pairs another light.
 */
public class LightToolboxAdapter extends RecyclerView.Adapter<LightToolboxAdapter.Holder> {

    public interface Listener {
        void onDeviceClick(BleDeviceRecord device, int position);

        void onAddClick();
    }

    private final Context context;
    private final Listener listener;
    /**
     * Public and mutable; this class doesn't watch the list, so callers must notify the adapter
     * after changing it.
     */
    public List<LightDeviceItem> devices = new ArrayList<>();

    public LightToolboxAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_light_toolbox, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // With two lights, positions 0 and 1 bind lights and position 2 binds the pair cell; with
        // none, only the pair cell shows.
        if (position < devices.size()) {
            final LightDeviceItem item = devices.get(position);
            holder.image.setImageDrawable(MeasurementUtil.getDrawableByName(item.getDevice().imageName));
            // Activated mirrors powerOn, so the drawable can show the light as on or off.
            holder.image.setActivated(item.powerOn);
            holder.label.setText(MeasurementUtil.getDeviceAliasName(item.getDevice().userLabel));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeviceClick(item.getDevice(), position);
                }
            });
        } else {
            holder.image.setImageResource(R.drawable.fab);
            // Reset because holders are recycled: one that last showed a powered-on light must not
            // keep that look on the pair cell.
            holder.image.setActivated(false);
            holder.label.setText(R.string.pair);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the pair cell, so the count is never zero, even with no lights.
        return devices.size() + 1;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.light_toolbox_item_img);
            label = view.findViewById(R.id.light_toolbox_item_label);
        }
    }
}
