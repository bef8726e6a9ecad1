package mode;

import android.content.Context;
import android.content.SharedPreferences;

import app.player.AudioController;
import app.player.PlayerController;

import com.mine.videoplayer.R;

import util.AppContext;

/**
 * Table of the five play modes with their icon, name and hint, the order in which the mode
 * buttons step through them, and the saved mode.
 */
public final class PlayModeIcons {
    public static final PlayMode ORDER = PlayMode.of(PlayMode.QUEUE_LIST, PlayMode.REPEAT_ORDER);
    public static final PlayMode SINGLE = PlayMode.of(PlayMode.QUEUE_SINGLE, PlayMode.REPEAT_ORDER);
    public static final PlayMode LOOP = PlayMode.of(PlayMode.QUEUE_LIST, PlayMode.REPEAT_LOOP);
    public static final PlayMode ONCE = PlayMode.of(PlayMode.QUEUE_LIST, PlayMode.REPEAT_STOP);
    public static final PlayMode SHUFFLE = PlayMode.of(PlayMode.QUEUE_LIST, PlayMode.REPEAT_SHUFFLE);

    /** The modes in the order of their repeat type 1..5 (also the video menu order). */
    private static final PlayMode[] MODES = {ORDER, SINGLE, LOOP, ONCE, SHUFFLE};
    /** The music mode button steps loop, repeat one, shuffle, in order. */
    private static final PlayMode[] AUDIO_CYCLE = {LOOP, SINGLE, SHUFFLE, ORDER};
    private static final int[] ICONS = {R.drawable.ic_play_mode_order, R.drawable.ic_play_mode_single,
            R.drawable.ic_play_mode_loop, R.drawable.ic_play_mode_once, R.drawable.ic_play_mode_shuffle};
    private static final int[] HIGHLIGHT_ICONS = {R.drawable.ic_play_mode_order_highlight,
            R.drawable.ic_play_mode_single_highlight, R.drawable.ic_play_mode_loop_highlight,
            R.drawable.ic_play_mode_once_highlight, R.drawable.ic_play_mode_shuffle_highlight};
    private static final int[] NAMES = {R.string.play_mode_order, R.string.play_mode_single,
            R.string.play_mode_loop, R.string.play_mode_once, R.string.play_mode_shuffle};
    private static final int[] HINTS = {R.string.play_mode_order_hint, R.string.play_mode_single_hint,
            R.string.play_mode_loop_hint, R.string.play_mode_once_hint, R.string.play_mode_shuffle_hint};

    private PlayModeIcons() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("play_mode", Context.MODE_PRIVATE);
    }

    /** Position of the mode in the table; unknown modes count as the list loop. */
    private static int indexOf(PlayMode mode) {
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equals(mode)) {
                return i;
            }
        }
        return 2;
    }

    /**
     * 1 in order, 2 repeat one, 3 list loop, 4 play the item once, 5 shuffle. The players stop after
     * the item for 4 and at the end of the list for 1.
     */
    public static int getRepeatType(PlayMode mode) {
        return indexOf(mode) + 1;
    }

    public static int getModeIcon(PlayMode mode) {
        return ICONS[indexOf(mode)];
    }

    /** The icon in the accent colour, for the widgets' selected state. */
    public static int getHighlightIcon(PlayMode mode) {
        return HIGHLIGHT_ICONS[indexOf(mode)];
    }

    public static String getModeName(PlayMode mode) {
        return getModeName(mode, false);
    }

    /** The short name, or with hint true the sentence that explains the mode. */
    public static String getModeName(PlayMode mode, boolean hint) {
        int index = indexOf(mode);
        return AppContext.getInstance().getContext().getString(hint ? HINTS[index] : NAMES[index]);
    }

    /**
     * The mode after the current one of the music player (type 0) or the video player (any other
     * type), in the order its mode button steps.
     */
    public static PlayMode getNextMode(int mediaType) {
        if (mediaType == 0) {
            PlayMode current = AudioController.getInstance().getAudioMode();
            for (int i = 0; i < AUDIO_CYCLE.length; i++) {
                if (AUDIO_CYCLE[i].equals(current)) {
                    return AUDIO_CYCLE[(i + 1) % AUDIO_CYCLE.length];
                }
            }
            return AUDIO_CYCLE[0];
        }
        PlayMode current = PlayerController.getInstance().getPlayMode();
        return MODES[(indexOf(current) + 1) % MODES.length];
    }

    /** The music player's starting mode, the list loop. */
    public static PlayMode getDefaultMode() {
        return LOOP;
    }

    /** The mode saved by the last saveMode, or the list in order. */
    public static PlayMode getSavedMode() {
        SharedPreferences prefs = prefs();
        if (!prefs.contains("queue_mode")) {
            return ORDER;
        }
        return PlayMode.of(prefs.getInt("queue_mode", PlayMode.QUEUE_LIST), prefs.getInt("repeat_mode", PlayMode.REPEAT_ORDER));
    }

    public static void saveMode(PlayMode mode) {
        if (mode == null) {
            return;
        }
        prefs().edit().putInt("queue_mode", mode.getQueueMode()).putInt("repeat_mode", mode.getMode()).apply();
    }
}
