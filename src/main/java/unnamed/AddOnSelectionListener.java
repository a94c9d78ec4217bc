package unnamed;

import com.synefen.smartmeasure.domain.AddOnInfo;

/**
 * Told which home tile was tapped: an add-on, id -1 for the projects, null for the add-ons list.
 */
public interface AddOnSelectionListener {
    void onAddOnSelected(AddOnInfo addOn);
}
