/*
 * Skip button of the retry dialog: it logs an analytics event with an empty bundle, closes the
 * dialog allowing state loss and resets the fragment's retryCount to 0, so the next
 * showRetryDialog call starts again at the first of two retry prompts.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;

final class SkipRetryClickListener implements View.OnClickListener {

    private final BlueBaseFragment fragment;
    private final BottomAlertDialogFragment dialog;

    SkipRetryClickListener(final BlueBaseFragment fragment,
                           final BottomAlertDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Connect_Falied_Skip",params);
        dialog.dismissAllowingStateLoss();
        fragment.retryCount = 0;
    }
}
