package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers: sizes, index checks, one-item lists, filtering and comparison.
 */
public final class ListUtil {

    /**
     * A test on one list element.
     */
    public interface Filter<T> {
        boolean accept(T item);
    }

    private ListUtil() {
    }

    /** Size of the collection, 0 for null. */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** True for null or empty. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** True when index is no valid position of the list (always for null). */
    public static boolean isOutOfRange(List<?> list, int index) {
        return list == null || index < 0 || index >= list.size();
    }

    /** A new, modifiable list that holds the one item. */
    public static <T> List<T> asList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /**
     * Removes every element that the filter accepts; returns whether anything was removed.
     */
    public static <T> boolean removeIf(List<T> list, Filter<? super T> filter) {
        if (list == null || filter == null) {
            return false;
        }
        boolean removed = false;
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Adds to dst every element of src that the filter accepts; src is left unchanged.
     */
    public static <T> void filter(List<? extends T> src, List<? super T> dst, Filter<? super T> filter) {
        if (src == null || dst == null || filter == null) {
            return;
        }
        for (T item : src) {
            if (filter.accept(item)) {
                dst.add(item);
            }
        }
    }

    /** The first element that the filter accepts, or null. */
    public static <T> T find(List<T> list, Filter<? super T> filter) {
        if (list == null || filter == null) {
            return null;
        }
        for (T item : list) {
            if (filter.accept(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Adds src[from..to] (both ends included, clamped to the list) to dst.
     */
    public static <T> void copyRange(List<? extends T> src, List<? super T> dst, int from, int to) {
        if (src == null || dst == null) {
            return;
        }
        int start = Math.max(0, from);
        int end = Math.min(src.size() - 1, to);
        for (int i = start; i <= end; i++) {
            dst.add(src.get(i));
        }
    }

    /**
     * True when both lists hold equal elements in the same order; two nulls are equal, and null
     * equals an empty list.
     */
    public static boolean equalsList(List<?> a, List<?> b) {
        if (a == b) {
            return true;
        }
        if (size(a) != size(b)) {
            return false;
        }
        if (a == null || b == null) {
            return true;
        }
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i);
            Object y = b.get(i);
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }
}
