/*
 * Fills the support dialog's title, description and button labels from string resources once the
 * dialog reports that it is ready. The description joins two strings with a single space.
 */
package unnamed;

import com.synefen.smartmeasure.R;

final class SupportDialogBinder implements BottomAlertDialogFragment.OnDialogReadyListener {
    final SettingsFragment fragment;
    final BottomAlertDialogFragment dialog;

    SupportDialogBinder(SettingsFragment fragment, BottomAlertDialogFragment bottomAlertDialogFragment) {
        this.fragment = fragment;
        this.dialog = bottomAlertDialogFragment;
    }

    @Override
    public final void onReady() {
        // The text is set in onReady rather than at construction, because that is when the
        // dialog's view fields are read.
        this.dialog.titleView.setText(this.fragment.getString(R.string.settings_alert_title));
        this.dialog.descView.setText(this.fragment.getString(R.string.settings_alert_desc) + " " + this.fragment.getString(R.string.pairing_contact_us_desc));
        this.dialog.negativeButton.setText(this.fragment.getString(R.string.exit_lower_case_label));
        this.dialog.positiveButton.setText(this.fragment.getString(R.string.pairing_send_message));
    }
}
