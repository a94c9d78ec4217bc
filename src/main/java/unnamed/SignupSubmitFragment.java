/*
 * Final sign-up page with a submit button and a terms line. The line is built from string
 * resources as terms text, the word "and", and the privacy label, followed by a period. It gets
 * two clickable spans, each found by a case-insensitive search. The terms span logs an analytics
 * event and opens EulaActivity with a language extra. The privacy span opens the privacy page
 * through ACTION_VIEW and logs an event. Submit calls the listener's onAccept.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;
import com.synefen.smartmeasure.activities.EulaActivity;

import java.util.Locale;

public final class SignupSubmitFragment extends Fragment implements View.OnClickListener {
    TextView titleView;
    TextView subtitleView;
    Button submitButton;
    TextView termsView;
    private SignupListener listener;
    /**
     * Created in onCreateView, so it is set before any span tap can read the region code from it.
     */
    private UserSession prefs;

    public static SignupSubmitFragment newInstance(SignupListener listener) {
        SignupSubmitFragment fragment = new SignupSubmitFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page rebuilt by the system (e.g. on rotation) has no listener yet; the sign-up screen is it.
        if (listener == null) listener = (SignupListener) getActivity();
        View view = inflater.inflate(R.layout.fragment_new_signup_submit, container, false);

        prefs = new UserSession(getContext());
        titleView = (TextView) view.findViewById(R.id.signup_submit_title);
        subtitleView = (TextView) view.findViewById(R.id.signup_submit_subtitle);
        submitButton = (Button) view.findViewById(R.id.signup_submit_btn);
        termsView = (TextView) view.findViewById(R.id.signup_submit_toc_txt);

        titleView.setTypeface(FontCache.getOpenSansBold());
        subtitleView.setTypeface(FontCache.getOpenSansLight());
        termsView.setTypeface(FontCache.getOpenSansLight());

        String tocTxt = getString(R.string.sm_signup_toc) + " " + getString(R.string.and_string) + " " + getString(R.string.privacy_policy_label) + ".";

        SpannableString ss = new SpannableString(tocTxt);
        ClickableSpan clickableSpanTOC = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                try {
                    Bundle params = new Bundle();
                    params.putString("screen_name", "Sign Up Flow");
                    FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_TCs", params);
                    Intent intent = new Intent(getActivity(), EulaActivity.class);
                    // This compares the whole default locale string, so only exactly pt_BR counts,
                    // not pt or pt_PT.
                    boolean isRegionBR = Locale.getDefault().toString().equals("pt_BR");
                    // Region br with a non-pt_BR locale sends br_en, and every other case sends
                    // the region code itself: region br with en_US gives br_en, region br with
                    // pt_BR gives br, and region us gives us.
                    intent.putExtra("EXTRA_LANGUAGE", prefs.getRegionCode().equals("br") && !isRegionBR ? "br_en" : prefs.getRegionCode());
                    startActivity(intent);

                } catch (Exception e) {
                    // Any exception from the analytics call, the region lookup or starting the
                    // activity is only logged, so the tap does not crash the page.
                    AppLogger.logDebug("Signupsubmitfragment", "Exception2");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Spans draw in black, bold and underlined instead of the default link style.
                ds.setColor(getResources().getColor(R.color.black));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        };

        String strTermsString = getString(R.string.sm_signup_toc_label);
        // Both sides are lowercased, so the label matches whatever its case in the text.
        int termsStart = tocTxt.toLowerCase().indexOf(strTermsString.toLowerCase());
        // Only a match after position 0 gets a span: -1 (not found) and a match at the very start
        // both leave that part plain.
        if (termsStart > 0) {
            ss.setSpan(clickableSpanTOC, termsStart, termsStart + strTermsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String strPrivacyString = getString(R.string.privacy_policy_label);
        // indexOf takes the first occurrence, so if the terms text also contains the privacy
        // label, the span lands there rather than at the end.
        int privacyStart = tocTxt.toLowerCase().indexOf(strPrivacyString.toLowerCase());
        if (privacyStart > 0) {
            ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    try {
                        // Analytics is logged only after startActivity returns, so a failed start
                        // records no event.
                        Intent privacyIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.company.example/privacy-policy"));
                        startActivity(privacyIntent);

                        Bundle params = new Bundle();
                        params.putString("screen_name", "Sign Up Flow");
                        FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_Privacy", params);
                    } catch (Exception e) {
                        AppLogger.logDebug("Signupsubmitfragment", "Exception3");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.black));
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(true);
                }
            };

            ss.setSpan(clickableSpanPrivacy, privacyStart, privacyStart + strPrivacyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the spans
        // would draw but not respond.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setText(ss);
       submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signup_submit_btn:
                // Submit hands control to the host through onAccept; this page makes no other call
                // on submit.
                if (listener != null) {
                    listener.onAccept();
                }
                break;
            case R.id.signup_submit_toc_txt:
                // Logs the same event as the terms span, but opens EulaActivity without the
                // language extra.
                Bundle params = new Bundle();
                params.putString("screen_name", "Sign Up Flow");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_TCs", params);
                Intent intent = new Intent(getActivity(), EulaActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
