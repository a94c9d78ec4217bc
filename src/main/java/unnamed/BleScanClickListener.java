package unnamed;

import android.view.View;

import com.synefen.smartmeasure.activities.MeasurementDetailActivity;

/**
 * Click listener for the scan button; the scan is started even if the state update fails.
 */
public final class BleScanClickListener implements View.OnClickListener {

    private final MeasurementDetailActivity activity;

    public BleScanClickListener(MeasurementDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // startScan sits in finally, so it runs whether setScanState succeeds or throws; on
        // failure the error is logged first.
        try {
            MeasurementUtil.setScanState("1");
        } catch (Exception e) {
            AppLogger.error("BleMeasurementDetailActivity", "Scan button exception " + e.toString(), e);
            return;
        } finally {
            activity.startBleScan();
        }
    }
}
