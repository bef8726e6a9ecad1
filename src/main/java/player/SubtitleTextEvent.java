/*
 * Event payload carrying one piece of subtitle text, fixed at construction.
 */
package player;

public class SubtitleTextEvent {

    private CharSequence text;

    public SubtitleTextEvent(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
