/*
 * Compares two objects for equality without failing on null; two nulls count as equal.
 */
package app.drawable;

public abstract class ObjectUtils2 {
    public static boolean areEqual(Object first, Object second) {
        // Identity is checked first, so both-null returns true before equals is ever called on a
        // null.
        return first == second || (first != null && first.equals(second));
    }
}
