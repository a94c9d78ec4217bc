/*
 * Handles the confirm button of the delete-photo dialog. When the activity's projectManager
 * exists, it runs deleteRoomPlan and then dismisses the dialog; otherwise the click is ignored and
 * the dialog stays open.
 */
package com.synefen.smartmeasure.activities;

import android.view.View;

import unnamed.BottomAlertDialogFragment;

public final class DeleteConfirmListener implements View.OnClickListener {

    final RoomplanDetailActivity activity;
    final BottomAlertDialogFragment dialog;

    public DeleteConfirmListener(RoomplanDetailActivity activity, BottomAlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        if (activity.projectManager == null) {
            return;
        }
        activity.deleteRoomPlan();
        dialog.dismissAllowingStateLoss();
    }

}
