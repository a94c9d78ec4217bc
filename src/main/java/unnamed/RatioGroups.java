/*
 * Groups sizes into sorted sets keyed by aspect ratio.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

import java.util.SortedSet;
import java.util.TreeSet;

public final class RatioGroups {
    public final ArrayMap<AspectRatio, SortedSet<IntSize>> groups;

    public RatioGroups() {
        this.groups = new ArrayMap<>();
    }

    public final boolean add(IntSize size) {
        for (AspectRatio ratio : this.groups.keySet()) {
            // Reduces the size by its greatest common divisor, so 1920x1080 becomes 16 and 9, and
            // matches it to an existing key with those values.
            int gcd = AspectRatio.gcd(size.width, size.height);
            int x = size.width / gcd;
            int y = size.height / gcd;
            if (ratio.widthRatio == x && ratio.heightRatio == y) {
                SortedSet<IntSize> s = this.groups.get(ratio);
                // The TreeSet checks by area, and within one ratio equal area means equal size. So
                // false is returned only for a true duplicate.
                if (s.contains(size)) {
                    return false;
                }
                else {
                    s.add(size);
                    return true;
                }
            }
        }
        SortedSet<IntSize> s = new TreeSet<>();
        s.add(size);
        // No matching key, so a new one-element group is created.
        this.groups.put(AspectRatio.of(size.width, size.height), s);
        return true;
    }

    public final SortedSet<IntSize> getGroup(AspectRatio ratio) {
        // Returns null when no group exists for the ratio.
        return this.groups.get(ratio);
    }
}
