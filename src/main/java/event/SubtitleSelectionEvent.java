package event;

import java.util.List;

/**
 * Posted when the subtitle languages to search for change.
 */
public class SubtitleSelectionEvent {

    private final List languages;

    public SubtitleSelectionEvent(List languages) {
        this.languages = languages;
    }

    /** The chosen languages. */
    public List getLanguages() {
        return languages;
    }
}
