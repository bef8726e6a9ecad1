/*
 * Maps player and settings state to widget drawables, colors and text, for use when widget views
 * are built. Icon getters return either a highlighted or a plain drawable id. The play/pause and
 * mode icons read the current AudioController state at call time. Skin-dependent getters read a
 * per-style skin number from AppSettings, and switchSkin advances that number, so the next call to
 * getBackgroundRes or getBackgroundColor for the same style returns the next skin's value.
 */
package app.widget;

import app.player.common.AppSettings;

import com.mine.videoplayer.R;

import app.player.AudioController;

import mode.PlayMode;
import mode.PlayModeIcons;

public abstract class WidgetHelper
{

    /**
     * 设置上一曲图标
     *
     * @param highlight
     * @return
     */
    public static int getPreviousRes(boolean highlight)
    {
        return highlight ? R.drawable.widget_previous_selector_b : R.drawable.widget_previous_selector;
    }

    /**
     * 设置播放图标
     *
     * @param highlight
     * @return
     */
    public static int getPlayPauseRes(boolean highlight)
    {
        boolean play = AudioController.getInstance().isPlaying();
        // Highlight picks the drawable set; the playing state picks pause over play in either set.
        if (highlight)
            return play ? R.drawable.widget_pause_selector_b : R.drawable.widget_play_selector_b;
        return play ? R.drawable.widget_pause_selector : R.drawable.widget_play_selector;
    }

    /**
     * 设置下一曲图标
     *
     * @param highlight
     * @return
     */
    public static int getNextRes(boolean highlight)
    {
        return highlight ? R.drawable.widget_next_selector_b : R.drawable.widget_next_selector;
    }

    /**
     * 设置模式图标
     *
     * @param highlight
     * @return
     */
    public static int getModeRes(boolean highlight)
    {
        PlayMode mode = AudioController.getInstance().getAudioMode();
        if (highlight)
            return PlayModeIcons.getHighlightIcon(mode);
        return PlayModeIcons.getModeIcon(mode);
    }

    /**
     * 设置收藏图标
     *
     * @param highlight
     * @param favourite
     * @return
     */
    public static int getFavouriteRes(boolean highlight, boolean favourite)
    {
        // A favourite item gets the same selected drawable whether highlighted or not; only the
        // unselected drawable varies.
        if (highlight)
        {
            return favourite ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite_b;
        }
        else
        {
            return favourite ? R.drawable.widget_favourite_selected : R.drawable.widget_favourite;
        }

    }

    /**
     * 设置皮肤选择图标
     *
     * @param highlight
     * @return
     */
    public static int getSkinSelectorRes(boolean highlight)
    {
        return highlight ? R.drawable.widget_skin_selector_b : R.drawable.widget_skin_selector;
    }

    /**
     * 设置当前播放索引
     *
     * @return
     */
    public static String getPositionText()
    {
        int index = AudioController.getInstance().getCurrentIndex();
        int size = AudioController.getInstance().getQueueCount();
        // An empty queue yields 0 / 0 regardless of the index, instead of showing a 1-based
        // position against zero.
        if (size == 0)
            return "0 / 0";
        // The index is zero-based, so index 2 in a queue of 5 shows 3 / 5.
        return (index + 1) + " / " + size;
    }

    /**
     * 设置默认专辑封面
     *
     * @param style
     * @param backgroundRes
     * @return
     */
    public static int getDefaultAlbumRes(int style, int backgroundRes)
    {
        // Only the two light backgrounds get the w drawables; styles 4 and 5 are large and any
        // other style is small. E.g. style 4 on widget_bg_w gives the large w_t album, while style
        // 6 gives the small w album.
        if (backgroundRes == R.drawable.widget_bg_w || backgroundRes == R.drawable.widget_bg_w_t)
        {
            if (style == 4)
                return R.drawable.widget_default_album_large_w_t;
            else if (style == 5)
                return R.drawable.widget_default_album_large_w;
            return R.drawable.widget_default_album_small_w;
        }
        return style == 4 || style == 5 ? R.drawable.widget_default_album_large
                : R.drawable.widget_default_album_small;
    }

    /**
     * get background_color
     *
     * @param style
     * @return
     */
    public static int getBackgroundColor(int style)
    {
        int skin = AppSettings.getInstance().getWidgetSkin(style);
        // Skins 0, 1 and 3 have their own colors; skin 2, 4 or any other value falls through to
        // the last constant.
        if (skin == 0)
            return 0x1a000000;
        else if (skin == 1)
            return 0x1d000000;
        else if (skin == 3)
            return 0x1affffff;
        return 0x20ffffff;
    }

    /**
     * get background_res
     *
     * @param style
     * @return
     */
    public static int getBackgroundRes(int style)
    {
        int background = AppSettings.getInstance().getWidgetSkin(style);
        // Skins 0 to 3 each map to a background; 4 or any other number falls through to
        // widget_bg_b.
        if (background == 0)
            return R.drawable.widget_bg_w_t;
        else if (background == 1)
            return R.drawable.widget_bg_w;
        else if (background == 2)
            return R.drawable.widget_bg_t;
        else if (background == 3)
            return R.drawable.widget_bg_b_t;
        return R.drawable.widget_bg_b;
    }

    public static void switchSkin(int style)
    {

        // Cycles the skin through 0 to 4 and wraps: skin 4 becomes (4 + 1) % 5 = 0.
        int skin = (AppSettings.getInstance().getWidgetSkin(style) + 1) % 5;
        AppSettings.getInstance().setWidgetSkin(style, skin);

    }
}
