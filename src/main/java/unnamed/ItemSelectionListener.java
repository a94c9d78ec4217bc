/*
 * Callback pair that reports a BleDeviceRecord being selected or deselected.
 */
package unnamed;

public interface ItemSelectionListener {
    void onItemSelected(BleDeviceRecord record);

    void onItemDeselected(BleDeviceRecord record);
}
