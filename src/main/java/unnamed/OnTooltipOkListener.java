package unnamed;

/**
 * Told when the tooltip's OK button is pressed.
 */
public interface OnTooltipOkListener {
    void onOk();
}
