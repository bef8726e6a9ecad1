package config;

/**
 * Build switches of this edition of the app. It shows no ads, no app wall and no promoted apps,
 * and nothing is sold: every user has the full app, and isVip (a paid subscription) stays false.
 */
public final class AppConfig {
    /** Ads are shown (and the "remove ads" offer with them). */
    public static boolean adsEnabled = false;
    /** The app wall (promoted apps) is shown in lists and menus. */
    public static boolean appWallEnabled = false;
    /** The "hot apps" entry of the about page is shown. */
    public static boolean hotAppEnabled = false;
    /** The menu entry that opens the separate video editor app is shown. */
    public static boolean editorEnabled = false;
    /** The user holds a paid subscription. */
    public static boolean isVip = false;

    private AppConfig() {
    }
}
