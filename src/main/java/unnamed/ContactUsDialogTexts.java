/*
 * Writes the texts of the contact prompt that showRetryDialog opens on every third call: a title,
 * a description, a send-message positive button and an exit negative button. It is assigned as the
 * dialog's setupListener and writes straight into the dialog's views.
 */
package unnamed;

import com.synefen.smartmeasure.R;

final class ContactUsDialogTexts implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final BlueBaseFragment fragment;
    private final BottomAlertDialogFragment dialog;


    ContactUsDialogTexts(final BlueBaseFragment fragment,
                         final BottomAlertDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        final String title = fragment.getString(R.string.pairing_contact_us_title);
        final String desc = fragment.getString(R.string.pairing_contact_us_desc);
        // The exit label is lower-cased and then title-cased by MeasurementUtil.
        final String negText = MeasurementUtil.toTitleCase(fragment.getString(R.string.exit_lower_case_label).toLowerCase());
        final String posText = fragment.getString(R.string.pairing_send_message);
        dialog.titleView.setText(title);
        dialog.descView.setText(desc);
        dialog.negativeButton.setText(negText);
        dialog.positiveButton.setText(posText);
    }
}
