package g8;

import android.graphics.Bitmap;

/**
 * Album artwork ready for the notification, the widgets and the play screen: the bitmap and the
 * colour picked from it.
 */
public class AlbumArt {

    private static final AlbumArt EMPTY = new AlbumArt(null, 0);

    private final Bitmap bitmap;
    private final int color;

    public AlbumArt(Bitmap bitmap, int color) {
        this.bitmap = bitmap;
        this.color = color;
    }

    /**
     * Artwork without a picture: the views show their default cover.
     */
    public static AlbumArt empty() {
        return EMPTY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * The main colour of the picture (0 without one).
     */
    public int getColor() {
        return color;
    }
}
