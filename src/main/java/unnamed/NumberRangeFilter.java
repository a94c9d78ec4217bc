package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public final class NumberRangeFilter implements InputFilter {
    private int minValue = 0;
    private int maxValue = 11;

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Parses the text as it would read after the edit. Anything that does not parse as
            // an int is replaced by an empty string.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString());
            // Bounds are inclusive and accepted in either order. With 0 and 11, 11 passes and 12
            // is dropped.
            if (this.maxValue > this.minValue ? !(input < this.minValue || input > this.maxValue): !(input < this.maxValue || input > this.minValue)) {
                return null;
            }
            return "";
        } catch (NumberFormatException ignored) {
            return "";
        }
    }
}
