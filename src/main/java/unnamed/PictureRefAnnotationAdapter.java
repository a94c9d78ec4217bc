/*
 * Shows a list of annotations, each as a bold name over a regular-weight description. The list
 * comes from the constructor or from setAnnotations, which rebuilds it from
 * ListDialogFragmentModel entries and refreshes the view. The list passed in must not be null,
 * because the item count is read straight from it.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.PictureRefAnnotationInfo;

import java.util.ArrayList;
import java.util.List;

public final class PictureRefAnnotationAdapter extends RecyclerView.Adapter {

    private List<PictureRefAnnotationInfo> annotations;

    private static String TAG = "{PicRefAnnoAdapter}";

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnnotationViewHolder vh = (AnnotationViewHolder) holder;
        // Positions index the current annotations list, which setAnnotations may have replaced
        // since the last bind.
        PictureRefAnnotationInfo annotation = annotations.get(position);
        vh.nameView.setText(annotation.getName());
        vh.nameView.setTypeface(FontCache.getOpenSansBold());
        vh.descView.setText(annotation.getDesc());
        vh.descView.setTypeface(FontCache.getOpenSansRegular());
    }

    public PictureRefAnnotationAdapter(List<PictureRefAnnotationInfo> annotations) {
        this.annotations = annotations;
    }

    @Override
    public final int getItemCount() {
        return annotations.size();
    }

    /**
     * Each model becomes one annotation built from its listId and title, in input order. The new
     * list replaces the old one rather than adding to it, so an empty input empties the list.
     */
    public final void setAnnotations(List<ListDialogFragmentModel> list) {

        List<PictureRefAnnotationInfo> annotationInfos = new ArrayList<>();
        for (ListDialogFragmentModel item : list) {
            PictureRefAnnotationInfo info = new PictureRefAnnotationInfo(item.listId, item.title);
            annotationInfos.add(info);
        }
        this.annotations = annotationInfos;
        // Forces a full rebind, since the whole list object was swapped.
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pictureref_annotations, parent, false);
        return new AnnotationViewHolder(view);
    }

    public static final class AnnotationViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView descView;

        public AnnotationViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.annotation_name);
            descView = (TextView) view.findViewById(R.id.annotation_desc);
        }

    }
}
