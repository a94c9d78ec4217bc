/*
 * Callbacks fired when a two-button dialog's negative or positive button is tapped.
 */
package unnamed;

public interface DialogButtonListener {
    void onNegative();

    void onPositive();
}
