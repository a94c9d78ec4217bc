/*
 * Receives the tapped row position with the dialog's model, or cancel.
 */
package unnamed;

import com.synefen.smartmeasure.domain.AllProjectModel;

public interface ListDialogListener {
    void onItemSelected(int position, AllProjectModel model);
    void onCancel();
}
