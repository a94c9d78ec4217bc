/*
 * Opens the landing screen's add-on details for the entry stored under key "3" when the bound view
 * is clicked.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.BlueLandingActivity;
import com.synefen.smartmeasure.domain.AddOnInfo;

import java.util.Map;

public final class AddOnThreeClickListener implements View.OnClickListener {
    public AddOnThreeClickListener(BlueLandingActivity activity, Map addOns) {
        this.activity = activity;
        this.addOns = addOns;
    }

    @Override
    public final void onClick(View v) {
        // An absent key passes null on, and a value that is not an AddOnInfo throws
        // ClassCastException.
        activity.showAddOnDetails((AddOnInfo) addOns.get("3"));
    }

    private final BlueLandingActivity activity;
    private final Map addOns;
}
