/*
 * Fills in the title, message and button labels of the delete-photo dialog when
 * BottomAlertDialogFragment calls onReady, so the texts are set on the dialog's own views.
 */
package com.synefen.smartmeasure.activities;

import com.synefen.smartmeasure.R;

import unnamed.BottomAlertDialogFragment;
import unnamed.MeasurementUtil;

public final class DeleteDialogReadyListener implements BottomAlertDialogFragment.OnDialogReadyListener {

    final RoomplanDetailActivity activity;
    final BottomAlertDialogFragment dialog;

    public DeleteDialogReadyListener(RoomplanDetailActivity activity, BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onReady() {
        dialog.titleView.setText(activity.getString(R.string.edit_delete_photo_header));
        dialog.descView.setText(activity.getString(R.string.edit_delete_photo_message));
        // Both button labels are lower-cased before MeasurementUtil.toTitleCase, so the
        // title-casing always starts from the same casing whatever the string resource holds.
        dialog.negativeButton.setText(MeasurementUtil.toTitleCase(activity.getString(R.string.fp_add_button_cancel_label).toLowerCase()));
        dialog.positiveButton.setText(MeasurementUtil.toTitleCase(activity.getString(R.string.fp_delete_button_label).toLowerCase()));
    }
}
