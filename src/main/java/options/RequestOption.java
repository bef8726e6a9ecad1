package options;

/**
 * Option bits of a loader.LoadRequest (ThemeManager.loadThemes passes 638), read by the loader
 * that runs the request.
 */
public class RequestOption {
    private final int flags;

    public RequestOption(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    /** Whether every bit of flag is set. */
    public boolean has(int flag) {
        return (flags & flag) == flag;
    }
}
