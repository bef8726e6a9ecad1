package app.player.common;

import java.util.Locale;

import prefs.PrefsHelper;

/**
 * Settings of the music side of the app, kept in their own SharedPreferences file (the video
 * side has VideoPreferences). Reads before the application is set up return the defaults.
 *
 * <p>Sort keys are the keys the sort menus store (e.g. "title", "max(date)"); a reversed flag
 * belongs to each. View modes are 0 list and 1 grid. The time format is 0 for 12-hour and 1 for
 * 24-hour clocks.
 */
public final class AppSettings extends PrefsHelper {
    private static final AppSettings instance = new AppSettings();

    private static final String KEY_ALBUM_SORT = "album_sort";
    private static final String KEY_ARTIST_SORT = "artist_sort";
    private static final String KEY_GENRE_SORT = "genre_sort";
    private static final String KEY_FOLDER_SORT = "folder_sort";
    private static final String KEY_PLAYLIST_SORT = "playlist_sort";
    private static final String KEY_SET_SORT = "set_sort_";
    private static final String SUFFIX_REVERSE = "_reverse";

    private AppSettings() {
        super("music_preference");
    }

    public static AppSettings getInstance() {
        return instance;
    }

    // ---- sorting of the music lists ----

    public String getAlbumSort() {
        return getString(KEY_ALBUM_SORT, "title");
    }

    public void setAlbumSort(String sort) {
        putString2(KEY_ALBUM_SORT, sort);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(KEY_ALBUM_SORT + SUFFIX_REVERSE, false);
    }

    public void setAlbumSortReverse(boolean reverse) {
        putBoolean2(KEY_ALBUM_SORT + SUFFIX_REVERSE, reverse);
    }

    public String getArtistSort() {
        return getString(KEY_ARTIST_SORT, "artist");
    }

    public void setArtistSort(String sort) {
        putString2(KEY_ARTIST_SORT, sort);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(KEY_ARTIST_SORT + SUFFIX_REVERSE, false);
    }

    public void setArtistSortReverse(boolean reverse) {
        putBoolean2(KEY_ARTIST_SORT + SUFFIX_REVERSE, reverse);
    }

    public String getGenreSort() {
        return getString(KEY_GENRE_SORT, "genres");
    }

    public void setGenreSort(String sort) {
        putString2(KEY_GENRE_SORT, sort);
    }

    public boolean isGenreSortReverse() {
        return getBoolean(KEY_GENRE_SORT + SUFFIX_REVERSE, false);
    }

    public void setGenreSortReverse(boolean reverse) {
        putBoolean2(KEY_GENRE_SORT + SUFFIX_REVERSE, reverse);
    }

    public String getFolderSort() {
        return getString(KEY_FOLDER_SORT, "music_folder_name");
    }

    public void setFolderSort(String sort) {
        putString2(KEY_FOLDER_SORT, sort);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(KEY_FOLDER_SORT + SUFFIX_REVERSE, false);
    }

    public void setFolderSortReverse(boolean reverse) {
        putBoolean2(KEY_FOLDER_SORT + SUFFIX_REVERSE, reverse);
    }

    public String getPlaylistSort() {
        return getString(KEY_PLAYLIST_SORT, "default");
    }

    public void setPlaylistSort(String sort) {
        putString2(KEY_PLAYLIST_SORT, sort);
    }

    public boolean isPlaylistSortReverse() {
        return getBoolean(KEY_PLAYLIST_SORT + SUFFIX_REVERSE, false);
    }

    public void setPlaylistSortReverse(boolean reverse) {
        putBoolean2(KEY_PLAYLIST_SORT + SUFFIX_REVERSE, reverse);
    }

    /** The sort key chosen for the songs of one list, or null when none was chosen. */
    public String getMediaSetSort(int setId) {
        return getString(KEY_SET_SORT + setId, null);
    }

    public void setMediaSetSort(int setId, String sort) {
        putString2(KEY_SET_SORT + setId, sort);
    }

    public boolean isMediaSetSortReverse(int setId) {
        return getBoolean(KEY_SET_SORT + setId + SUFFIX_REVERSE, false);
    }

    public void setMediaSetSortReverse(int setId, boolean reverse) {
        putBoolean2(KEY_SET_SORT + setId + SUFFIX_REVERSE, reverse);
    }

