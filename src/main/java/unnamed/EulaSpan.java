/*
 * Makes the terms-and-conditions phrase in the sign-in dialog a bold, underlined black link that
 * opens EulaActivity, adding a language extra only when the dialog's selected country is "br".
 */
package unnamed;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.synefen.smartmeasure.R;
import com.synefen.smartmeasure.activities.EulaActivity;

final class EulaSpan extends ClickableSpan {

    final SignInDialogFragment fragment;

    EulaSpan(SignInDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getContext(), EulaActivity.class);
        // selectedCountry is set by the dialog's onItemSelected; for any other country the intent
        // carries no language extra.
        if ("br".equals(fragment.selectedCountry)) {
            String currLang = MeasurementUtil.getLanguageCode();
            // Language code "pt" or "ptb" gives "br_pt"; any other code gives "br_en".
            if (currLang.equals("pt") || currLang.equals("ptb"))
                intent.putExtra("EXTRA_LANGUAGE", "br_pt");
            else
                intent.putExtra("EXTRA_LANGUAGE", "br_en");
        }
        fragment.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(fragment.getResources().getColor(R.color.black));
        ds.setFakeBoldText(true);
        ds.setUnderlineText(true);
    }
}
