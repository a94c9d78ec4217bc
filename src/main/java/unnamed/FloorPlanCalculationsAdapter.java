/*
 * Lists a room plan's calculation rows, reusing PicRefCalculationsAdapter's holder and layout.
 * loadData replaces the whole list and redraws. Each row's label is found by the position of its
 * listId in KEYS, which picks the string at the same position in LABELS.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a room plan's calculations: the localized label of each meta key in listId, with title as
 * the value.
 */
public final class FloorPlanCalculationsAdapter extends RecyclerView.Adapter<PicRefCalculationsAdapter.PicRefViewHolder> {
    /**
     * KEYS and LABELS are parallel arrays: a new key needs its label at the same position, or rows
     * get the wrong text or an index error.
     */
    private static final String[] KEYS = {"floorArea", "perimeter", "wallArea", "objectArea", "wallAreaLessObjects", "volume"};
    private static final int[] LABELS = {R.string.fp_floor_area_label, R.string.fp_perimeter_label, R.string.fp_wall_area_label,
            R.string.fp_object_area_label, R.string.fp_wall_area_less_objects_label, R.string.fp_volume_label};
    private final List<ListDialogFragmentModel> models = new ArrayList<>();

    public final void loadData(List<ListDialogFragmentModel> data) {
        models.clear();
        // Copies the items into its own list, so adding to or removing from the passed list later
        // changes nothing until loadData runs again.
        models.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public PicRefCalculationsAdapter.PicRefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pictureref_calculations, parent, false);
        return new PicRefCalculationsAdapter.PicRefViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PicRefCalculationsAdapter.PicRefViewHolder holder, int position) {
        ListDialogFragmentModel model = models.get(position);
        // Linear search over the six keys; for example, "wallArea" gives 2 and so
        // fp_wall_area_label.
        int key = java.util.Arrays.asList(KEYS).indexOf(model.listId);
        // An unknown or null listId gives -1, and the raw listId is shown as the title instead of
        // a label.
        holder.titleView.setText(key < 0 ? model.listId : holder.itemView.getContext().getString(LABELS[key]));
        holder.valueView.setText(model.title);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
