/*
 * Shows projects and their items in a filterable list with two modes. In browse mode a tap reports
 * the row to the listener; in selection mode a tap toggles the row's checkbox and its isSelected
 * flag. allItems holds the full list and items the list on screen, and the filter builds items
 * from allItems, so the owner must fill allItems before filtering. setSelectionMode clears every
 * shown selection and switches the mode, which onBindViewHolder reads to decide which rows get a
 * checkbox. Each row shows the item name with a file icon, or, when there is no item name, the
 * project name with a folder icon.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.AllProjectModel;

import java.util.ArrayList;
import java.util.List;

public final class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final ProjectActionListener listener;
    /**
     * The full, unfiltered list that filtering starts from.
     */
    public List<AllProjectModel> allItems;
    /**
     * The list on screen; after an empty filter it is the same list object as allItems, not a
     * copy.
     */
    public List<AllProjectModel> items;

    public boolean selectable = false;
    /**
     * 0 means no selection; 2 shows a checkbox on every row and 3 only on rows that have an
     * itemId.
     */
    public int selectionMode = 0;

    public ProjectAdapter(ProjectActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing, and leaves the mode unchanged, while either list is null or empty. Otherwise
     * it clears isSelected on every shown item before switching, so no checks carry over between
     * modes. Any non-zero mode turns selection on.
     */
    public final void setSelectionMode(int mode) {
        //Check existing list
        if (allItems == null || allItems.isEmpty()) {
            return;
        }
        //Remove any existing checked items
        if (items == null || items.isEmpty()) {
            return;
        }
        AppLogger.logDebug("BleProjListAdapter", "forceSelectableType");
        if (items != null && !items.isEmpty()) {
            for (AllProjectModel item : items) {
                item.isSelected = false;
            }
        }
        selectable = (mode != 0);
        selectionMode = mode;
        notifyDataSetChanged();
    }

    /**
     * True as soon as one shown item has a non-empty itemId, and false for a null or empty list;
     * this is the same test mode 3 uses to decide which rows get a checkbox.
     */
    public final boolean hasItemIds() {
        if (items != null && !items.isEmpty()) {
            for (AllProjectModel item : items) {
                if (item.itemId != null && !item.itemId.isEmpty()) {
                    return true;
                }
            }
            return false;
        } else return false;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.adapter_ldm_projects_row, parent, false);
        return new ProjectViewHolder(layout);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AllProjectModel item = items.get(position);
        ProjectViewHolder vh = ((ProjectViewHolder) holder);
        vh.item = item;
        vh.position = position;
        AppLogger.logDebug("BleProjListAdapter", "ITEM POSITION " + position);
        if (selectable) {
            //Selectable case
            if (selectionMode == 3) {
                //Check for Item ID
                if (item.itemId != null && !item.itemId.isEmpty()) {
                    vh.checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.checkBox.setVisibility(View.GONE);
                }
            } else if (selectionMode == 2) {
                vh.checkBox.setVisibility(View.VISIBLE);
            }
            // In any selection mode the filter icon is hidden, whichever rows show a checkbox.
            vh.filterIcon.setVisibility(View.GONE);
        } else {
            vh.filterIcon.setVisibility(View.VISIBLE);
            vh.checkBox.setVisibility(View.GONE);
        }
        // The checkbox is bound from item.isSelected, so a rebind keeps the visible check in step.
        vh.checkBox.setChecked(item.isSelected);

        //IF Item name exists then show FILE ICON
        if (item.itemName != null && !item.itemName.isEmpty()) {
            vh.titleView.setText(MeasurementUtil.toTitleCase(item.itemName));
            vh.fileIcon.setVisibility(View.VISIBLE);
            vh.folderIcon.setVisibility(View.GONE);
        } else {
            //Otherwise show FOLDER Icon
            vh.titleView.setText(MeasurementUtil.toTitleCase(item.projectName));
            vh.fileIcon.setVisibility(View.GONE);
            vh.folderIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        } else return 0;
    }

    /**
     * Builds a new Filter on each call. performFiltering runs on Android's background filter
     * thread and publishResults on the UI thread, where items is swapped and the list refreshed.
     */
    @Override
    public final Filter getFilter() {

        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                //FILTER RESULT
                //noinspection unchecked
                items = (List<AllProjectModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                List<AllProjectModel> FILTERED_ARR;

                // An empty query restores the full list. Otherwise the match is a case-insensitive
                // substring test on the item name, falling back to the project name when the item
                // name is null or empty. For example "kit" keeps an item named "Kitchen Wall", and
                // rows with no name at all are dropped.
                if (constraint.length() == 0) {
                    //No Filter
                    FILTERED_ARR = allItems;
                } else {
                    //Filter
                    FILTERED_ARR = new ArrayList<>();
                    final String REF = constraint.toString().toLowerCase();

                    for (AllProjectModel item : allItems) {
                        String name;
                        if (item.itemName != null && !item.itemName.isEmpty()) {
                            name = item.itemName;
                        } else {
                            name = item.projectName;
                        }
                        if (name != null) {
                            if (name.toLowerCase().contains(REF.toLowerCase())) {
                                FILTERED_ARR.add(item);
                            }
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = FILTERED_ARR;
                return results;
            }
        };
    }

    public interface ProjectActionListener {

        void onItemClicked(AllProjectModel projectModel);

        void onItemCheckChanged(AllProjectModel projectModel);
    }

    public final class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView fileIcon;
        ImageView folderIcon;
        ImageView filterIcon;
        AllProjectModel item;
        CheckBox checkBox;
        int position = -1;

        public ProjectViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_text);
            titleView.setTypeface(FontCache.getOpenSansLight());

            folderIcon = (ImageView) view.findViewById(R.id.folder_icon);
            fileIcon = (ImageView) view.findViewById(R.id.file_icon);
            filterIcon = (ImageView) view.findViewById(R.id.filter_icon);
            checkBox = (CheckBox) view.findViewById(R.id.select_checkbox);
            // This sets only the starting look; onBindViewHolder re-applies checkbox and icon
            // visibility on every bind.
            if (selectable) {
                checkBox.setVisibility(View.VISIBLE);
                filterIcon.setVisibility(View.GONE);
            } else {
                filterIcon.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }

            view.setOnClickListener(this);
            // The row and the filter icon share this one click handler; a tap on the checkbox goes
            // to the row, which toggles it once.
            filterIcon.setOnClickListener(this);
            checkBox.setClickable(false);
        }

        @Override
        public final void onClick(View v) {
            // item stays null until the holder is first bound, so taps before that are ignored.
            if (item == null) {
                //Something wrong :(
                return;
            }
            // In selection mode the tap flips both the checkbox and item.isSelected so they stay
            // equal, then reports through onItemCheckChanged; otherwise it reports through
            // onItemClicked.
            if (selectable) {
                //Checkboxes Case
                AppLogger.logDebug("BleProjListAdapter", "Checkbox Value " + checkBox.isChecked());
                if (checkBox.isChecked()) {
                    AppLogger.logDebug("BleProjListAdapter", "Checkbox Not Selected");
                    checkBox.setChecked(false);
                    item.isSelected = false;
                } else {
                    AppLogger.logDebug("BleProjListAdapter", "Checkbox Selected");
                    checkBox.setChecked(true);
                    item.isSelected = true;
                }
                AppLogger.logDebug("BleProjListAdapter", "Checkbox after Value " + checkBox.isChecked() + ", " + item.isSelected);
                listener.onItemCheckChanged(item);
            } else {
                if (listener != null) {
                    listener.onItemClicked(item);
                }
            }
        }
    }

}
