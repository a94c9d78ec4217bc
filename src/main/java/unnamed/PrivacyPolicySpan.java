/*
 * Makes the privacy-policy word in the sign-in terms text a bold, underlined black link that opens
 * the privacy-policy web page through an ACTION_VIEW intent, styled like the terms-and-conditions
 * link.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.synefen.smartmeasure.R;

final class PrivacyPolicySpan extends ClickableSpan {

    final SignInDialogFragment fragment;

    PrivacyPolicySpan(SignInDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://www.toolgroup.example/privacy-policy"));
        fragment.startActivity(i);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces ClickableSpan's default link colour with black.
        ds.setColor(fragment.getResources().getColor(R.color.black));
        ds.setFakeBoldText(true);
        ds.setUnderlineText(true);
    }
}
