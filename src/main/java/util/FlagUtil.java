package util;

/**
 * Bit-flag operations on int values.
 */
public final class FlagUtil {

    private FlagUtil() {
    }

    /** True when every bit of flag is set in flags. */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /** flags with all the given bits set. */
    public static int addFlags(int flags, int... added) {
        for (int flag : added) {
            flags |= flag;
        }
        return flags;
    }

    /** flags with the bits of flag cleared. */
    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }
}
