/*
 * Gives one shared AspectRatio for each reduced width:height pair. of divides both sides by their
 * gcd, then looks the pair up in a two-level cache keyed by width, then height, creating and
 * storing an instance on first use. equals and hashCode compare the reduced values, and toString
 * prints them as "w:h".
 */
package unnamed;

import android.support.v4.util.SparseArrayCompat;

/**
 * A width:height ratio reduced by the greatest common divisor, so 1920x1080 and 16x9 are the same
 * instance.
 */
public final class AspectRatio {
    /**
     * Outer key is the reduced width and inner key the reduced height; entries are never removed.
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> cache = new SparseArrayCompat<>();

    public final int widthRatio;
    public final int heightRatio;

    private AspectRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        x /= gcd;
        y /= gcd;
        SparseArrayCompat<AspectRatio> row = cache.get(x);
        if (row == null) {
            row = new SparseArrayCompat<>();
            cache.put(x, row);
        }
        AspectRatio ratio = row.get(y);
        if (ratio == null) {
            ratio = new AspectRatio(x, y);
            row.put(y, ratio);
        }
        return ratio;
    }

    /**
     * Euclid's algorithm: gcd(1920, 1080) steps through remainders 840, 240, 120, 0 and returns
     * 120.
     */
    public static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).widthRatio == widthRatio && ((AspectRatio) o).heightRatio == heightRatio;
    }

    @Override
    public final int hashCode() {
        // Swaps the width's 16-bit halves before XOR with the height, so 16:9 hashes to 16·65536 ^
        // 9 = 1048585.
        return heightRatio ^ ((widthRatio << (Integer.SIZE / 2)) | (widthRatio >>> (Integer.SIZE / 2)));
    }

    @Override
    public final String toString() {
        return widthRatio + ":" + heightRatio;
    }
}
