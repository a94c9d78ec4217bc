/*
 * Handles the Exit button of the app support dialog. It logs an exit event tagged with the overlay
 * screen name, then dismisses the dialog, allowing state loss so that dismissing after the host
 * saved its state does not throw.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.SMApp;

final class SupportDismissClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final BottomAlertDialogFragment dialog;

    SupportDismissClickListener(SettingsFragment fragment, BottomAlertDialogFragment bottomAlertDialogFragment) {
        this.fragment = fragment;
        this.dialog = bottomAlertDialogFragment;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "App Support Overlay");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_App_Support_Exit", bundle);
        this.dialog.dismissAllowingStateLoss();
    }
}
