/*
 * Sign-up page for the e-mail address. Each edit trims the text and checks it against Android's
 * EMAIL_ADDRESS pattern, then updates the title, subtitle and next button and reports the address
 * and its validity to the listener. The next button sends the flow to step 2.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

/**
 * Sign-up step for the e-mail address; next is enabled for a well-formed address.
 */
public final class EmailFragment extends Fragment implements View.OnClickListener, TextWatcher {
    /**
     * Set in onCreateView; afterTextChanged writes to all of them.
     */
    TextView titleView;
    TextView subtitleView;
    EditText emailInput;
    Button nextButton;
    private SignupListener listener;

    public static EmailFragment newInstance(SignupListener listener) {
        EmailFragment fragment = new EmailFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page rebuilt by the system (e.g. on rotation) has no listener yet; the sign-up screen is it.
        if (listener == null) listener = (SignupListener) getActivity();
        View view = inflater.inflate(R.layout.fragment_new_signup_email, container, false);
        titleView = (TextView) view.findViewById(R.id.signup_email_title);
        subtitleView = (TextView) view.findViewById(R.id.signup_email_subtitle);
        emailInput = (EditText) view.findViewById(R.id.signup_email_input);
        nextButton = (Button) view.findViewById(R.id.signup_email_next);
        titleView.setTypeface(FontCache.getOpenSansBold());
        // The watcher is added only after the view fields are assigned, so afterTextChanged never
        // sees them null.
        emailInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String email = editable.toString().trim();
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        // Title and subtitle switch together: great and tap-continue when valid, uh-oh and
        // error-field otherwise; an empty field counts as invalid.
        titleView.setText(getString(valid ? R.string.sma_great : R.string.sma_uh_oh));
        subtitleView.setText(getString(valid ? R.string.sma_tap_continue : R.string.sma_error_field));
        nextButton.setEnabled(valid);
        if (listener != null) {
            // Reported on every edit, valid or not, so the listener always holds the latest
            // trimmed text.
            listener.onEmailChanged(email, valid);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Step index 2 is sent whatever the address; only the disabled button keeps an invalid
            // one from moving on.
            listener.navigateToStep(2);
        }
    }
}
