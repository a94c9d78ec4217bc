/*
 * Shows a list of strings as rows of tappable titles. Tapping a row opens the LegalDetails screen
 * inside the legal_container_id container and passes that row's text as "param1". The owner must
 * assign items before the list is laid out, because the item count is read straight from it. The
 * rows must sit in a BaseActivity, because the click handler casts the row's context to one.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.BaseActivity;
import com.synefen.smartmeasure.utils.ScreensMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LegalAdapter extends RecyclerView.Adapter {

    public List<String> items;
    /**
     * Holds only the most recently created holder; each call to onCreateViewHolder overwrites it.
     */
    private LegalViewHolder viewHolder;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        LegalViewHolder vh = (LegalViewHolder) holder;
        String item = items.get(i);
        // A null entry returns early, so the holder keeps whatever text and selectedText it last
        // had.
        if (item == null) {
            return;
        }
        vh.selectedText = item;
        vh.titleView.setText(item);
        vh.titleView.setTypeface(FontCache.getOpenSansLightAlt());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View layout = inflater.inflate(R.layout.adapter_legal, parent, false);

        viewHolder = new LegalViewHolder(layout);
        return viewHolder;
    }

    public static final class LegalViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        /**
         * Set on every bind, so the click listener, created once per holder, sends the text of the
         * row the holder currently shows.
         */
        public String selectedText;

        public LegalViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.row_title);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity activity = (BaseActivity) view.getContext();
                    Map<String, Object> bundle = new HashMap<>();
                    bundle.put("param1", selectedText);
                    NavigationHelper.pushScreen(ScreensMeta.Screens.LegalDetails, R.id.legal_container_id, activity.getSupportFragmentManager(), bundle);
                }
            });
        }

    }

}
