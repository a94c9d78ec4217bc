/*
 * Positive button of the contact prompt: it builds an ACTION_SEND intent addressed to a fixed
 * contact address and starts it through a chooser titled with the contact-us string. Any exception
 * while building or starting it is logged as a warning under the shared TAG.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.synefen.smartmeasure.R;

final class SendEmailClickListener implements View.OnClickListener {

    private final BlueBaseFragment fragment;

    SendEmailClickListener(final BlueBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            fragment.startActivity(Intent.createChooser(emailIntent, fragment.getString(R.string.contact_us_title)));
        } catch (Exception e) {
            AppLogger.logWarning(BlueBaseFragment.TAG, "email intent error");
        }
    }
}
