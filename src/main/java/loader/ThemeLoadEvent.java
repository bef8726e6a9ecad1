package loader;

/**
 * Posted while the online theme list loads. State 0 loading, 1 loaded (the data is the theme
 * list), 2 failed.
 */
public class ThemeLoadEvent {

    private final int state;
    private final Object data;

    public ThemeLoadEvent(int state, Object data) {
        this.state = state;
        this.data = data;
    }

    /** Builds an event for the given state and data. */
    public static ThemeLoadEvent create(int state, Object data) {
        return new ThemeLoadEvent(state, data);
    }

    /** 0 loading, 1 loaded, 2 failed. */
    public int getState() {
        return state;
    }

    /** The loaded data, or null. */
    public Object getData() {
        return data;
    }
}
