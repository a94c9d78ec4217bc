package unnamed;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;
import com.synefen.smartmeasure.domain.MeasurementDetail;

/**
 * Runnable that reports to the activity that no measurement was chosen.
 */
public final class ClearDetailRunnable implements Runnable {

    private final MeasurementDetailActivity activity;

    public ClearDetailRunnable(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Passing null tells the activity no measurement is chosen; the cast ties the null to the
        // MeasurementDetail parameter type.
        activity.onMeasureChosen((MeasurementDetail) null);
    }
}
