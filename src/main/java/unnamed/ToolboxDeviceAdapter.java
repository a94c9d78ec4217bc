/*
 * Shows each entry of the public items list as a row, with its views looked up once in Holder.
 * Binding fills the row from the record and attaches three handlers. Switch clicks and row clicks
 * go to the listener given at construction. A touch on the drag handle starts a drag through the
 * shared ItemTouchHelper.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of paired tools, each with a connection switch and a drag handle.
 */
public class ToolboxDeviceAdapter extends RecyclerView.Adapter<ToolboxDeviceAdapter.Holder> {

    public interface ToolboxDeviceListener {
        void onDeviceSwitched(boolean isPaired, BleDeviceRecord device);

        void onDeviceClicked(BleDeviceRecord device);
    }

    private final ItemTouchHelper touchHelper;
    private final ToolboxDeviceListener listener;
    /**
     * Callers change this list directly, so they must notify the adapter afterwards or rows will
     * not match getItemCount.
     */
    public List<BleDeviceRecord> items = new ArrayList<>();

    public ToolboxDeviceAdapter(ItemTouchHelper touchHelper, ToolboxDeviceListener listener) {
        this.touchHelper = touchHelper;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_toolbox_device, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Each bind creates new handlers that capture this position's record, replacing any
        // handlers left on a recycled holder.
        final BleDeviceRecord device = items.get(position);
        holder.image.setImageDrawable(MeasurementUtil.getDrawableByName(device.imageName));
        holder.name.setText(MeasurementUtil.getDeviceAliasName(device.userLabel));
        holder.model.setText(device.modelName);
        // The switch uses a click listener, not a checked-change listener, so this setChecked call
        // never reaches onDeviceSwitched.
        holder.connectSwitch.setChecked(device.connected);
        holder.connectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when the click arrives, so isChecked gives the
                // state the user just chose.
                listener.onDeviceSwitched(holder.connectSwitch.isChecked(), device);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeviceClicked(device);
            }
        });
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts on the first finger-down, and ItemTouchHelper must be attached
                // to the RecyclerView for startDrag to move the row.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                // Returning false leaves the event unconsumed, so other touch handling on the
                // handle still runs.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView model;
        final CompoundButton connectSwitch;
        final View dragHandle;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.toolbox_device_img);
            name = view.findViewById(R.id.toolbox_device_name);
            model = view.findViewById(R.id.toolbox_device_model);
            connectSwitch = view.findViewById(R.id.toolbox_device_switch);
            dragHandle = view.findViewById(R.id.toolbox_device_drag);
        }
    }
}