    // ---- views ----

    /** 0 list, 1 grid; albums (-5) show as a grid until changed. */
    public int getViewMode(int category) {
        return getInt("view_mode_" + category, category == -5 ? 1 : 0);
    }

    public void setViewMode(int category, int viewMode) {
        putInt2("view_mode_" + category, viewMode);
    }

    /** The page of the local music screen shown last. */
    public int getLocalAudioPage() {
        return getInt("local_audio_page", 0);
    }

    public void setLocalAudioPage(int page) {
        putInt2("local_audio_page", page);
    }

    /**
     * Whether the floating shuffle button is shown on lists of the given kind (the shuffle button
     * setting).
     */
    public boolean isFloatButtonShown(int type) {
        return isShuffleEnabled(type);
    }

    public boolean isShowPlaylistGuide() {
        return getBoolean("show_playlist_guide", true);
    }

    public void setShowPlaylistGuide(boolean show) {
        putBoolean2("show_playlist_guide", show);
    }

    public void setShowLrcGuide(boolean show) {
        putBoolean2("show_lrc_guide", show);
    }

    // ---- playback ----

    public float getSpeed() {
        return getFloat("play_speed", 1.0f);
    }

    public void saveSpeed(float speed) {
        putFloat2("play_speed", speed);
    }

    /** The speed as shown to the user, e.g. "1.25". */
    public String getSpeedText() {
        return String.format(Locale.US, "%.2f", getSpeed());
    }

    /** The pitch factor (1 = unchanged). */
    public float getPitch() {
        return getFloat("play_pitch", 1.0f);
    }

    public void savePitch(float pitch) {
        putFloat2("play_pitch", pitch);
    }

    /** Semitones of the pitch shown to the user. */
    public void setPitchSteps(int steps) {
        putInt2("play_pitch_steps", steps);
    }

    /** The pitch in semitones with sign, "0" when unchanged. */
    public String getPitchText() {
        int steps = getInt("play_pitch_steps", 0);
        return steps > 0 ? "+" + steps : String.valueOf(steps);
    }

    /** Whether tracks fade in and out on play, pause and skip. */
    public boolean isFadeEnabled() {
        return getBoolean("volume_fade", true);
    }

    /** Whether playback goes on with the next track when one ends. */
    public boolean isContinuousPlay() {
        return getBoolean("continuous_play", true);
    }

    /** Whether the player screen opens when a song is tapped in a list. */
    public boolean isAutoOpenPlayer() {
        return getBoolean("auto_open_player", false);
    }

    /** Whether the shuffle button is on for the lists of the given kind. */
    public boolean isShuffleEnabled(int type) {
        return getBoolean("shuffle_" + type, true);
    }

    public void setShuffleEnabled(int type, boolean enabled) {
        putBoolean2("shuffle_" + type, enabled);
    }

    /** Records whether shuffle is on for any kind of list. */
    public void setShuffleAny(boolean any) {
        putBoolean2("shuffle_any", any);
    }

    /** Remembers the position last played in the given source (e.g. 0 for its start). */
    public void setLastPlayed(int sourceId, int position) {
        putInt2("last_played_" + sourceId, position);
    }

    /** What ends with the sleep timer: 0 stops playback, 1 closes the app. */
    public int getSleepEndMode() {
        return getInt("sleep_end_mode", 0);
    }

    /** Sensitivity of shake-to-skip, 0..1. */
    public float getShakeLevel() {
        return getFloat("shake_level", 0.5f);
    }

    public void setShakeLevel(float level) {
        putFloat2("shake_level", level);
    }

    /** Where songs added to a playlist go: 0 the top, 1 the end. */
    public int getAddMusicPosition() {
        return getInt("add_music_position", 1);
    }

    public void setAddMusicPosition(int position) {
        putInt2("add_music_position", position);
    }

    // ---- sound effects ----

    public boolean isEnableEffect() {
        return getBoolean("effect_enabled", false);
    }

    public void setEnableEffect(boolean enabled) {
        putBoolean2("effect_enabled", enabled);
    }

    /** The page of the effect screen shown last. */
    public int getEffectPosition() {
        return getInt("effect_position", 0);
    }

    public void setEffectPosition(int position) {
        putInt2("effect_position", position);
    }

