/*
 * Input filter that keeps only letters, digits and whitespace from each inserted run of text.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public final class AlphanumericFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder filtered = new StringBuilder();
        for (int i = start; i < end; i++) {
            char character = source.charAt(i);
            if (Character.isLetterOrDigit(character) || Character.isWhitespace(character))
                filtered.append(character);
        }
        // Returns null, meaning the insert is accepted as typed, when nothing was dropped.
        // Otherwise it returns the kept characters: "a-b" becomes "ab".
        return (!(filtered.length() == end - start)) ? filtered.toString() : null;
    }
}
