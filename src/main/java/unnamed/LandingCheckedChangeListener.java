/*
 * Keeps the landing screen in step with the terms checkbox: the checked state is saved as terms
 * acceptance, it enables or disables the measure button, and it rebuilds the sign-up and sign-in
 * prompt text.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.widget.CompoundButton;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.LandingActivity;

public final class LandingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public LandingCheckedChangeListener(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.settings.setTermsAccepted(isChecked);
        activity.measureNowButton.setEnabled(isChecked);

        // The prompt is rebuilt from the string resource on every change, and both spans are
        // applied before the text is set.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(activity.getString(R.string.sign_up_or_sing_in));

        activity.applySignUpSpan(builder);
        activity.applySignInSpan(builder);

        activity.signOptions.setText(builder);
    }

    private final LandingActivity activity;
}
