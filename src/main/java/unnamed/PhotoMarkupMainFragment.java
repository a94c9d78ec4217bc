/*
 * First step of photo markup: a two-entry list to capture a new photo or pick one from the
 * gallery, plus an exit button. Choosing an entry logs an analytics event and hands off to the
 * host PhotoMarkupUpldActivity. Capture launches PhotoMarkupUpldCameraBActivity for a result, and
 * the gallery entry calls openGallery. Every resume resets the orientation to follow the sensor.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.PhotoMarkupUpldActivity;
import com.synefen.smartmeasure.activities.PhotoMarkupUpldCameraBActivity;
import com.synefen.smartmeasure.domain.ListDialogFragmentModel;

import java.util.ArrayList;

public final class PhotoMarkupMainFragment extends BlueBaseFragment implements View.OnClickListener {
    /**
     * List ids; the click handler compares against the same literals and their hash constants, so
     * changing an id means changing all three places.
     */
    private final String captureId;
    private final String uploadId;
    private ListPopupAdapter listAdapter;
    private ArrayList<ListDialogFragmentModel> listModels;

    public PhotoMarkupMainFragment() {
        captureId = "CAPTURE_PHOTO";
        uploadId = "UPLOAD_FROM_CAMERA";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_markup_main, container, false);
        listModels = new ArrayList<>();
        // Position 0 is capture and position 1 is gallery; the handler reads listId by the clicked
        // position.
        listModels.add(new ListDialogFragmentModel(captureId, getString(R.string.take_a_new_image_label), 0, false));
        listModels.add(new ListDialogFragmentModel(uploadId, getString(R.string.photo_attach_gallery_label), 0, false));
        listAdapter = new ListPopupAdapter(listModels);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str = listModels.get(position).listId;
                Bundle params = new Bundle();
                params.putString("screen_name", "Photomarkup");
                // Hash, then equals: a string whose hash matches neither constant, or whose text
                // differs, leaves j at -1 and the click is ignored.
                int i = str.hashCode();
                int j = -1;
                if (i != -940050404) {
                    if ((i == 2038663097) && (str.equals("CAPTURE_PHOTO"))) {
                        j = 0;
                    }
                } else if (str.equals("UPLOAD_FROM_CAMERA")) {
                    j = 1;
                }

                switch (j) {
                    case 0:
                        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_CapturePhoto", params);
                        PhotoMarkupUpldActivity activity = (PhotoMarkupUpldActivity) getActivity();
                        // The result comes back to the host activity under request code 1.
                        activity.startActivityForResult(new Intent(activity, PhotoMarkupUpldCameraBActivity.class), 1);
                        break;
                    case 1:
                        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_UploadPhoto", params);
                        ((PhotoMarkupUpldActivity) getActivity()).openGallery();
                    default:
                }
            }
        });
        Button button = (Button) view.findViewById(R.id.cancel_button);
        button.setOnClickListener(this);
        button.setText(R.string.onboarding_exit_label);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setAllCaps(true);
        textView.setTypeface(FontCache.getOpenSansBold());
        textView.setText(R.string.choose_a_photo_label);
        return view;
    }

    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the confirmation screen drops the portrait or
        // landscape lock it set and follows the sensor again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void onClick(View view) {
        Bundle params = new Bundle();
        params.putString("screen_name", "Photomarkup");
        // The host activity is finished, which ends the whole markup flow from this first screen.
        if (view.getId() == R.id.cancel_button) {
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("PM_Exit", params);
            ((PhotoMarkupUpldActivity) getActivity()).finish();
        }
    }
}
