/*
 * Retry button of the connect-retry dialog. Each click logs Connect_Failed_Retry with the
 * fragment's current retryCount as count_instance. For a non-null tool it then asks the device to
 * disconnect; a null tool just closes the dialog.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.google.common.util.concurrent.Futures;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;

final class RetryClickListener implements View.OnClickListener {

    private final BlueBaseFragment fragment;
    private final BleDeviceRecord tool;
    private final BottomAlertDialogFragment dialog;


    RetryClickListener(final BlueBaseFragment fragment,
                       final BleDeviceRecord tool,
                       final BottomAlertDialogFragment dialog) {
        this.fragment = fragment;
        this.tool = tool;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        int count = fragment.retryCount;
        Bundle params = new Bundle();
        params.putInt("count_instance",count);
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Connect_Failed_Retry",params);
        if (tool == null) {
            dialog.dismissAllowingStateLoss();
            return;
        }
        // ConnectionCallback, which dismisses the dialog and may open the pairing prompt, runs on
        // the AsyncTask thread pool once the disconnect future completes, whether it succeeds or
        // fails.
        Futures.addCallback(tool.getDevice().disconnect(), new ConnectionCallback(fragment, tool, dialog), AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
