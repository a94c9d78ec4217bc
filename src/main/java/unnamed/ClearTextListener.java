/*
 * On click it empties the dialog's name field, and the dialog's text watcher then disables
 * confirm.
 */
package unnamed;

import android.view.View;

final class ClearTextListener implements View.OnClickListener {
    private final AddItemDialog aid;

    @Override
    public final void onClick(View v) {
        aid.nameInput.setText("");
    }

    ClearTextListener(AddItemDialog aid) {
        this.aid = aid;
    }
}
