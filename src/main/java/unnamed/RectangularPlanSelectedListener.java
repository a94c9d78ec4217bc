/*
 * Callback run when the rectangular option is picked. It first logs an analytics event with the
 * screen name, then hides the given container, sets the activity's drawing type and loads the
 * bundled editor page.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.NewCreateFloorPlanHomeActivity;

import kotlin.Unit;

/**
 * Rectangular room chosen: hides the choice page and loads the rectangle editor.
 */
public final class RectangularPlanSelectedListener implements ActionCallback<Unit> {
    final NewCreateFloorPlanHomeActivity activity;
    final View container;

    public RectangularPlanSelectedListener(NewCreateFloorPlanHomeActivity activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public Unit invoke() {
        Bundle eventBundle = new Bundle();
        eventBundle.putString("screen_name", "Room Plan");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("RP_Plot_Rectangular", eventBundle);
        container.setVisibility(View.GONE);
        // drawingType is set before the page load, so it already holds 0 when loadFloorPlanUrl
        // runs.
        activity.drawingType = 0;
        activity.loadFloorPlanUrl("file:///android_asset/editor_js_compiled/floorPlan.html");
        // The callback is typed with Kotlin's Unit, so it must return Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
