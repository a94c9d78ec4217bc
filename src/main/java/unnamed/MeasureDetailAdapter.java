/*
 * Lists the measurement details of one project, each row showing the title-cased name and the
 * measurement formatted in the user's unit system. The owner sets the public project field and
 * calls the usual notify methods; while project is null the list is empty. Mode 1 shows each row's
 * icon and any other mode hides it. Tapping a row passes its bound MeasurementDetail to the
 * listener given at construction.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.AllProjectModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;

public final class MeasureDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnDetailClickListener listener;
    public AllProjectModel project;
    public int mode;

    /**
     * Read once from UserSession when the adapter is built, so a later change of unit system shows
     * only in a new adapter.
     */
    private String unitSystem;

    private boolean selectable = false;

    public MeasureDetailAdapter(OnDetailClickListener listener) {
        this.listener = listener;
        unitSystem = new UserSession(SMApp.getAppContext()).getUnitSystem();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.adapter_measure_detail_row, parent, false);
        return new MeasureDetailViewHolder(layout);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (project == null) {
            return;
        }
        // Positions index project.measurementDetails directly, matching getItemCount.
        MeasurementDetail item = project.measurementDetails.get(position);
        MeasureDetailViewHolder vh = ((MeasureDetailViewHolder) holder);
        vh.detail = item;
        vh.nameView.setText(MeasurementUtil.toTitleCase(item.getName()));
        vh.nameView.setTypeface(FontCache.getOpenSansLight());
        vh.measureView.setText(MeasurementUtil.formatMeasurement(item, unitSystem));
        vh.measureView.setTypeface(FontCache.getOpenSansRegular());

        // This overrides the icon visibility set in the holder's constructor on every bind, so
        // mode alone decides it.
        if (mode == 1) {
            vh.icon.setVisibility(View.VISIBLE);
        } else {
            vh.icon.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getItemCount() {
        if (project == null) {
            return 0;
        }
        return project.measurementDetails.size();
    }

    public interface OnDetailClickListener {
        void onDetailClicked(MeasurementDetail item);
    }

    public final class MeasureDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView measureView;
        ImageView icon;
        CheckBox checkBox;
        MeasurementDetail detail;
        int position = -1;

        public MeasureDetailViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.title_text);
            measureView = (TextView) view.findViewById(R.id.measure_text);

            icon = (ImageView) view.findViewById(R.id.filter_icon);
            checkBox = (CheckBox) view.findViewById(R.id.select_checkbox);
            // selectable is read only here, when the holder is built; binding never touches the
            // checkbox, so its visibility stays as set now.
            if (selectable) {
                checkBox.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }

            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // detail is whichever item was bound last; with no listener the tap is ignored.
            if (listener != null) {
                listener.onDetailClicked(detail);
            }

        }
    }
}
