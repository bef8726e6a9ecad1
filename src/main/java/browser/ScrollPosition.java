package browser;

/**
 * A saved list position: the first visible row and the top offset of its view.
 */
public class ScrollPosition {

    public int position;
    public int offset;

    public ScrollPosition() {
    }
}
