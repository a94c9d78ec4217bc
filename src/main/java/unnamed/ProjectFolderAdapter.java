/*
 * Shows a filterable list of project folders in which one row at a time can be picked: tapping a
 * row highlights it in grey, marks that folder selected and reports it to the listener. allFolders
 * holds the full list and displayedFolders the shown list; setFolders sets both together, and the
 * filter narrows displayedFolders by group name. The adapter's own monitor guards the swap in
 * setFolders and the walk over allFolders during filtering, since filtering runs off the UI
 * thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProjectFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private OnFolderSelectedListener listener;
    List<ProjectInfo> allFolders;
    public List<ProjectInfo> displayedFolders;

    public ProjectFolderAdapter(OnFolderSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Position of the highlighted row in displayedFolders, or -1 for none. It is a position, not a
     * folder, so filtering resets it whenever the shown list changes.
     */
    public int selectedPosition = -1;

    public final void setFolders(List<ProjectInfo> items) {
        synchronized (this) {
            // The old lists are cleared in place when a different list comes in, so anything else
            // holding those list objects sees them empty; passing the same list again leaves it
            // untouched.
            if (allFolders != null && allFolders != items && !allFolders.isEmpty()) {
                allFolders.clear();
            }
            if (displayedFolders != null && displayedFolders != items) {
                displayedFolders.clear();
            }
            allFolders = items;
            displayedFolders = items;
        }
        // Called after the lock is released, so rebinding never runs while holding the monitor the
        // filter uses.
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.adapter_ldm_folders_row, parent, false);
        return new FolderViewHolder(layout);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProjectInfo item = displayedFolders.get(position);
        FolderViewHolder vh = ((FolderViewHolder) holder);
        vh.folder = item;
        vh.position = position;
        AppLogger.logDebug("LDMFoldersListAdapter", "ITEM POSITION " + position);
        // The folder's selected flag is rewritten on every bind to match the highlight, so it
        // follows selectedPosition rather than being kept separately.
        if (position == selectedPosition) {
            item.setSelected(true);
            vh.rootView.setBackgroundColor(Color.parseColor("#CCCCCC"));
        } else {
            item.setSelected(false);
            vh.rootView.setBackgroundColor(Color.WHITE);
        }
        vh.titleView.setText(MeasurementUtil.toTitleCase(item.getGroupName()));
    }

    @Override
    public final int getItemCount() {
        if (displayedFolders != null) {
            AppLogger.logDebug("LDMFoldersListAdapter", "ITEM COUNT " + displayedFolders.size());
            return displayedFolders.size();
        } else return 0;
    }

    @Override
    public final Filter getFilter() {

        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                //FILTER RESULT
                //noinspection unchecked
                displayedFolders = (List<ProjectInfo>) results.values;
                // Positions from the old list would point at different folders in the filtered
                // one, so the highlight is dropped.
                selectedPosition = -1;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                List<ProjectInfo> FILTERED_ARR;

                // An empty query shows allFolders itself. Otherwise folders whose group name
                // contains the query, ignoring case, are kept; for example "site" keeps "Site B",
                // and folders without a group name are dropped. Every folder walked is also
                // unselected.
                if (constraint.length() == 0) {
                    //No Filter
                    FILTERED_ARR = allFolders;
                } else {
                    //Filter
                    FILTERED_ARR = new ArrayList<>();
                    final String REF = constraint.toString().toLowerCase();

                    synchronized (ProjectFolderAdapter.this) {
                        for (ProjectInfo item : allFolders) {

                            String name = item.getGroupName();
                            item.setSelected(false);
                            if (name != null) {
                                if (name.toLowerCase().contains(REF.toLowerCase())) {
                                    FILTERED_ARR.add(item);
                                }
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

    public interface OnFolderSelectedListener {

        void onFolderSelected(ProjectInfo folderInfo);
    }

    public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        View rootView;
        ProjectInfo folder;
        int position = -1;

        public FolderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_text);
            titleView.setTypeface(FontCache.getOpenSansLight());
            rootView = view;
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (folder == null) {
                //Something wrong :(
                return;
            }
            AppLogger.logDebug("BleFolderAdapter", "selected ");
            // getAdapterPosition takes pending changes into account; when the holder has no
            // position it returns -1, which highlights no row.
            selectedPosition = getAdapterPosition();
            listener.onFolderSelected(folder);
            // Rebinding every shown row clears the old highlight and paints the new one, since
            // onBindViewHolder picks each row's colour from selectedPosition.
            notifyItemRangeChanged(0, displayedFolders.size());
        }
    }

}
