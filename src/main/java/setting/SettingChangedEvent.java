package setting;

/**
 * Sent through the custom-event path when a lyric display setting (colour, size) changes. It
 * carries nothing: receivers re-read the settings.
 */
public class SettingChangedEvent {

    public SettingChangedEvent() {
    }
}
