/*
 * Turns a saved measurement JSON string into rows of names and values and shows them in a
 * RecyclerView. parseMeasurements reads either the "1.1.0" layout, which has an "objects" array,
 * or an older layout with a "meta" array. Measurement rows get their value text from
 * buildMeasurementText or fillModelSides, which format each number with MeasurementUtil in the
 * unit system read from UserSession. The result is sorted by name. models is a public field with
 * no setter here, and onBindViewHolder reads it by position to fill each PicRefViewHolder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;
import com.synefen.smartmeasure.domain.MeasurementDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PicRefCalculationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public static String TAG = "PicRefCalculationsAdapter";
    /**
     * May be null, which getItemCount counts as no rows.
     */
    public List<ListDialogFragmentModel> models;
    private UserSession prefs = new UserSession(SMApp.getAppContext());
    private String unitSystem = prefs.getUnitSystem();


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pictureref_calculations, parent, false);
        return new PicRefViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ListDialogFragmentModel model;
        model = models.get(position);
        // A null entry leaves the recycled holder showing whatever it was last bound to.
        if (model != null)
        {
            PicRefViewHolder viewHolder = (PicRefViewHolder) holder;
            // listId holds the row's name, and title holds its formatted value or annotation text.
            viewHolder.titleView.setText(model.listId);
            viewHolder.valueView.setText(model.title);
        }
    }



    @Override
    public final int getItemCount()
    {


        if(models !=null){
            return models.size();
        }else {
            return 0;
        }
    }

    /**
     * Returns null for null input or on any exception, including a missing "text", "sides" or
     * "measurement" key. Otherwise it returns a list, possibly empty, sorted by name.
     */
    public static List<ListDialogFragmentModel> parseMeasurements(String json) {
        List<ListDialogFragmentModel> items = null;

        if(json==null){
            return items;
        }
        try {
            AppLogger.logDebug("PicRefCalculations","Measurement "+json);
            JSONObject jsonObject = new JSONObject(json);
            items = new ArrayList<>();
            // optString gives "" when "version" is absent, so such input goes to the "meta"
            // branch.
            String version = jsonObject.optString("version");

            UserSession prefs = new UserSession(SMApp.getAppContext());
            if("1.1.0".equalsIgnoreCase(version)){
                JSONArray jsonMeta = jsonObject.optJSONArray("objects");
                // optJSONArray gives null when "objects" is absent; the length call then throws,
                // and the catch returns null.
                if (jsonMeta.length() > 0) {
                    for (int i = 0; i < jsonMeta.length(); i++) {
                        JSONObject objectJSONObject = jsonMeta.getJSONObject(i);
                        // Each text object becomes one annotation row; getString throws when
                        // "text" is missing, which ends the whole parse with null.
                        if ("picref_text".equalsIgnoreCase(objectJSONObject.optString("type"))) {

                            ListDialogFragmentModel item = new ListDialogFragmentModel();
                            item.listId = objectJSONObject.optString("name");
                            item.type = ListDialogFragmentModel.ANNOTATION_TYPE;
                            item.title = objectJSONObject.getString("text");
                            items.add(item);
                        }else {
                            // "details" may be an array of arrays: each inner array makes one row,
                            // and each detail object in it adds its sides to that row's title.
                            JSONArray jsonDetails = objectJSONObject.optJSONArray("details");
                            if (jsonDetails != null && jsonDetails.length() > 0) {
                                for (int j = 0; j < jsonDetails.length(); j++) {
                                    ListDialogFragmentModel item = new ListDialogFragmentModel();
                                    JSONArray details = jsonDetails.getJSONArray(j);
                                    for (int m = 0; m < details.length(); m++) {
                                        JSONObject jsonObjectSide = details.getJSONObject(m);
                                        // All detail objects of one inner array share this item,
                                        // so the title grows as "a x b x c" across them and listId
                                        // ends up as the last object's name.
                                        fillModelSides(jsonObjectSide, item, prefs);
                                    }
                                    items.add(item);
                                }
                            } else {
                                // Otherwise a single "details" object makes one row; any other
                                // shape adds no row.
                                JSONObject jsonDetail = objectJSONObject.optJSONObject("details");
                                if (jsonDetail != null) {
                                    ListDialogFragmentModel item = new ListDialogFragmentModel();
                                    fillModelSides(jsonDetail, item, prefs);
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
            }else if (!jsonObject.isNull("meta")) {
                // Older layout: an entry with "measurements" becomes a value row and one with
                // "text" an annotation row; entries with neither are skipped.
                JSONArray jsonMeta = jsonObject.optJSONArray("meta");
                if (jsonMeta.length()>0) {
                    for (int i = 0; i < jsonMeta.length(); i++) {
                        JSONObject objectJSONObject = jsonMeta.getJSONObject(i);
                        if (objectJSONObject != null) {
                            ListDialogFragmentModel item = new ListDialogFragmentModel();
                            item.listId = objectJSONObject.optString("name");
                            if(objectJSONObject.has("measurements")){
                                item.title = buildMeasurementText(objectJSONObject.optJSONArray("measurements"),prefs.getUnitSystem());
                                items.add(item);
                            }else if(objectJSONObject.has("text")){
                                item.type = ListDialogFragmentModel.ANNOTATION_TYPE;
                                item.title = objectJSONObject.getString("text");
                                items.add(item);
                            }

                        }
                    }
                }
            }
            //Re-ordering List
            Collections.sort(items, new Comparator<ListDialogFragmentModel>() {
                @Override
                public int compare(ListDialogFragmentModel o1, ListDialogFragmentModel o2) {
                    // A missing or never-set name sorts as "", so unnamed rows sort first.
                    String id1 = o1.listId == null ? "" : o1.listId;
                    String id2 = o2.listId == null ? "" : o2.listId;
                    // Example: names "b", null and "A" compare as "b", "" and "a", giving the
                    // order null, "A", "b".
                    return id1.toLowerCase().compareTo(id2.toLowerCase());
                }
            });


        } catch (Exception e) {
            // Any failure throws away the partial list and returns null rather than an empty list.
            AppLogger.logError(TAG, "JSON Exception ", e);
            return null;
        }
        return items;
    }


    /**
     * Joins the non-empty "measurement" strings, each formatted for unit, with " x ". Example: the
     * values "2", "" and "3" give the formatted 2, then " x ", then the formatted 3. A null array
     * gives "".
     */
    private static String buildMeasurementText(JSONArray measurements,String unit) {
        StringBuilder measurementText = new StringBuilder();
        if(measurements==null){
            return measurementText.toString();
        }
        for(int i=0 ; i< measurements.length() ;i++){
            // Errors are caught per element, so a bad entry is logged and skipped while the rest
            // are still joined.
            try {
                JSONObject measurement = measurements.getJSONObject(i);
                if(!measurement.getString("measurement").isEmpty()) {
                    MeasurementDetail details = new MeasurementDetail();
                    details.setMeasureDeviceType(null);
                    details.setMeasure(measurement.getString("measurement"));
                    // The separator goes only between values, so the text never starts with " x ".
                    if (measurementText.length() == 0) {
                        measurementText.append(MeasurementUtil.formatMeasurement(details, unit));
                    } else {
                        measurementText.append(" x " + MeasurementUtil.formatMeasurement(details, unit));
                    }
                }
            }catch (Exception e){
                AppLogger.logError(TAG,"Json parse exception ",e);
            }
        }
        return measurementText.toString();
    }

    /**
     * Appends one formatted value to item.title for each entry of the required "sides" array.
     * getJSONArray and getString throw JSONException when "sides" or a side's "measurement" is
     * missing.
     */
    private static void fillModelSides(JSONObject jsonObjectSide, ListDialogFragmentModel item, UserSession prefs) throws JSONException {
        JSONArray sidesJsonArray = jsonObjectSide.getJSONArray("sides");
        for (int k = 0; k < sidesJsonArray.length(); k++) {
            // This is set only inside the loop, so an empty "sides" array leaves listId unchanged.
            item.listId = jsonObjectSide.optString("name");
            JSONObject sideJson = sidesJsonArray.getJSONObject(k);

            String precisionEnum = sideJson.optString("precisionEnum");
            MeasurementDetail details = new MeasurementDetail();
            details.setMeasureDeviceType(null);
            details.setMeasure(sideJson.getString("measurement"));
            // Only "ft_32" or "m_4", in any case, pick the ft_32 and m_4 formats. Any other value,
            // including a missing key read as "", picks ft_16 and m_3.
            if("ft_32".equalsIgnoreCase(precisionEnum)|| "m_4".equalsIgnoreCase(precisionEnum)){
                details.setImperialFormat("ft_32");
                details.setMetricFormat("m_4");
            }else {
                details.setImperialFormat("ft_16");
                details.setMetricFormat("m_3");
            }

            // Example: two sides that format to A and B take the title from null to "A" and then
            // to "A x B".
            if (item.title != null) {
                item.title = item.title + " x ";
            } else {
                item.title = "";
            }
            item.title = item.title + ( MeasurementUtil.formatMeasurement(details,prefs.getUnitSystem()));
        }
    }

    // BINDING VIEW HOLDER
    public static final class PicRefViewHolder extends RecyclerView.ViewHolder
    {
        TextView titleView;
        TextView valueView;

        public PicRefViewHolder(View customView)
        {
            super(customView);
            titleView =   customView.findViewById(R.id.title_tv);
            valueView = customView.findViewById(R.id.value_tv);
            // Fonts are set once, when the row view is created, not on each bind.
            titleView.setTypeface(FontCache.getOpenSansLight());
            valueView.setTypeface(FontCache.getOpenSansRegular());

        }
    }


}
