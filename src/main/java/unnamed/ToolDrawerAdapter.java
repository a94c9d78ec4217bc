/*
 * Shows a fixed row of three tool slots in a RecyclerView, filled from the first tools of the list
 * passed to setDevices. onBindViewHolder writes each slot's tool and pairable flag into its
 * ToolViewHolder, and the holder's ToolClickListener reads them when the slot is tapped. It also
 * picks icons and borders by connection state. selectedPosition is shared across binds and marks
 * the one empty slot that shows the pairing button. setDevices calls no notify method itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.synefen.smartmeasure.R;

import java.util.ArrayList;
import java.util.List;

public class ToolDrawerAdapter extends RecyclerView.Adapter {

    public static final String TAG = "awk";
    public List<BleDeviceRecord> tools = new ArrayList<>();
    /**
     * -1 means no pairing slot is chosen yet; otherwise it is the position of the empty slot that
     * shows the pairing button.
     */
    public int selectedPosition = -1;
    /**
     * Number of slots that hold a tool, from 0 to 3, set by setDevices.
     */
    public int count;
    private final Context context;
    private final ToolDrawerListener listener;
    /**
     * Read in onCreateViewHolder, so only holders created after setDeviceListener receive the new
     * value.
     */
    public DeviceSelectionCallback deviceListener;

    public interface ToolDrawerListener {
        void onToolTap(BleDeviceRecord tool);
        void onToolLongPress(BleDeviceRecord tool);
        void onToolRelease(BleDeviceRecord tool);
    }

    public ToolDrawerAdapter(final Context context, final ToolDrawerListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public final void setDeviceListener(DeviceSelectionCallback deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * Shows at most the first three tools.
     */
    public final void setDevices(List<BleDeviceRecord> tools) {
        // The caller's list object is kept as is, and it must not be null because size() is called
        // on it.
        this.tools = tools;
        this.count = Math.min(3, tools.size());
    }

    /**
     * @return position + 1 of the first tool with the same type, or -1 if there is none.
     */
    public final int indexOf(BleDeviceRecord tool) {
        // Example: tools with types X and Y, searched for a tool of type Y, give 2. Types are
        // compared with ==.
        int index = 0;
        for (BleDeviceRecord rec : tools) {
            index++;
            if (tool.type == rec.type) return index;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_tool_drawer, parent, false);
        ToolViewHolder holder = new ToolViewHolder(view, listener, deviceListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToolViewHolder toolHolder = (ToolViewHolder) holder;
        final BleDeviceRecord tool;
        // Positions at count or beyond get no tool and are drawn as empty slots.
        if (position < count) {
            tool = tools.get(position);
        } else {
            tool = null;
        }
        // Cleared on every bind so a recycled holder does not keep the pairing flag from another
        // slot.
        toolHolder.pairable = false;
        toolHolder.tool = tool;
        toolHolder.clickListener = listener;
        toolHolder.position = count;
        // A tool whose getDevice() is null is drawn like an empty slot, but holder.tool stays set,
        // so a tap on it still takes the tool path in ToolClickListener.
        if (tool != null && tool.getDevice() != null) {
            Drawable icon = MeasurementUtil.getDrawableByName(tool.imageName);
            boolean active = tool.connected;
            Drawable connectionIcon;
            // Binding a tool at the pairing slot clears selectedPosition, so the next empty slot
            // to be bound takes over the pairing button.
            if (position == selectedPosition) {
                selectedPosition = -1;
            }
            toolHolder.rootView.setActivated(active);
            toolHolder.deviceImage.setImageDrawable(icon);
            // Connected tools show a fully opaque connection icon and others a half transparent
            // one; both use the same border.
            if (active) {
                connectionIcon = context.getResources().getDrawable(R.drawable.ic_active_connection);
                toolHolder.landingContainer.setBackground(context.getResources().getDrawable(R.drawable.landing_device_border));
                toolHolder.connectionIcon.setAlpha(1f);
            } else {
                connectionIcon = context.getResources().getDrawable(R.drawable.ic_inactive_connection);
                toolHolder.landingContainer.setBackground(context.getResources().getDrawable(R.drawable.landing_device_border));
                toolHolder.connectionIcon.setAlpha(0.5f);
            }
            toolHolder.connectionIcon.setImageDrawable(connectionIcon);
            toolHolder.connectionIcon.setVisibility(View.VISIBLE);
        } else {
            toolHolder.rootView.setActivated(false);
            // The first empty slot bound while selectedPosition is -1 becomes the pairable slot,
            // and it stays so on later binds while it has no tool. Other empty slots show no image.
            if (selectedPosition == -1 || position == selectedPosition) {
                toolHolder.deviceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.fab));
                toolHolder.pairable = true;
                // Example: with count 1, binding positions 0, 1 and 2 in order leaves slot 0 with
                // its tool, slot 1 with the pairing button and selectedPosition 1, and slot 2
                // blank.
                selectedPosition = position;
            } else {
                toolHolder.deviceImage.setImageDrawable(null);
            }
            Drawable connectionIcon = context.getResources().getDrawable(R.drawable.ic_inactive_connection);
            toolHolder.landingContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.no_tool_border));
            toolHolder.connectionIcon.setImageDrawable(connectionIcon);
            // The icon is set but made INVISIBLE, so empty slots still take up the same space.
            toolHolder.connectionIcon.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // Always three slots whatever count is; setDevices caps count at three to match.
        return 3;
    }

    public static final class ToolViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public ImageView connectionIcon, deviceImage;
        public View rootView;
        public int position;
        public BleDeviceRecord tool;
        boolean pairable;
        private FrameLayout landingContainer;
        private final DeviceSelectionCallback deviceListener;
         private ToolDrawerAdapter.ToolDrawerListener clickListener;

        public ToolViewHolder(View rootView, final ToolDrawerListener listener, DeviceSelectionCallback deviceListener) {
            super(rootView);
            connectionIcon = rootView.findViewById(R.id.landing_device_conn_img);
            container = rootView.findViewById(R.id.landing_device_container);
            deviceImage = rootView.findViewById(R.id.device_image);
            landingContainer = rootView.findViewById(R.id.landing_device_container);
            this.rootView = rootView;
            this.deviceListener = deviceListener;
            this.clickListener = listener;
            // The listener holds this holder and reads its fields on each tap, so it always sees
            // the values from the latest bind.
            rootView.setOnClickListener(new ToolClickListener(this, listener, deviceListener));
        }

    }


}
