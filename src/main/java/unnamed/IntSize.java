/*
 * Immutable integer width and height. equals and hashCode use both values, while compareTo orders
 * by area alone. So 2x3 and 3x2 compare as equal though not equals, and a TreeSet keeps only one
 * of them.
 */
package unnamed;

import android.support.annotation.NonNull;

public final class IntSize implements Comparable {
    public final int width;
    public final int height;

    @Override
    public final int compareTo(@NonNull Object another) {
        IntSize s2 = (IntSize) another;
        // Example: 4x3 against 2x2 gives 12 - 4 = 8, so the first sorts after.
        return this.width * this.height - s2.width * s2.height;
    }

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof IntSize) {
            IntSize size = (IntSize) o;
            return width == size.width && height == size.height;
        }
        return false;
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }

    @Override
    public final int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }
}
