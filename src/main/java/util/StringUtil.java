package util;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Null-safe string and value comparisons and parsing.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Null-safe equals: two nulls are equal. Media items compare as the same record (by path).
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** The number in text, or defaultValue when text is null or not a number. */
    public static float parseFloat(String text, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** True when the item's file is the given path. */
    public static boolean isSameMedia(MediaItem item, String path) {
        return item != null && path != null && path.equals(item.getPath());
    }
}
