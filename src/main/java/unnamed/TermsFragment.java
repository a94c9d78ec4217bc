/*
 * Terms page with an accept button and a description text that holds two clickable phrases. The
 * listener is taken from the parent fragment if it implements SignupListener, otherwise from the
 * activity. Accept calls onAccept. The terms phrase logs an analytics event and then calls
 * onOpenTerms, and the privacy phrase calls onOpenPrivacy, so opening the documents is left to the
 * listener.
 */
package unnamed;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.SMApp;

public final class TermsFragment extends BlueBaseFragment {
    private TextView acceptButton;
    private SignupListener listener;
    private TextView termsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_signup_terms_of_service, container, false);

        // The parent fragment wins over the activity; if neither implements SignupListener, the
        // field stays null.
        if (getParentFragment() instanceof SignupListener) {
            listener = (SignupListener) getParentFragment();
        } else if (getActivity() instanceof SignupListener) {
            listener = (SignupListener) getActivity();
        }

        acceptButton = (TextView) view.findViewById(R.id.button_accept);
        acceptButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no null check here, unlike the other sign-up fragments.
                        // listener is the parent fragment or activity, taken in onCreateView.
                        listener.onAccept();
                    }
                }
        );

        termsView = (TextView) view.findViewById(R.id.terms_text);
        termsView.setTypeface(FontCache.getOpenSansLight());

        String s = getString(R.string.terms_description);
        SpannableString ss = new SpannableString(s);

        ClickableSpan clickableSpanTOC = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Bundle params = new Bundle();
                params.putString("screen_name", "Sign Up Flow");
                FirebaseAnalytics.getInstance(SMApp.getAppContext()).logEvent("Sign_Up_Flow_TCs", params);

                // Analytics is logged before the listener is called.
                listener.onOpenTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Both phrases draw in black, bold and underlined.
                ds.setColor(getResources().getColor(R.color.black));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        };

        String strTermsString = getString(R.string.terms_and_conditions_label);
        // This is a case-sensitive search, so terms_description must contain the label exactly; a
        // -1 index would make setSpan throw an IndexOutOfBoundsException.
        int termsStart = s.indexOf(strTermsString);

        ss.setSpan(clickableSpanTOC, termsStart , termsStart + strTermsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String strPrivacyString = getString(R.string.privacy_policy_word);
        // The same rule holds for the privacy word, and indexOf marks only its first occurrence in
        // the text.
        int privacyStart = s.indexOf(strPrivacyString);

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                listener.onOpenPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.black));
                ds.setFakeBoldText(true);
                ds.setUnderlineText(true);
            }
        };

        ss.setSpan(clickableSpanPrivacy, privacyStart , privacyStart + strPrivacyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Needed so that taps on the spans reach their onClick methods.
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setText(ss);

        return view;
    }
}
