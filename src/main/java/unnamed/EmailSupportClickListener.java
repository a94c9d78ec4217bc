/*
 * Handles the Send message button of the app support dialog. It logs a tap event, then opens a
 * chooser for an email SEND intent addressed to the support inbox. Once the chooser starts it logs
 * a second event, and in every case it dismisses the dialog.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;

final class EmailSupportClickListener implements View.OnClickListener {
    final SettingsFragment fragment;
    final BottomAlertDialogFragment dialog;

    EmailSupportClickListener(SettingsFragment fragment, BottomAlertDialogFragment bottomAlertDialogFragment) {
        this.fragment = fragment;
        this.dialog = bottomAlertDialogFragment;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "App Support Overlay");
        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Settings_App_Support_Message", bundle);
        try {
            Intent intSup = new Intent("android.intent.action.SEND");
            intSup.setType("plain/text");
            intSup.putExtra("android.intent.extra.EMAIL", new String[]{"support@helpdesk.example"});
            // If starting the chooser throws, the error is logged and the second analytics event
            // is skipped, but the dialog is still dismissed below.
            this.fragment.startActivity(Intent.createChooser(intSup, this.fragment.getString(R.string.contact_us_title)));
            Bundle bundle2 = new Bundle();
            bundle2.putString("screen_name", "App Support");
            FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("supprt_link", bundle2);
        } catch (Exception e) {
            AppLogger.logError("{BlueSettingsFragment}", "email intent error", e);
        }
        // Allowing state loss means dismissing after the host has saved its state does not throw.
        this.dialog.dismissAllowingStateLoss();
    }
}
