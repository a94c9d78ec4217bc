/*
 * Writes the texts of the connect-retry dialog that showRetryDialog opens for a tool that is not
 * connected: a title and a description about enabling the device, a retry positive button handled
 * by RetryClickListener, and a skip negative button handled by SkipRetryClickListener.
 */
package unnamed;

import com.synefen.smartmeasure.R;

final class RetryDialogTexts implements BottomAlertDialogFragment.OnDialogReadyListener {

    private final BlueBaseFragment fragment;
    private final BottomAlertDialogFragment dialog;

    RetryDialogTexts(final BlueBaseFragment fragment,
                     final BottomAlertDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onReady() {
        final String title = fragment.getString(R.string.pairing_enable_device_title);
        final String desc = fragment.getString(R.string.pairing_enable_device_desc);
        // The skip label is lower-cased and then title-cased by MeasurementUtil.
        final String negBtnText = MeasurementUtil.toTitleCase(fragment.getString(R.string.login_skip_button).toLowerCase());
        final String posBtnText = fragment.getString(R.string.btn_retry_label);
        dialog.titleView.setText(title);
        dialog.descView.setText(desc);
        dialog.negativeButton.setText(negBtnText);
        dialog.positiveButton.setText(posBtnText);
    }
}
