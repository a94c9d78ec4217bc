/*
 * Forwards a click to the adapter's onAddOnClicked with the add-on fixed at construction, so each
 * instance reports exactly one add-on.
 */
package unnamed;

import android.view.View;

import com.synefen.smartmeasure.domain.AddOnInfo;

final class AddOnClickListener implements View.OnClickListener {
    final private AddOnListDialog.AddOnAdapter listener;
    final private AddOnInfo addOn;

    AddOnClickListener(AddOnListDialog.AddOnAdapter listener, AddOnInfo addOn) {
        this.listener = listener;
        this.addOn = addOn;
    }

    @Override
    public void onClick(View v) {
        listener.onAddOnClicked(addOn);
    }
}
