package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Lets through a length in meters: up to three integer digits, then "." or "," and up to four
 * decimals. Input that would break that pattern is dropped.
 */
public final class DecimalInputFilter implements InputFilter {
    private static final Pattern PATTERN = Pattern.compile("\\d{0,3}([.,]\\d{0,4})?");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        return PATTERN.matcher(result).matches() ? null : "";
    }
}
