/*
 * Keeps the video player's settings in one SharedPreferences file and exposes a typed getter and
 * setter for each setting. getInstance lazily creates a shared instance with double-checked
 * locking. The constructor first copies legacy values to their current keys and then deletes the
 * obsolete keys. Each getter supplies its own default when a key is absent. Each setter writes
 * with apply, so the in-memory value changes at once while the disk write happens asynchronously.
 */
package app.player.common;

import android.content.SharedPreferences;

import lock.LockTimeType;
import util.AppContext;

public class VideoPreferences {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile VideoPreferences instance;
    /**
     * Deleted whenever an instance is constructed. migrateLegacyValues reads the first two
     * beforehand, while key_video_sort has no migration and is simply dropped.
     */
    private static final String[] obsoleteKeys = {
            "key_safe_password_num",
            "key_lock_style_value",
            "key_video_sort"
    };
    /**
     * Field initialisers run before the constructor body, so the store is ready when migration
     * starts. Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences preferences = AppContext.getInstance().getContext().getSharedPreferences("videoplayer_preference", 0);

    /**
     * Order matters: if removal ran first, the contains checks in migrateLegacyValues would fail
     * and both legacy values would be lost. Migration on a later construction finds nothing,
     * because the old keys are gone.
     */
    public VideoPreferences() {
        migrateLegacyValues();
        removeObsoletePreferences();
    }

    /**
     * Each key helper feeds one getter and one setter. Changing a returned string moves both sides
     * together, but values already stored under the old string are no longer read.
     */
    private String folderSortReversePrefKey() {
        return "pref_video_folder_sort_reverse";
    }

    private String folderSortStylePrefKey() {
        return "pref_video_folder_sort_style";
    }

    private String playModePrefKey() {
        return "video_list_preference_play_mode";
    }

    private String playBrightnessPrefKey() {
        return "preference_play_brightness";
    }

    private String sortReversePrefKey() {
        return "pref_video_sort_reverse";
    }

    private String sortStylePrefKey() {
        return "pref_video_sort_style";
    }

    private String rememberBrightnessPrefKey() {
        return "video_setting_remember_brightness";
    }

    private String aspectRatioPrefKey() {
        return "video_aspect_ratio";
    }

    private String doubleTapPrefKey() {
        return "video_setting_double_tap";
    }

