package unnamed;

import android.view.View;

final class ListCancelClickListener implements View.OnClickListener {
    final private ListDialogFragment dialog;
    final private View view;

    ListCancelClickListener(ListDialogFragment dlg, View view){
        this.dialog = dlg;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        try {
            // onCancel runs only with a listener and an attached activity. Anything it throws is
            // logged.
            if (dialog.listener != null && dialog.getActivity() != null){
                dialog.listener.onCancel();
            }
        } catch(Exception e) {
            AppLogger.logError("ListCancelClickListener", "onCancel failed", e);
        }

        // The dialog closes in every case.
        dialog.dismiss();
    }
}
