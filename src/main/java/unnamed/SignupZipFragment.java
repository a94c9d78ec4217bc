/*
 * Sign-up page for a postal code of five digits with an optional four-digit extension. Each edit
 * matches the text against ZIP_PATTERN, switches the border and title to a success or error state,
 * enables Next only on a match, and reports the text and result to the listener. Next, or Go/Done
 * on the keyboard while Next is enabled, logs an analytics event, hides the keyboard and sends the
 * host to step 4.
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;

import java.util.regex.Pattern;

public final class SignupZipFragment extends Fragment implements View.OnClickListener {
    TextView titleView;
    TextView subtitleView;
    EditText zipInput;
    Button nextButton;
    private SignupListener listener;
    /**
     * Five digits, optionally followed by a hyphen or one whitespace character and four more
     * digits. 12345, 12345-6789 and 12345 6789 match; 1234, 123456 and 12345-678 do not. The
     * anchors force the whole text to match.
     */
    private static final Pattern ZIP_PATTERN = Pattern.compile("^\\d{5}(?:[-\\s]\\d{4})?$");

    public static SignupZipFragment newInstance(SignupListener listener) {
        SignupZipFragment fragment = new SignupZipFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page rebuilt by the system (e.g. on rotation) has no listener yet; the sign-up screen is it.
        if (listener == null) listener = (SignupListener) getActivity();
        View view = inflater.inflate(R.layout.fragment_new_signup_zip, container, false);

        titleView = (TextView) view.findViewById(R.id.signup_zip_title);
        subtitleView = (TextView) view.findViewById(R.id.signup_zip_subtitle);
        zipInput = (EditText) view.findViewById(R.id.signup_zip_input);
        nextButton = (Button) view.findViewById(R.id.signup_zip_next);

        titleView.setTypeface(FontCache.getOpenSansBold());
        subtitleView.setTypeface(FontCache.getOpenSansLight());
        zipInput.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // This is a whole-string match, so leading or trailing spaces, as in "
                        // 12345", fail.
                        boolean valid = ZIP_PATTERN.matcher(charSequence.toString()).matches();
                        if (valid) {
                            titleView.setText(getString(R.string.sma_great));
                            subtitleView.setText(getString(R.string.sma_tap_continue));
                            zipInput.setBackgroundResource(R.drawable.spinner_signup_border_correct);
                            nextButton.setEnabled(true);
                        } else {
                            titleView.setText(getString(R.string.sma_uh_oh));
                            subtitleView.setText(getString(R.string.sma_error_field));
                            zipInput.setBackgroundResource(R.drawable.spinner_signup_border_incorrect);
                            nextButton.setEnabled(false);
                        }
                        // Sent on every edit, valid or not, so the host tracks the latest text
                        // together with its state.
                        if (listener != null) {
                            listener.onZipChanged(charSequence.toString(), valid);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                }
        );

        nextButton.setOnClickListener(this);
        zipInput.setTypeface(FontCache.getOpenSansLight());
        zipInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go or Done acts as Next only while Next is enabled, that is, when the last edit
                // matched; returning false leaves the action unconsumed so the default handling
                // still runs.
                if ((actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE)
                        && nextButton.isEnabled()) {
                    nextButton.performClick();
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signup_zip_next:
                Bundle params = new Bundle();
                params.putString("screen_name", "Sign Up Flow");
                // The event is logged before the keyboard is hidden and before navigation, so it
                // is recorded even when no listener is set.
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Next", params);
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                if(listener != null) {
                    // This page sends the host to step 4; the password page sends it to step 3.
                    listener.navigateToStep(4);
                }
            default:
                break;
        }
    }
}
