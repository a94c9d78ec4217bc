/*
 * Checks the two name fields as a sign-up page. Both inputs register the fragment as their
 * TextWatcher, so a change to either reruns afterTextChanged, which rereads and trims both fields,
 * updates the title, subtitle and next button, and passes the names with both check results to the
 * listener. The next button asks the listener for step 1. The listener comes from newInstance, or
 * from the host activity when the system rebuilds the page.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

/**
 * Sign-up step for first and last name. Both must be filled and hold only letters, spaces,
 * apostrophes, dots or dashes before next is enabled.
 */
public final class NameFragment extends Fragment implements View.OnClickListener, TextWatcher {
    TextView titleView;
    TextView subtitleView;
    EditText firstNameInput;
    EditText lastNameInput;
    Button nextButton;
    private SignupListener listener;

    /**
     * The listener is kept in a plain field, not in the arguments, so a rebuilt fragment starts
     * without it and onCreateView must fill it in.
     */
    public static NameFragment newInstance(SignupListener listener) {
        NameFragment fragment = new NameFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page rebuilt by the system (e.g. on rotation) has no listener yet; the sign-up screen is it.
        if (listener == null) listener = (SignupListener) getActivity();
        View view = inflater.inflate(R.layout.fragment_new_signup_name, container, false);
        titleView = (TextView) view.findViewById(R.id.signup_name_title);
        subtitleView = (TextView) view.findViewById(R.id.signup_name_subtitle);
        firstNameInput = (EditText) view.findViewById(R.id.signup_first_name_input);
        lastNameInput = (EditText) view.findViewById(R.id.signup_last_name_input);
        nextButton = (Button) view.findViewById(R.id.signup_name_next);
        titleView.setTypeface(FontCache.getOpenSansBold());
        firstNameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String first = firstNameInput.getText().toString().trim();
        String last = lastNameInput.getText().toString().trim();
        boolean valid = !first.isEmpty() && !last.isEmpty();
        // The trailing * lets an empty string match, so emptiness is left to valid; for example
        // "Anne-Marie" and "O'Neil" join to "Anne-MarieO'Neil", which passes, while "J0hn" fails
        // on the digit.
        boolean specialOk = (first + last).matches("[\\p{L} '.-]*");
        titleView.setText(getString(valid && specialOk ? R.string.sma_great : R.string.sma_uh_oh));
        subtitleView.setText(getString(valid && specialOk ? R.string.sma_tap_continue : R.string.sma_error_field));
        // Next is enabled only when both checks hold, the same condition that picks the title and
        // subtitle strings.
        nextButton.setEnabled(valid && specialOk);
        if (listener != null) {
            // The two flags are sent separately, so the listener can tell empty fields from bad
            // characters.
            listener.onAccountChanged(first, last, valid, specialOk);
        }
    }

    /**
     * Only afterTextChanged does any work; TextWatcher requires these two methods, so they stay
     * empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.navigateToStep(1);
        }
    }
}
