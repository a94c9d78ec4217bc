/*
 * Password step of sign-up, where the user types a password and then repeats it. Both text
 * watchers compute the same two shared flags from the current text of both fields. Each edit
 * recolors both borders, shows an error or success title, reports to the listener and enables Next
 * only when both flags hold. Next, or Go/Done on the keyboard while Next is enabled, hides the
 * keyboard and sends the host to step 3.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synefen.smartmeasure.R;

public final class SignupPasswordFragment extends Fragment implements View.OnClickListener {
    /**
     * These view fields are package-private and set in onCreateView; the watchers read them.
     */
    TextView titleView;
    TextView subtitleView;
    EditText passwordInput;
    EditText verifyInput;
    Button nextButton;
    private SignupListener listener;
    /**
     * True only when the verify text is strong, the password is strong and the two strings are
     * equal; both watchers rewrite it.
     */
    private boolean passwordsMatch;
    /**
     * Strength result for the password field's current text.
     */
    private boolean passwordValid;

    /**
     * The listener lives in a field, not in the fragment arguments. A fragment rebuilt by the
     * system through the no-arg constructor takes the sign-up screen as its listener.
     */
    public static SignupPasswordFragment newInstance(SignupListener listener) {
        SignupPasswordFragment fragment = new SignupPasswordFragment();
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Both watchers write passwordValid and passwordsMatch from the current text of both fields,
     * so the state after an edit is the same whichever field changed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page rebuilt by the system (e.g. on rotation) has no listener yet; the sign-up screen is it.
        if (listener == null) listener = (SignupListener) getActivity();
        View view = inflater.inflate(R.layout.fragment_new_signup_password, container, false);

        titleView = (TextView) view.findViewById(R.id.signup_pass_title);
        subtitleView = (TextView) view.findViewById(R.id.signup_pass_subtitle);
        passwordInput = (EditText) view.findViewById(R.id.signup_pass_input);
        verifyInput = (EditText) view.findViewById(R.id.signup_pass_ver_input);
        nextButton = (Button) view.findViewById(R.id.signup_pass_next);

        titleView.setText(MeasurementUtil.toTitleCase(titleView.getText().toString().toLowerCase()));

        titleView.setTypeface(FontCache.getOpenSansBold());
        subtitleView.setTypeface(FontCache.getOpenSansLight());
        passwordInput.setTypeface(FontCache.getOpenSansLight());
        verifyInput.setTypeface(FontCache.getOpenSansLight());
        passwordInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Here charSequence is the password field's new text.
                        passwordValid = MeasurementUtil.isStrongPassword(charSequence.toString());
                        // The verify text must pass the strength check too; e.g. while the verify
                        // field is still empty, any non-empty password leaves this false because
                        // the strings differ.
                        passwordsMatch = MeasurementUtil.isStrongPassword(verifyInput.getText().toString()) && passwordValid && (passwordInput.getText().toString().equals(verifyInput.getText().toString()));
                        if (passwordValid) {
                            passwordInput.setBackgroundResource(R.drawable.spinner_signup_border_correct);
                        } else {
                            passwordInput.setBackgroundResource(R.drawable.spinner_signup_border_incorrect);
                            // Error text is written here first; the success branch below may
                            // overwrite it.
                            titleView.setText(getString(R.string.sma_uh_oh));
                            subtitleView.setText(getString(R.string.sma_error_field));
                        }
                        if (passwordsMatch) {
                            verifyInput.setBackgroundResource(R.drawable.spinner_signup_border_correct);
                        } else {
                            verifyInput.setBackgroundResource(R.drawable.spinner_signup_border_incorrect);
                            titleView.setText(getString(R.string.sma_uh_oh));
                            subtitleView.setText(getString(R.string.sma_error_field));
                        }

                        if (listener != null) {
                            // The host gets the password text with the combined flag, so it sees
                            // true only for a strong, confirmed password.
                            listener.onPasswordChanged(charSequence.toString(), passwordValid && passwordsMatch);
                        }

                        // This runs after both error branches, so the success title replaces their
                        // text only when both checks pass.
                        if (passwordValid && passwordsMatch) {
                            titleView.setText(getString(R.string.sma_great));
                            subtitleView.setText(getString(R.string.sma_tap_continue));
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                }
        );

        // The verify watcher reads the same inputs as the password watcher, so both give identical
        // flags for the same pair of texts.
        verifyInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        passwordValid = MeasurementUtil.isStrongPassword(passwordInput.getText().toString());
                        // Same rule as the password watcher; here charSequence holds the verify
                        // field's new text, which getText() also returns at this point.
                        passwordsMatch = MeasurementUtil.isStrongPassword(charSequence.toString()) && passwordValid && (passwordInput.getText().toString().equals(verifyInput.getText().toString()));
                        if (passwordValid) {
                            passwordInput.setBackgroundResource(R.drawable.spinner_signup_border_correct);
                        } else {
                            passwordInput.setBackgroundResource(R.drawable.spinner_signup_border_incorrect);
                            titleView.setText(getString(R.string.sma_uh_oh));
                            subtitleView.setText(getString(R.string.sma_error_field));
                        }
                        if (passwordsMatch) {
                            verifyInput.setBackgroundResource(R.drawable.spinner_signup_border_correct);
                        } else {
                            verifyInput.setBackgroundResource(R.drawable.spinner_signup_border_incorrect);
                            titleView.setText(getString(R.string.sma_uh_oh));
                            subtitleView.setText(getString(R.string.sma_error_field));
                        }
                        if (listener != null) {
                            // Sends the verify text, not the password; when the flag is true the
                            // two strings are equal, so the host gets the same value either way.
                            listener.onPasswordChanged(charSequence.toString(), passwordValid && passwordsMatch);
                        }

                        if (passwordValid && passwordsMatch) {
                            titleView.setText(getString(R.string.sma_great));
                            subtitleView.setText(getString(R.string.sma_tap_continue));
                            nextButton.setEnabled(true);
                        } else {
                            nextButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                }
        );

        verifyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go or Done on the keyboard acts as Next only while Next is enabled; returning
                // false leaves the action unconsumed, so its default handling still runs.
                if ((actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE)
                        && nextButton.isEnabled()) {
                    nextButton.performClick();
                }
                return false;
            }
        });

        // The keyboard action reaches Next through performClick, so every path to step 3 goes
        // through onClick.
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the soft keyboard before the page changes.
            case R.id.signup_pass_next:
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                if(listener != null) {
                    // This page sends the host to step 3; the zip page sends it to step 4.
                    listener.navigateToStep(3);
                }
            default:
                break;
        }
    }
}
