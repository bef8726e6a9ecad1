package app.effect;

/**
 * One page of the album effect picker: its name, the artwork and blurred background drawables,
 * and its colour resource.
 */
public class EffectItem {
    public final int title;
    public final int album;
    public final int background;
    public final int colorRes;

    public EffectItem(int title, int album, int background, int colorRes) {
        this.title = title;
        this.album = album;
        this.background = background;
        this.colorRes = colorRes;
    }
}