    /** Whether the album art of the player shows an animated effect (the effect screen's switch). */
    public boolean isAlbumEffectEnabled() {
        return isEnableEffect();
    }

    /** Index of the album-art effect (the page chosen on the effect screen). */
    public int getAlbumEffect() {
        return getEffectPosition();
    }

    // ---- lyrics ----

    /** Text size of the lyrics in sp. */
    public int getLyricSize() {
        return getInt("lyric_size", 17);
    }

    public void setLyricSize(int size) {
        putInt2("lyric_size", size);
    }

    /** Colour of the current lyric line. */
    public int getLyricColor() {
        return getInt("lyric_color", 0xFF00BCD4);
    }

    public void setLyricColor(int color) {
        putInt2("lyric_color", color);
    }

    /** Whether lyrics float on the desktop. */
    public boolean isLyricOnDesk() {
        return getBoolean("show_desk_lrc", false);
    }

    /** Index of the colour preset of the desktop lyrics. */
    public int getRennoVioPresetIndex() {
        return getInt("rennovio_preset", 0);
    }

    public void setRennoVioPresetIndex(int index) {
        putInt2("rennovio_preset", index);
    }

    // ---- library scanning ----

    /** Whether a full media scan has finished once. */
    public boolean isMediaScanned() {
        return getBoolean("media_scanned", false);
    }

    public void setMediaScanned(boolean scanned) {
        putBoolean2("media_scanned", scanned);
    }

    /** Whether a scan runs now (kept in the preferences so every screen sees it). */
    public boolean isScanning() {
        return getBoolean("media_scanning", false);
    }

    public void setScanning(boolean scanning) {
        putBoolean2("media_scanning", scanning);
    }

    /** Whether the library should be scanned again (e.g. after the scan folders changed). */
    public boolean isNeedScan() {
        return getBoolean("need_scan", false);
    }

    public void setNeedScan(boolean needScan) {
        putBoolean2("need_scan", needScan);
    }

    /** Whether songs shorter than getMinDuration are left out of the library. */
    public boolean isDurationFilterEnabled() {
        return getBoolean("duration_filter", true);
    }

    /** Whether files smaller than getMinSize are left out of the library. */
    public boolean isSizeFilterEnabled() {
        return getBoolean("size_filter", false);
    }

    /** The shortest duration of a song in the library, in milliseconds. */
    public int getMinDuration() {
        return getInt("min_duration", 10000);
    }

    /** The smallest size of a song file in the library, in bytes. */
    public long getMinSize() {
        return getLong("min_size", 100 * 1024L);
    }

    // ---- notification, lock screen, widgets ----

    /** Whether the music notification is shown. */
    public boolean isNotificationEnabled() {
        return getBoolean("use_notification", true);
    }

    /** Whether the notification shows its playback buttons. */
    public boolean isShowControlsEnabled() {
        return getBoolean("notification_controls", true);
    }

    public boolean isLockScreenEnabled() {
        return getBoolean("lock_screen", false);
    }

    public void setLockScreenEnabled(boolean enabled) {
        putBoolean2("lock_screen", enabled);
    }

    /** Clock of the lock screen: 0 12-hour, 1 24-hour. */
    public int getTimeFormat() {
        return getInt("lock_time_format", 1);
    }

    public void setTimeFormat(int format) {
        putInt2("lock_time_format", format);
    }

    /** Whether the special-permission tips (lock screen, notification) may still be shown. */
    public boolean isPermissionTipEnabled() {
        return getBoolean("permission_tip_enabled", true);
    }

    public void setPermissionTipEnabled(boolean enabled) {
        putBoolean2("permission_tip_enabled", enabled);
    }

    /** Whether the shortcut-permission prompt may still be shown. */
    public boolean isShortcutAllowed() {
        return getBoolean("shortcut_prompt_enabled", true);
    }

    public void setPromptEnabled(boolean enabled) {
        putBoolean2("shortcut_prompt_enabled", enabled);
    }

    /** The skin (0..4) of the widgets of the given style. */
    public int getWidgetSkin(int style) {
        return getInt("widget_skin_" + style, 0);
    }

    public void setWidgetSkin(int style, int skin) {
        putInt2("widget_skin_" + style, skin);
    }
}
