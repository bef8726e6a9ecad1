package rennovio;

/**
 * Base colours of the desktop lyric. The colour presets fade these by their percentages: the
 * other lines start from NORMAL_COLOR and the line being sung from CURRENT_COLOR.
 */
public final class RennoVioColors {
    /** Opaque white, the colour of the lines that are not being sung. */
    public static final int NORMAL_COLOR = 0xFFFFFFFF;
    /** The default lyric colour (as AppSettings' lyric colour), for the line being sung. */
    public static final int CURRENT_COLOR = 0xFF00BCD4;

    private RennoVioColors() {
    }
}