    /**
     * All removals go into one editor, applied only if at least one obsolete key exists, so an
     * already-clean store causes no write. Because apply updates memory immediately, the keys are
     * gone for any read that follows construction.
     */
    private void removeObsoletePreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        boolean hasLegacyKeys = false;
        for (String key : obsoleteKeys) {
            if (preferences.contains(key)) {
                editor.remove(key);
                hasLegacyKeys = true;
            }
        }
        if (hasLegacyKeys) {
            editor.apply();
        }
    }

    private String markLastMediaPrefKey() {
        return "video_setting_mark_last_media";
    }

    private String rememberAspectRatioPrefKey() {
        return "video_setting_remember_aspect_ratio";
    }

    // Copies values stored under old keys to their current keys before the old keys are removed.
    private void migrateLegacyValues() {
        // For example, a stored "1234" under key_safe_password_num is written to
        // key_hide_password, and then removeObsoletePreferences deletes the old key.
        if (preferences.contains("key_safe_password_num") && getSafePasswordNum() != null) {
            setHidePassword(getSafePasswordNum());
        }
        // contains has already been checked, so getLockStyleValue returns the stored value, never
        // its default. That value is written to key_lock_sytle, where getLockStyle reads it.
        if (preferences.contains("key_lock_style_value")) {
            setLockStyle(getLockStyleValue());
        }
    }

    private String rememberSubtitleSettingPrefKey() {
        return "video_setting_remember_subtitle_setting";
    }

    private String scrollLastMediaPrefKey() {
        return "video_setting_scroll_last_media";
    }

    private String showSuffixPrefKey() {
        return "video_setting_show_suffix";
    }

    private String showBatteryPrefKey() {
        return "video_setting_display_show_battery";
    }

    private String showCurrentTimePrefKey() {
        return "video_setting_display_show_current_time";
    }

    private String showRemainingPrefKey() {
        return "video_setting_display_show_remaining";
    }

    private String showTopPrefKey() {
        return "video_setting_display_show_top";
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, inside the lock,
     * stops two threads that both saw null from each constructing an instance and running the
     * migration twice.
     */
    public static VideoPreferences getInstance() {
        if (instance == null) {
            synchronized (VideoPreferences.class) {
                if (instance == null) {
                    instance = new VideoPreferences();
                }
            }
        }
        return instance;
    }

    private String subtitleLanguagePrefKey() {
        return "subtitle_language";
    }

    private String showSkinDialogPrefKey() {
        return "preference_show_skin_dialog";
    }

    private String useEnglishLanguagePrefKey() {
        return "use_english_language";
    }

    /**
     * 0 when no exit time has been recorded.
     */
    public long getLockLastExitAppTime() {
        return this.preferences.getLong("key_lock_last_exit_app_time", 0);
    }

    public boolean isUseEnglishLanguage() {
        return this.preferences.getBoolean(useEnglishLanguagePrefKey(), false);
    }

    /**
     * Each setter opens its own editor, so saving several settings in a row schedules one
     * asynchronous write per call. This value is stored regardless of PLAY_SPEED_SAVE, which this
     * class never consults.
     */
    public void setPlaySpeed(float playSpeed) {
        this.preferences.edit().putFloat("KEY_PLAY_SPEED", playSpeed).apply();
    }

    /**
     * null until set, or until migration copies it from key_safe_password_num.
     */
    public String getHidePassword() {
        return this.preferences.getString("key_hide_password", null);
    }

    /**
     * An unset store reads as style 1.
     */
    public int getVideoDisplayStyle() {
        return this.preferences.getInt("key_video_display_style", 1);
    }

    public void setPlaySpeedSave(boolean save) {
        this.preferences.edit().putBoolean("PLAY_SPEED_SAVE", save).apply();
    }

    /**
     * This reads a key the constructor removes, and nothing here writes it, so after construction
     * it returns null.
     */
    public String getSafePasswordNum() {
        return this.preferences.getString("key_safe_password_num", null);
    }

    public void setPlayTimeShowIndex(int index) {
        this.preferences.edit().putInt("key_play_time_show_index", index).apply();
    }

    /**
     * Stored under key_safe_password, a key separate from key_hide_password that takes no part in
     * the migration.
     */
    public String getSafePassword() {
        return this.preferences.getString("key_safe_password", null);
    }

    public boolean isFolderSortReverse() {
        return this.preferences.getBoolean(folderSortReversePrefKey(), false);
    }

    public void setQuestionSkip(boolean questionSkip) {
        this.preferences.edit().putBoolean("QUESTION_SKIP", questionSkip).apply();
    }

    /**
     * Default 1 matches getLockStyleValue's default, so a store that never had either key reads
     * the same style.
     */
    public int getLockStyle() {
        return this.preferences.getInt("key_lock_sytle", 1);
    }

    public void setRememberBrightness(boolean rememberBrightness) {
        this.preferences.edit().putBoolean(rememberBrightnessPrefKey(), rememberBrightness).apply();
    }

    /**
     * After construction the legacy key is gone, so this returns the default 1.
     */
    public int getLockStyleValue() {
        return this.preferences.getInt("key_lock_style_value", 1);
    }

    public String getFolderSortStyle() {
        return this.preferences.getString(folderSortStylePrefKey(), "video_folder_name");
    }

    public void setResumePlayVideo(int mode) {
        this.preferences.edit().putInt("setting_resume_play_video", mode).apply();
    }

    /**
     * Stored as the int from LockTimeType.getValue(). When the key is absent, TYPE_AFTER's value
     * is returned.
     */
    public int getNewLockImmediately() {
        return this.preferences.getInt("key_new_lock_immediately", LockTimeType.TYPE_AFTER.getValue());
    }

    public void setResumeStatusOpen(boolean open) {
        this.preferences.edit().putBoolean("setting_resume_status_open", open).apply();
    }

    public int getLockVerifyPasswordErrorCount() {
        return this.preferences.getInt("key_lock_verify_password_error_count", 0);
    }

    public int getPlayMode() {
        return this.preferences.getInt(playModePrefKey(), 2);
    }

    /**
     * The value is stored as given with no range check; getScreenOrientation documents the valid
     * indexes.
     */
    public void setScreenOrientation(int screenOrientation) {
        this.preferences.edit().putInt("setting_screen_orientation", screenOrientation).apply();
    }

    /**
     * Index into video_setting_screen_orientation: 0 auto rotate (the default), 1 portrait, 2
     * landscape.
     */
    public int getScreenOrientation() {
        return this.preferences.getInt("setting_screen_orientation", 0);
    }

    /**
     * Stored as a float, so fractional speeds keep their exact value. An unset store reads as
     * 2.0f.
     */
    public float getLongPressSpeedOption() {
        return this.preferences.getFloat("key_video_long_press_speed_option", 2.0f);
    }

    public int getVideoSize() {
        return this.preferences.getInt("setting_video_size", 0);
    }

    public void setSecurityAnswer(String str) {
        this.preferences.edit().putString("key_security_answer", str).apply();
    }

    public void setSecurityQuestion(String str) {
        this.preferences.edit().putString("key_security_question", str).apply();
    }

    /**
     * Returns -1.0f until a brightness has been saved, so callers must handle that value
     * separately from a stored level.
     */
    public float getPlayBrightness() {
        return this.preferences.getFloat(playBrightnessPrefKey(), -1.0f);
    }

    public boolean isSortReverse() {
        return this.preferences.getBoolean(sortReversePrefKey(), false);
    }

    public void setBackgroundPlay(int backgroundPlay) {
        this.preferences.edit().putInt("setting_background_play", backgroundPlay).apply();
    }

    public float getPlaySpeed() {
        return this.preferences.getFloat("KEY_PLAY_SPEED", 1.0f);
    }

    public void setDoubleTap(boolean dobuleTap) {
        this.preferences.edit().putBoolean(doubleTapPrefKey(), dobuleTap).apply();
    }

    public int getPlayTimeShowIndex() {
        return this.preferences.getInt("key_play_time_show_index", 0);
    }

    public String getSortStyle() {
        return this.preferences.getString(sortStylePrefKey(), "video_date");
    }

    public void setMarkLastMedia(boolean markLastMedia) {
        this.preferences.edit().putBoolean(markLastMediaPrefKey(), markLastMedia).apply();
    }

    public boolean isAutoPlayNext() {
        return this.preferences.getBoolean("setting_auto_play_next", true);
    }

    public void setRememberAspectRatio(boolean rememberAspectRatio) {
        this.preferences.edit().putBoolean(rememberAspectRatioPrefKey(), rememberAspectRatio).apply();
    }

    /**
     * Defaults to true, so brightness is remembered until the user turns it off.
     */
    public boolean isRememberBrightness() {
        return this.preferences.getBoolean(rememberBrightnessPrefKey(), true);
    }

    public boolean isFirstTimeVideo() {
        return this.preferences.getBoolean("first_time_video", true);
    }

    public void setRememberSubtitleSetting(boolean rememberSubtitleSetting) {
        this.preferences.edit().putBoolean(rememberSubtitleSettingPrefKey(), rememberSubtitleSetting).apply();
    }

    /**
     * An unset store reads as mode 2.
     */
    public int getResumePlayVideo() {
        return this.preferences.getInt("setting_resume_play_video", 2);
    }

    public boolean isLockImmediately() {
        return this.preferences.getBoolean("key_lock_immediately", false);
    }

    public void setScrollLastMedia(boolean scrollLastMedia) {
        this.preferences.edit().putBoolean(scrollLastMediaPrefKey(), scrollLastMedia).apply();
    }

    public boolean isResumeStatusOpen() {
        return this.preferences.getBoolean("setting_resume_status_open", true);
    }

    public boolean isLongPressSpeed() {
        return this.preferences.getBoolean("key_long_press_speed", true);
    }

    public void setShowSuffix(boolean showSuffix) {
        this.preferences.edit().putBoolean(showSuffixPrefKey(), showSuffix).apply();
    }

    public boolean isLongPressVibrate() {
        return this.preferences.getBoolean("key_long_press_vibrate", true);
    }

    public void setShowRecentOnHome(boolean showRecentOnHome) {
        this.preferences.edit().putBoolean("show_recent_on_home", showRecentOnHome).apply();
    }

    /**
     * null until setSecurityAnswer stores a value; the same holds for getSecurityQuestion.
     */
    public String getSecurityAnswer() {
        return this.preferences.getString("key_security_answer", null);
    }

    public boolean isPlayingNightMode() {
        return this.preferences.getBoolean("playing_night_mode", false);
    }

    public void setShowSkinDialog(boolean showSkinDialog) {
        this.preferences.edit().putBoolean(showSkinDialogPrefKey(), showSkinDialog).apply();
    }

    public String getSecurityQuestion() {
        return this.preferences.getString("key_security_question", null);
    }

    public boolean isVideoPostNotificationPermissionOnce() {
        return this.preferences.getBoolean("key_video_post_notification_permission_once", false);
    }

    public void setSubtitleAlignment(int align) {
        this.preferences.edit().putInt("subtitle_alignment", align).apply();
    }

    public boolean isPlaySpeedSave() {
        return this.preferences.getBoolean("PLAY_SPEED_SAVE", false);
    }

    public void setSubtitleAlpha(float alpha) {
        this.preferences.edit().putFloat("subtitle_alpha", alpha).apply();
    }

    public void setSubtitleBackgroundAlpha(float alpha) {
        this.preferences.edit().putFloat("subtitle_background_alpha", alpha).apply();
    }

    /**
     * Double tap is on by default.
     */
    public boolean isDoubleTap() {
        return this.preferences.getBoolean(doubleTapPrefKey(), true);
    }

    public void setAskAutoPlay(boolean askAutoPlay) {
        this.preferences.edit().putBoolean("key_ask_auto_play", askAutoPlay).apply();
    }

    public void setSubtitleBackgroundColor(int color) {
        this.preferences.edit().putInt("subtitle_background_color", color).apply();
    }

    public void setAspectRatio(int aspectRatio) {
        this.preferences.edit().putInt(aspectRatioPrefKey(), aspectRatio).apply();
    }

    public void setSubtitleBorderColor(int color) {
        this.preferences.edit().putInt("subtitle_border_color", color).apply();
    }

    public boolean isMarkLastMedia() {
        return this.preferences.getBoolean(markLastMediaPrefKey(), false);
    }

    /**
     * Once stored as true, it stays true until this setter is called with false; nothing here
     * resets it automatically.
     */
    public void setAudioPermissionDeniedForever(boolean audioPermissionDeniedForever) {
        this.preferences.edit().putBoolean("key_audio_permission_denied_forever", audioPermissionDeniedForever).apply();
    }

    public void setSubtitleBorderSize(int size) {
        this.preferences.edit().putInt("subtitle_border_size", size).apply();
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.preferences.edit().putBoolean("setting_auto_play_next", autoPlayNext).apply();
    }

    public void setSubtitleColor(int color) {
        this.preferences.edit().putInt("subtitle_color", color).apply();
    }

    /**
     * Default false, in contrast with isRememberBrightness and isRememberSubtitleSetting, which
     * default to true.
     */
    public boolean isRememberAspectRatio() {
        return this.preferences.getBoolean(rememberAspectRatioPrefKey(), false);
    }

    public void setCountQuestionTip(int count) {
        this.preferences.edit().putInt("key_count_question_tip", count).apply();
    }

    public void setSubtitleEnable(boolean enable) {
        this.preferences.edit().putBoolean("subtitle_enable", enable).apply();
    }

    public boolean isAskAutoPlay() {
        return this.preferences.getBoolean("key_ask_auto_play", true);
    }

    public void setDecoderPriority(long priority) {
        this.preferences.edit().putLong("key_decoder_priority", priority).apply();
    }

    public void setSubtitleLanguage(String language) {
        this.preferences.edit().putString(subtitleLanguagePrefKey(), language).apply();
    }

    /**
     * An unset store reads as aspect ratio 0, whether or not isRememberAspectRatio is true; this
     * class does not link the two.
     */
    public int getAspectRatio() {
        return this.preferences.getInt(aspectRatioPrefKey(), 0);
    }

    public boolean isRememberSubtitleSetting() {
        return this.preferences.getBoolean(rememberSubtitleSettingPrefKey(), true);
    }

    public void setShowBattery(boolean showBattery) {
        this.preferences.edit().putBoolean(showBatteryPrefKey(), showBattery).apply();
    }

    public void setSubtitleShadowEnable(boolean enable) {
        this.preferences.edit().putBoolean("subtitle_shadow_enable", enable).apply();
    }

    public boolean isAudioPermissionDeniedForever() {
        return this.preferences.getBoolean("key_audio_permission_denied_forever", false);
    }

    public void setShowCurrentTime(boolean showCurrentTime) {
        this.preferences.edit().putBoolean(showCurrentTimePrefKey(), showCurrentTime).apply();
    }

    public void setSubtitleShadowSize(int size) {
        this.preferences.edit().putInt("subtitle_shadow_size", size).apply();
    }

    public int getBackgroundPlay() {
        return this.preferences.getInt("setting_background_play", 0);
    }

    public boolean isScrollLastMedia() {
        return this.preferences.getBoolean(scrollLastMediaPrefKey(), false);
    }

    public void setShowRemaining(boolean showRemaining) {
        this.preferences.edit().putBoolean(showRemainingPrefKey(), showRemaining).apply();
    }

    public void setSubtitleSize(int size) {
        this.preferences.edit().putInt("subtitle_size", size).apply();
    }

    /**
     * 0 until setCountQuestionTip stores a count. There is no increment method, so callers write
     * the full new value.
     */
    public int getCountQuestionTip() {
        return this.preferences.getInt("key_count_question_tip", 0);
    }

    public void setShowTop(boolean showTop) {
        this.preferences.edit().putBoolean(showTopPrefKey(), showTop).apply();
    }

    public void setThemeVersionTime(long time) {
        this.preferences.edit().putLong("key_theme_version_time", time).apply();
    }

    /**
     * Stored as a long, unlike most numeric settings here, which are ints. An unset store reads as
     * 1.
     */
    public long getDecoderPriority() {
        return this.preferences.getLong("key_decoder_priority", 1);
    }

    public boolean isShowSuffix() {
        return this.preferences.getBoolean(showSuffixPrefKey(), false);
    }

    /**
     * The key string must match the one in getFastForwardTime exactly, or the saved value would
     * not be read back.
     */
    public void setFastForwardTime(int fastForwardTime) {
        this.preferences.edit().putInt("fast_forword_time", fastForwardTime).apply();
    }

    public void setUsbUri(String usbUri) {
        this.preferences.edit().putString("usb_uri", usbUri).apply();
    }

    public boolean isShowRecentOnHome() {
        return this.preferences.getBoolean("show_recent_on_home", true);
    }

    /**
     * One-way: no method here sets first_time_video back to true, so isFirstTimeVideo stays false
     * afterwards unless the app data is cleared.
     */
    public void markFirstTimeVideoDone() {
        this.preferences.edit().putBoolean("first_time_video", false).apply();
    }

    public void setUseEnglishLanguage(boolean useEnglishLanguage) {
        this.preferences.edit().putBoolean(useEnglishLanguagePrefKey(), useEnglishLanguage).apply();
    }

    public boolean isShowBattery() {
        return this.preferences.getBoolean(showBatteryPrefKey(), false);
    }

    public boolean isShowSkinDialog() {
        return this.preferences.getBoolean(showSkinDialogPrefKey(), true);
    }

    public void setEnableGestureControlBrightness(boolean enable) {
        this.preferences.edit().putBoolean("key_enable_gesture_control_brightness", enable).apply();
    }

    public void setVideoDisplayStyle(int style) {
        this.preferences.edit().putInt("key_video_display_style", style).apply();
    }

    public boolean isQuestionSkip() {
        return this.preferences.getBoolean("QUESTION_SKIP", false);
    }

    public void setEnableGestureControlSeek(boolean enable) {
        this.preferences.edit().putBoolean("key_enable_gesture_control_seek", enable).apply();
    }

    public void setFolderSortReverse(boolean reverse) {
        this.preferences.edit().putBoolean(folderSortReversePrefKey(), reverse).apply();
    }

    public boolean isShowCurrentTime() {
        return this.preferences.getBoolean(showCurrentTimePrefKey(), false);
    }

    /**
     * An unset store reads as alignment 1.
     */
    public int getSubtitleAlignment() {
        return this.preferences.getInt("subtitle_alignment", 1);
    }

    public void setEnableGestureControlVolume(boolean enable) {
        this.preferences.edit().putBoolean("key_enable_gesture_control_volume", enable).apply();
    }

    public void setFolderSortStyle(String sortStyle) {
        this.preferences.edit().putString(folderSortStylePrefKey(), sortStyle).apply();
    }

    /**
     * Both subtitle alpha getters default to 1.0f, the maximum alpha value.
     */
    public float getSubtitleAlpha() {
        return this.preferences.getFloat("subtitle_alpha", 1.0f);
    }

    public void setVideoLinkDetected(String str) {
        this.preferences.edit().putString("key_video_link_detected", str).apply();
    }

    public void setPlayMode(int playMode) {
        this.preferences.edit().putInt(playModePrefKey(), playMode).apply();
    }

    public boolean isShowRemaining() {
        return this.preferences.getBoolean(showRemainingPrefKey(), false);
    }

    public float getSubtitleBackgroundAlpha() {
        return this.preferences.getFloat("subtitle_background_alpha", 1.0f);
    }

    /**
     * Stored as a long alongside getLockLastExitAppTime; both read as 0 when unset.
     */
    public void setLockTimeCountDown(long lockTimeCountDown) {
        this.preferences.edit().putLong("key_lock_time_count_down", lockTimeCountDown).apply();
    }

    public void setVideoSize(int videoSize) {
        this.preferences.edit().putInt("setting_video_size", videoSize).apply();
    }

    public int getSubtitleBackgroundColor() {
        return this.preferences.getInt("subtitle_background_color", 0);
    }

    public void setLockLastExitAppTime(long lockLastExitAppTime) {
        this.preferences.edit().putLong("key_lock_last_exit_app_time", lockLastExitAppTime).apply();
    }

    public void setSortReverse(boolean sortReverse) {
        this.preferences.edit().putBoolean(sortReversePrefKey(), sortReverse).apply();
    }

    public boolean isShowTop() {
        return this.preferences.getBoolean(showTopPrefKey(), true);
    }

    public int getSubtitleBorderColor() {
        return this.preferences.getInt("subtitle_border_color", 0);
    }

    public void setHidePassword(String str) {
        this.preferences.edit().putString("key_hide_password", str).apply();
    }

    public void setSortStyle(String sortStyle) {
        this.preferences.edit().putString(sortStylePrefKey(), sortStyle).apply();
    }

    public int getFastForwardTime() {
        return this.preferences.getInt("fast_forword_time", 1);
    }

    public int getSubtitleBorderSize() {
        // Unset defaults: border size 10, shadow size 5 (getSubtitleShadowSize), text size 16
        // (getSubtitleSize).
        return this.preferences.getInt("subtitle_border_size", 10);
    }

    public void setSafePassword(String password) {
        this.preferences.edit().putString("key_safe_password", password).apply();
    }

    public void setFollowSleep(boolean followSleep) {
        this.preferences.edit().putBoolean("follow_sleep", followSleep).apply();
    }

    public boolean isEnableGestureControlBrightness() {
        return this.preferences.getBoolean("key_enable_gesture_control_brightness", true);
    }

    public int getSubtitleColor() {
        return this.preferences.getInt("subtitle_color", -1);
    }

    public void setLockStyle(int lockStyle) {
        this.preferences.edit().putInt("key_lock_sytle", lockStyle).apply();
    }

    public boolean isEnableGestureControlSeek() {
        return this.preferences.getBoolean("key_enable_gesture_control_seek", true);
    }

    public boolean isSubtitleEnable() {
        return this.preferences.getBoolean("subtitle_enable", true);
    }

    public void setNewLockImmediately(int type) {
        this.preferences.edit().putInt("key_new_lock_immediately", type).apply();
    }

    public boolean isEnableGestureControlVolume() {
        return this.preferences.getBoolean("key_enable_gesture_control_volume", true);
    }

    /**
     * null when no language has been chosen, which callers must handle.
     */
    public String getSubtitleLanguage() {
        return this.preferences.getString(subtitleLanguagePrefKey(), null);
    }

    public void setLockUpdate(boolean isUpdate) {
        this.preferences.edit().putBoolean("lock_update", isUpdate).apply();
    }

    /**
     * There is no increment method; the counter changes only when a full value is written here,
     * and writing 0 resets it.
     */
    public void setLockVerifyPasswordErrorCount(int count) {
        this.preferences.edit().putInt("key_lock_verify_password_error_count", count).apply();
    }

    public boolean isFollowSleep() {
        return this.preferences.getBoolean("follow_sleep", false);
    }

    public boolean isSubtitleShadowEnable() {
        return this.preferences.getBoolean("subtitle_shadow_enable", false);
    }

    public void setLongPressSpeedOption(float speed) {
        this.preferences.edit().putFloat("key_video_long_press_speed_option", speed).apply();
    }

    /**
     * Defaults to true when the user has never changed it.
     */
    public boolean isPhoneCall() {
        return this.preferences.getBoolean("phone_call", true);
    }

    public int getSubtitleShadowSize() {
        return this.preferences.getInt("subtitle_shadow_size", 5);
    }

    public void setLongPressSpeed(boolean longPressSpeed) {
        this.preferences.edit().putBoolean("key_long_press_speed", longPressSpeed).apply();
    }

    public int getSubtitleSize() {
        return this.preferences.getInt("subtitle_size", 16);
    }

    public void setLongPressVibrate(boolean longPressVibrate) {
        this.preferences.edit().putBoolean("key_long_press_vibrate", longPressVibrate).apply();
    }

    public String getVideoLinkDetected() {
        return this.preferences.getString("key_video_link_detected", null);
    }

    public long getThemeVersionTime() {
        return this.preferences.getLong("key_theme_version_time", 0);
    }

    /**
     * One-way like markFirstTimeVideoDone: no method here clears the flag again.
     */
    public void markVideoPostNotificationPermissionOnce() {
        this.preferences.edit().putBoolean("key_video_post_notification_permission_once", true).apply();
    }

    public long getLockTimeCountDown() {
        return this.preferences.getLong("key_lock_time_count_down", 0);
    }

    /**
     * Returns an empty string rather than null when unset. Its other nullable string getters here
     * default to null, so callers test for emptiness instead.
     */
    public String getUsbUri() {
        return this.preferences.getString("usb_uri", "");
    }

    public void setPhoneCall(boolean phoneCall) {
        this.preferences.edit().putBoolean("phone_call", phoneCall).apply();
    }

    public boolean isLockUpdate() {
        return this.preferences.getBoolean("lock_update", false);
    }

    /**
     * Saving a value replaces the -1.0f that getPlayBrightness returns when nothing is stored.
     */
    public void setPlayBrightness(float brightness) {
        this.preferences.edit().putFloat(playBrightnessPrefKey(), brightness).apply();
    }
}
