/*
 * Handles taps on one tool drawer row, reading the holder's tool and pairable fields as the latest
 * bind left them. When there is a tool, it reports the tap through onToolTap, logs an
 * "Options_Overlay" analytics event and shows a DeviceDetailsDialog. The dialog's selection
 * callbacks forward to onToolLongPress and onToolRelease. When there is no tool, a pairable row
 * reports onToolTap(null) and opens BluePairingActivity; any other empty row does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.BlueLandingActivity;
import com.synefen.smartmeasure.activities.BluePairingActivity;

final class ToolClickListener implements View.OnClickListener {
    private final ToolDrawerAdapter.ToolDrawerListener listener;
    private final ToolDrawerAdapter.ToolViewHolder viewHolder;
    private final DeviceSelectionCallback deviceListener;

    ToolClickListener(final ToolDrawerAdapter.ToolViewHolder viewHolder, final ToolDrawerAdapter.ToolDrawerListener listener, final DeviceSelectionCallback deviceListener) {
        this.viewHolder = viewHolder;
        this.listener = listener;
        this.deviceListener = deviceListener;
    }

    @Override
    public final void onClick(final View v) {
        final ToolDrawerAdapter.ToolViewHolder holder = viewHolder;
        final ToolDrawerAdapter.ToolDrawerListener toolListener = listener;
        if (v == null || v.getContext() == null) return;
        // The row must be inflated with an Activity context for this cast to succeed.
        final Activity activity = (Activity) v.getContext();
        AppLogger.logDebug(ToolDrawerAdapter.TAG, "toolbox on click");
        if (holder.tool != null) {
            toolListener.onToolTap(holder.tool);
            if (v != null && v.getContext() != null && holder.tool != null) {
                // The dialog is shown through this activity's support fragment manager, so the
                // host has to be a BlueLandingActivity.
                final BlueLandingActivity blueLandingActivity = (BlueLandingActivity) v.getContext();
                Bundle bundle = new Bundle();
                BleDeviceRecord bleDeviceRecord = holder.tool;
                String screenName = "Home Screen";
                // Category "2" labels the event "Light Screen", and every other category keeps
                // "Home Screen"; categories must not be null here.
                if (bleDeviceRecord != null && bleDeviceRecord.categories.equals("2")) {
                    screenName = "Light Screen";
                }
                bundle.putString("screen_name", screenName);
                bundle.putString("long_press", "yes");
                bundle.putString("tool_category", MeasurementUtil.getCategoryLabel(holder.tool.categories));
                bundle.putString("tool_model", holder.tool.modelName);
                final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(SMApp.getAppContext());
                analytics.logEvent("Options_Overlay", bundle);
                // The dialog gets the tool bound at tap time, and its two callbacks carry the
                // model the dialog reports back.
                final DeviceDetailsDialog dialog = DeviceDetailsDialog.newInstance(holder.tool, new ItemSelectionListener() {
                    @Override
                    public final void onItemSelected(final BleDeviceRecord model) {
                        if (toolListener != null) toolListener.onToolLongPress(model);
                    }

                    @Override
                    public final void onItemDeselected(final BleDeviceRecord model) {
                        if (toolListener != null) toolListener.onToolRelease(model);
                    }
                });
                dialog.show(blueLandingActivity.getSupportFragmentManager(), "DEVICE_DIALOG");
                AppLogger.logDebug(ToolDrawerAdapter.TAG, "toolbox long click");
            }
        } else if (holder.pairable) {
            // Passing null tells the listener that the tap had no tool, before the pairing screen
            // opens.
            toolListener.onToolTap(null);
            final Intent intent = new Intent(activity, BluePairingActivity.class);
            intent.putExtra("EXTRA_FROM_INSIDE", true);
            activity.startActivity(intent);
        }
    }
}
