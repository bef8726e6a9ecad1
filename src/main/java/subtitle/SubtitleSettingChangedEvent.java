package subtitle;

/**
 * Posted when a subtitle style setting (colour, size, background, border, alignment...) changes.
 * It carries nothing: receivers re-read the settings.
 */
public class SubtitleSettingChangedEvent {

    public SubtitleSettingChangedEvent() {
    }

    /** Builds a new event. */
    public static SubtitleSettingChangedEvent create() {
        return new SubtitleSettingChangedEvent();
    }
}
