/*
 * Passes the tapped position and the dialog's model to its listener, logs anything the callback
 * throws, and then always dismisses the list with state loss allowed.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final private ListDialogFragment dialog;

    ListItemClickListener(ListDialogFragment dlg){
        this.dialog = dlg;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        try {
            dialog.listener.onItemSelected(position, dialog.model);
        } catch(Exception e) {
            AppLogger.logError("{BlueListDialogFragment}", "Exception", e);
        }
        dialog.dismissAllowingStateLoss();
    }
}
