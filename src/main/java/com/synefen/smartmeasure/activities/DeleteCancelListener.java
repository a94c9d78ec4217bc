/*
 * Handles the cancel button of the delete-photo dialog by dismissing the dialog and leaving the
 * room plan alone; dismissAllowingStateLoss lets the dismiss go through even after the activity
 * has saved its state.
 */
package com.synefen.smartmeasure.activities;

import android.view.View;

import unnamed.BottomAlertDialogFragment;

public final class DeleteCancelListener implements View.OnClickListener {

    final RoomplanDetailActivity activity;
    final BottomAlertDialogFragment dialog;

    public DeleteCancelListener(RoomplanDetailActivity activity, BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }

}
