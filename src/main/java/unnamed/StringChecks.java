/*
 * Treats a null string or one of only whitespace as empty.
 */
package unnamed;

public final class StringChecks {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
