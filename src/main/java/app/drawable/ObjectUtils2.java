package app.drawable;

public abstract class ObjectUtils2 {
    public static boolean areEqual(Object obj1, Object obj2) {
        // Null-safe equality: two nulls are equal, and one null never is.
        return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
    }
}
