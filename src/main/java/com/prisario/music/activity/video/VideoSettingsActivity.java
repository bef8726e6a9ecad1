/*
 * Settings screen for the video player. It binds each settings row and switch to a single click
 * handler, shows each stored preference as a label or a switch state, and writes changes back to
 * VideoPreferences, with UpdateManager and AppSettings used for a few rows. Multi-choice labels
 * are found by using the stored preference value as an index into a string array from resources,
 * so each stored index must stay within that array's length. Changes that other screens must see
 * are posted on the EventBus, and VIP or ad changes arrive through onVipChanged. A background
 * query supplies the deleted-videos count shown on the recovery row.
 */
package com.prisario.music.activity.video;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import data.MediaLibrary;

import app.player.common.AppSettings;
import app.player.common.OverlayPermissionHelper;
import app.player.common.VideoPreferences;

import com.prisario.billing.activity.RemoveAdsActivity;
import com.prisario.billing.activity.SubscriptionManagerActivity;
import com.prisario.mediaplayer.view.SettingScrollView;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import settingevent.RecentPlayChangedEvent;
import settingevent.ResumeStatusChangedEvent;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.PackageUtil;
import app.drawable.AdManager;

import app.bus.Subscribe;

import event.QueueChangedEvent;

import speedevent.PlaySpeedConverter;

import app.drawable.ClickThrottle;
import util.ColorUtil;
import util.ColorUtil2;
import util.DeviceUtil;
import util.DensityUtil;
import util.ListUtil;
import util.ViewUtils;

import vip.VipChangedEvent;

import config.AppConfig;

import dialog.DialogUtil;

import policy.PrivacyPolicyBuilder;

import app.player.PlayerController;

import app.bus.EventBus;

import update.UpdateManager;
import update.UpdateStateEvent;

import app.language.LanguageHelper;

import java.util.List;

import app.video.dialog.VideoDialogs;

/**
 * Registers itself as the click listener for every row and switch, so all user input passes
 * through onClick and is dispatched by view id. Each switch's selected state is meant to equal its
 * stored preference. initView sets this up, and every toggle branch in onClick keeps the two in
 * step.
 */
public class VideoSettingsActivity extends BaseActivity implements View.OnClickListener {
    private SettingScrollView scrollView;
    private TextView screenSelectText;
    private TextView videoSizeSelectText;
    private TextView deletedVideosText;
    public ImageView checkNewView;
    private TextView resumePlaySelectText;
    private TextView fastTimeText;
    private TextView backgroundSelectText;
    public ImageView languageSwitch;
    public ImageView saveBrightnessSwitch;
    public ImageView markLastMediaSwitch;
    public ImageView scrollLastMediaSwitch;
    public ImageView phoneCallSwitch;
    public ImageView autoPlaySwitch;
    public ImageView resumeStatusSwitch;
    public ImageView recentPlayOnPageSwitch;
    public ImageView followSleepSwitch;
    /**
     * Vertical offset passed to scrollView.scrollTo in initView. It starts at 0 and is set only by
     * the language toggle, just before the language is refreshed.
     */
    private int scrollPosition = 0;
    public ImageView updateSwitch;
    public ImageView rememberSubtitleSwitch;
    public ImageView rememberPlaySpeedSwitch;
    public ImageView rememberAspectRatioSwitch;
    public ImageView showSuffixSwitch;
    public ImageView longPressVibrateSwitch;
    public ImageView longPressSwitch;
    private TextView longPressSpeedText;
    public ImageView doubleTapSwitch;

    private TextView decoderSubText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_settings;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        initView();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object tag) {
        return MediaLibrary.queryDeletedVideos(1);
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        updateDeletedVideosCount(ListUtil.size(((List<?>) data)));
    }

    /**
     * Looks up and wires every view, then copies each stored preference into its label or switch.
     * The switch state must be set here before any click, because several toggle branches in
     * onClick flip the view's current selected state rather than reading the preference.
     */
    private void initView() {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        // The toolbar's back icon closes this activity through AndroidUtil.end instead of going
        // through the default back handling.
        toolbarLayout.setup(this, getString(R.string.slidingmenu_setting), R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtil.end(VideoSettingsActivity.this);
            }
        });
        scrollView = findViewById(R.id.scroll_view);
        // Restores the offset saved by the language toggle. It is 0 for a fresh instance.
        scrollView.scrollTo(0, scrollPosition);
        screenSelectText = findViewById(R.id.tv_settings_screen_select);
        videoSizeSelectText = findViewById(R.id.tv_settings_video_size_select);
        resumePlaySelectText = findViewById(R.id.tv_settings_resume_play_select);
        backgroundSelectText = findViewById(R.id.tv_background_select);
        deletedVideosText = findViewById(R.id.tv_deleted_videos);
        checkNewView = findViewById(R.id.check_new);
        decoderSubText = findViewById(R.id.tv_decoder_sub);
        longPressSpeedText = findViewById(R.id.tv_long_press_speed);
        // Rows that open dialogs, other screens or actions. Each one sends its click to onClick,
        // which identifies it by view id.
        findViewById(R.id.layout_settings_screen).setOnClickListener(this);
        findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
        findViewById(R.id.layout_settings_display_in_playback).setOnClickListener(this);
        findViewById(R.id.layout_settings_filter_duplicate).setOnClickListener(this);
        findViewById(R.id.layout_settings_find_delete_videos).setOnClickListener(this);
        findViewById(R.id.layout_settings_rate_of_us).setOnClickListener(this);
        findViewById(R.id.layout_privacy_policy).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_resume_play_videos).setOnClickListener(this);
        findViewById(R.id.layout_background_options).setOnClickListener(this);
        findViewById(R.id.layout_settings_hide_from_list).setOnClickListener(this);
        findViewById(R.id.layout_fast_forword_time).setOnClickListener(this);
        findViewById(R.id.layout_settings_update_check).setOnClickListener(this);
        findViewById(R.id.layout_settings_gesture_control_volume_brightness).setOnClickListener(this);
        findViewById(R.id.layout_decoder_options).setOnClickListener(this);
        findViewById(R.id.layout_settings_manager_scription).setOnClickListener(this);
        findViewById(R.id.layout_settings_feedback).setOnClickListener(this);
        findViewById(R.id.layout_settings_long_press_speed_select).setOnClickListener(this);
        // The promotional item is shown only while ads are enabled. onVipChanged applies the same
        // rule again whenever the VIP state changes.
        findViewById(R.id.hot_item).setVisibility(AppConfig.adsEnabled ? View.VISIBLE : View.GONE);
        languageSwitch = findViewById(R.id.image_language_switch);
        saveBrightnessSwitch = findViewById(R.id.save_brightness_switch);
        markLastMediaSwitch = findViewById(R.id.mark_last_media_switch);
        scrollLastMediaSwitch = findViewById(R.id.scroll_last_media_switch);
        rememberSubtitleSwitch = findViewById(R.id.remember_subtitle_settings_switch);
        rememberPlaySpeedSwitch = findViewById(R.id.remember_play_speed_switch);
        rememberAspectRatioSwitch = findViewById(R.id.remember_aspect_ratio_switch);
        showSuffixSwitch = findViewById(R.id.show_suffix_switch);
        doubleTapSwitch = findViewById(R.id.double_tap_switch);
        // Toggle switches also use this activity as their listener, so each one has its own branch
        // in onClick.
        languageSwitch.setOnClickListener(this);
        saveBrightnessSwitch.setOnClickListener(this);
        markLastMediaSwitch.setOnClickListener(this);
        scrollLastMediaSwitch.setOnClickListener(this);
        rememberSubtitleSwitch.setOnClickListener(this);
        rememberPlaySpeedSwitch.setOnClickListener(this);
        rememberAspectRatioSwitch.setOnClickListener(this);
        showSuffixSwitch.setOnClickListener(this);
        doubleTapSwitch.setOnClickListener(this);
        phoneCallSwitch = findViewById(R.id.phone_call_switch);
        phoneCallSwitch.setOnClickListener(this);
        autoPlaySwitch = findViewById(R.id.auto_play_switch);
        autoPlaySwitch.setOnClickListener(this);
        resumeStatusSwitch = findViewById(R.id.resume_status_switch);
        resumeStatusSwitch.setOnClickListener(this);
        fastTimeText = findViewById(R.id.tv_settings_fastTime);
        followSleepSwitch = findViewById(R.id.follow_sleep_switch);
        followSleepSwitch.setOnClickListener(this);
        updateSwitch = findViewById(R.id.image_update_switch);
        updateSwitch.setOnClickListener(this);
        longPressSwitch = findViewById(R.id.long_press_switch);
        // Both long-press rows are shown or hidden together on DeviceUtil.isSpeedSupported().
        // Their switches get listeners either way.
        findViewById(R.id.layout_settings_long_press_speed).setVisibility(DeviceUtil.isSpeedSupported() ? View.VISIBLE : View.GONE);
        longPressSwitch.setOnClickListener(this);
        longPressVibrateSwitch = findViewById(R.id.long_press_vibrate_switch);
        findViewById(R.id.layout_settings_long_press_vibrate).setVisibility(DeviceUtil.isSpeedSupported() ? View.VISIBLE : View.GONE);
        longPressVibrateSwitch.setOnClickListener(this);

        updateVideoSizeText(true);

        recentPlayOnPageSwitch = findViewById(R.id.recent_play_on_page_switch);
        recentPlayOnPageSwitch.setOnClickListener(this);
        updateVideoSizeText(true);
        // Fills each choice label from its stored index. updateFastForwardText receives the index
        // explicitly, while the other methods read it themselves.
        updateResumePlayText();
        updateDecoderText();
        updateResolutionText();
        updateBackgroundText();
        updateFastForwardText(VideoPreferences.getInstance().getFastForwardTime());
        // Every switch starts with the stored flag as its selected state. The update switch is the
        // exception: it reflects UpdateManager.isUpdateAvailable rather than a VideoPreferences
        // value.
        ViewUtils.setSelected(languageSwitch, VideoPreferences.getInstance().isUseEnglishLanguage());
        ViewUtils.setSelected(saveBrightnessSwitch, VideoPreferences.getInstance().isRememberBrightness());
        ViewUtils.setSelected(markLastMediaSwitch, VideoPreferences.getInstance().isMarkLastMedia());
        ViewUtils.setSelected(scrollLastMediaSwitch, VideoPreferences.getInstance().isScrollLastMedia());
        ViewUtils.setSelected(rememberSubtitleSwitch, VideoPreferences.getInstance().isRememberSubtitleSetting());
        ViewUtils.setSelected(rememberPlaySpeedSwitch, VideoPreferences.getInstance().isPlaySpeedSave());
        ViewUtils.setSelected(rememberAspectRatioSwitch, VideoPreferences.getInstance().isRememberAspectRatio());
        ViewUtils.setSelected(showSuffixSwitch, VideoPreferences.getInstance().isShowSuffix());
        ViewUtils.setSelected(doubleTapSwitch, VideoPreferences.getInstance().isDoubleTap());
        ViewUtils.setSelected(phoneCallSwitch, VideoPreferences.getInstance().isPhoneCall());
        ViewUtils.setSelected(autoPlaySwitch, VideoPreferences.getInstance().isAutoPlayNext());
        ViewUtils.setSelected(resumeStatusSwitch, VideoPreferences.getInstance().isResumeStatusOpen());
        ViewUtils.setSelected(recentPlayOnPageSwitch, VideoPreferences.getInstance().isShowRecentOnHome());
        ViewUtils.setSelected(followSleepSwitch, VideoPreferences.getInstance().isFollowSleep());
        ViewUtils.setSelected(updateSwitch, UpdateManager.getInstance().isUpdateAvailable());
        ViewUtils.setSelected(longPressSwitch, VideoPreferences.getInstance().isLongPressSpeed());
        ViewUtils.setSelected(longPressVibrateSwitch, VideoPreferences.getInstance().isLongPressVibrate());
        // Subscribes refreshCheckNew to update-state changes so the "new version" badge beside the
        // update row follows UpdateManager.
        UpdateManager.getInstance().observe(this, this::refreshCheckNew);
        findViewById(R.id.remove_ad_view).setOnClickListener(this);
        // Called directly with a fresh event so the current AppConfig.adsEnabled is applied once at
        // startup. The handler reads only AppConfig, never the event.
        onVipChanged(new VipChangedEvent());
    }

    @Subscribe
    public void onVipChanged(VipChangedEvent event) {
        findViewById(R.id.hot_item).setVisibility(AppConfig.adsEnabled ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.remove_ad_text)).setText(AppConfig.adsEnabled ? R.string.remove_ads : R.string.vip_title);
        // Forces onCreateOptionsMenu to run again, so the app-wall item's visibility picks up the
        // new adsEnabled value.
        invalidateOptionsMenu();
    }

    /**
     * Callback given to UpdateManager.observe. The badge is visible only while the event reports a
     * new version, and gone otherwise.
     */
    private void refreshCheckNew(UpdateStateEvent event) {
        boolean visible = event.hasNewVersion();
        checkNewView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Guarded against null because it runs from onResume, and it uses the stored orientation as an
     * index into the orientation options array. This label is set only here, not in initView.
     */
    public void updateScreenOrientationText() {
        if (screenSelectText != null) {
            screenSelectText.setText(getScreenOrientationOptions()[VideoPreferences.getInstance().getScreenOrientation()]);
        }
    }

    /**
     * When showToast is true, only the label is refreshed. When it is false, a
     * QueueChangedEvent(1, -1) is also posted so lists depending on the size limit can update.
     * initView always passes true, so no event is posted at startup.
     */
    public void updateVideoSizeText(boolean showToast) {
        videoSizeSelectText.setText(getVideoSizeLimits()[VideoPreferences.getInstance().getVideoSize()]);
        if (!showToast) {
            EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
        }
    }

    /**
     * With a count of 0 the text is hidden but still set, using the plural string. With 1 it reads
     * "1 " followed by des_video_count. With 3 it reads "3 " followed by des_videos_count.
     */
    public void updateDeletedVideosCount(int count) {
        if (deletedVideosText != null) {
            deletedVideosText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            if (count == 1) {
                deletedVideosText.setText(count + " " + getResources().getString(R.string.des_video_count));
            } else {
                deletedVideosText.setText(count + " " + getResources().getString(R.string.des_videos_count));
            }
        }
    }

    public void updateResumePlayText() {
        resumePlaySelectText.setText(getResumePlayOptions()[VideoPreferences.getInstance().getResumePlayVideo()]);
    }

    /**
     * Shows the long-press speed option with an "x" appended. Despite the method's name, it writes
     * to the long-press speed label, and it runs again when a PlaySpeedConverter event arrives in
     * onCustomEvent.
     */
    public void updateResolutionText() {
        longPressSpeedText.setText(VideoPreferences.getInstance().getLongPressSpeedOption() + "x");
    }


    /**
     * The index comes from the caller, which is the stored fast-forward time in initView, and must
     * lie within the video_fast_forword_time array.
     */
    public void updateFastForwardText(int indexSelect) {
        fastTimeText.setText(getFastForwardTimes()[indexSelect]);
    }

    public void updateBackgroundText() {
        backgroundSelectText.setText(getBackgroundPlayOptions()[VideoPreferences.getInstance().getBackgroundPlay()]);
    }

    /**
     * A decoder priority of exactly 1 selects the hardware label, and any other value selects the
     * software label. The chosen name is inserted into the video_decoder_subtitle format string.
     */
    public void updateDecoderText() {
        decoderSubText.setText(getResources().getString(R.string.video_decoder_subtitle, getResources().getString(
                VideoPreferences.getInstance().getDecoderPriority() == 1 ? R.string.video_decoder_hw : R.string.video_decoder_sw)));
    }

    /**
     * Hands the overlay permission prompt to OverlayPermissionHelper, passing this activity and
     * true.
     */
    public void openAppSettings() {
        OverlayPermissionHelper.showFloatWindowDialog(this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10119:
                DialogUtil.refreshState();
                VideoPreferences.getInstance().setBackgroundPlay(1);
                updateBackgroundText();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("settingLayout".equals(tag)) {
            view.setBackgroundResource(theme.isLightTheme() ? R.drawable.simple_setting_layout_selector_white : R.drawable.simple_setting_layout_selector_black);
            return true;
        }
        if ("adItemBackground".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(theme.isLightTheme() ? 0xFFFFEDC2 : 0x33FFFFFF);
            // The 40 dp radius is converted to pixels for this screen's density. For example, at a
            // density of 2.0 it becomes 80 px.
            drawable.setCornerRadius(DensityUtil.dp2px(this, 40.0f));
            view.setBackground(drawable);
            return true;
        }
        if ("Setting_Arrow_Right".equals(tag)) {
            ViewUtils.setImageTint((ImageView) view, theme.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            return true;
        }
        if ("settingADImage".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.isLightTheme() ? 0x99000000 : 0x99FFFFFF);
            }
            return true;
        }
        if ("vipTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0xFF7A4601 : 0xFFFFFFFF);
            }
            return true;
        }
        if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                int selectColor = theme.isLightTheme() ? 0xFFBDBDBD : 0xFFFFFFFF;
                // The stroke colour is the select colour at half its alpha. For 0xFFBDBDBD the
                // alpha is 255, 255 × 0.5 = 127.5, and the int cast gives 127, so the result is
                // 0x7FBDBDBD.
                int strokeColor = ColorUtils.setAlphaComponent(selectColor, (int) (Color.alpha(selectColor) * 0.5f));
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(selectColor, theme.getAccentColor(), strokeColor));
            }
            return true;
        }
        if ("settingBackgroundColor".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xFFF1F2F5);
            // The light theme gets a plain solid-colour drawable, and the dark theme reuses the
            // theme's own background drawable.
            ViewUtils.setBackground(view, theme.isLightTheme() ? drawable : theme.getBackgroundDrawable());
            return true;
        }
        if ("blockColor".equals(tag)) {
            view.setBackground(ColorUtil.createRoundRect(40.0f, theme.isLightTheme() ? 0xFFFFFFFF : 0x0DFFFFFF));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by ClickThrottle with the 500 ms window return before any branch, including
        // the switch toggles below.
        if (!ClickThrottle.canClick(500L)) {
            return;
        }
        if (v.getId() == R.id.layout_settings_screen) {
            VideoDialogs.showScreenOrientationDialog(this);
        } else if (v.getId() == R.id.layout_settings_video_size) {
            VideoDialogs.showVideoSizeDialog(this);
        } else if (v.getId() == R.id.layout_settings_display_in_playback) {
            VideoDialogs.showDisplayInPlaybackDialog(this);
        } else if (v.getId() == R.id.layout_settings_filter_duplicate) {
            ActivityFilterDuplicate.open(this);
        } else if (v.getId() == R.id.layout_settings_find_delete_videos) {
            AndroidUtil.start(this, ActivityRecoverVideo.class);
        } else if (v.getId() == R.id.layout_settings_rate_of_us) {
            AdManager.showPrivacyDialog(this);
        } else if (v.getId() == R.id.layout_privacy_policy) {
            PrivacyPolicyActivity.open(this, new PrivacyPolicyBuilder().setTitle(getResources().getString(R.string.privacy_policy_title)).setUrl("https://privacy.example/video/AppPrivacy.html").setChineseUrl("https://privacy.example/video/AppPrivacy_cn.html"));
        } else if (v.getId() == R.id.layout_share) {
            PackageUtil.shareApp(this);
        } else if (v.getId() == R.id.layout_resume_play_videos) {
            VideoDialogs.showResumePlayDialog(this);
        } else if (v.getId() == R.id.layout_background_options) {
            VideoDialogs.showBackgroundPlayDialog(this);
        } else if (v.getId() == R.id.layout_settings_hide_from_list) {
            AndroidUtil.start(this, ManagerScanListActivity.class);
        } else if (v.getId() == R.id.layout_fast_forword_time) {
            VideoDialogs.showFastForwardTimeDialog(this);
        } else if (v.getId() == R.id.layout_settings_update_check) {
            // The row's switch turns update checks off.
            if (UpdateManager.getInstance().isUpdateAvailable()) {
                UpdateManager.getInstance().checkUpdate(this);
            }
        } else if (v.getId() == R.id.layout_settings_gesture_control_volume_brightness) {
            VideoDialogs.showGestureControlDialog(this);
        } else if (v.getId() == R.id.layout_decoder_options) {
            VideoDialogs.showDecoderDialog(this);
        } else if (v.getId() == R.id.layout_settings_manager_scription) {
            AndroidUtil.start(this, SubscriptionManagerActivity.class);
        } else if (v.getId() == R.id.layout_settings_long_press_speed_select) {
            VideoDialogs.showLongPressSpeedDialog(this);
        } else if (v.getId() == R.id.image_language_switch) {
            // Saves the current offset into scrollPosition, which initView hands to scrollTo,
            // before the language is refreshed.
            scrollPosition = scrollView.getPosition();
            boolean enable = !VideoPreferences.getInstance().isUseEnglishLanguage();
            VideoPreferences.getInstance().setUseEnglishLanguage(enable);
            // The music settings' "Use English" row shows the same choice.
            AppSettings.getInstance().putBoolean2("use_english", enable);
            ViewUtils.setSelected(languageSwitch, enable);
            LanguageHelper.refreshLanguage(this);
        } else if (v.getId() == R.id.save_brightness_switch) {
            boolean enable = !VideoPreferences.getInstance().isRememberBrightness();
            VideoPreferences.getInstance().setRememberBrightness(enable);
            ViewUtils.setSelected(saveBrightnessSwitch, enable);
        } else if (v.getId() == R.id.mark_last_media_switch) {
            boolean enable = !VideoPreferences.getInstance().isMarkLastMedia();
            ViewUtils.setSelected(markLastMediaSwitch, enable);
            VideoPreferences.getInstance().setMarkLastMedia(enable);
            // The new value is posted as a QueueChangedEvent(1, -1), the same event
            // updateVideoSizeText posts, so media lists can redraw with the change.
            EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
        } else if (v.getId() == R.id.scroll_last_media_switch) {
            boolean enable = !VideoPreferences.getInstance().isScrollLastMedia();
            ViewUtils.setSelected(scrollLastMediaSwitch, enable);
            VideoPreferences.getInstance().setScrollLastMedia(enable);
            EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
        } else if (v.getId() == R.id.phone_call_switch) {
            // Unlike most toggles, this one negates the switch's own selected state and not the
            // stored preference. It therefore depends on initView having copied the stored flag
            // into the switch. The preference is written first, then the view is flipped.
            VideoPreferences.getInstance().setPhoneCall(!phoneCallSwitch.isSelected());
            phoneCallSwitch.setSelected(!phoneCallSwitch.isSelected());
        } else if (v.getId() == R.id.auto_play_switch) {
            boolean enable = !VideoPreferences.getInstance().isAutoPlayNext();
            VideoPreferences.getInstance().setAutoPlayNext(enable);
            ViewUtils.setSelected(autoPlaySwitch, enable);
        } else if (v.getId() == R.id.resume_status_switch) {
            boolean enable = !VideoPreferences.getInstance().isResumeStatusOpen();
            VideoPreferences.getInstance().setResumeStatusOpen(enable);
            ViewUtils.setSelected(resumeStatusSwitch, enable);
            // Listeners for ResumeStatusChangedEvent are told after the preference is already
            // saved, so they read the new value.
            EventBus.getInstance().post(new ResumeStatusChangedEvent());
        } else if (v.getId() == R.id.recent_play_on_page_switch) {
            boolean enable = !VideoPreferences.getInstance().isShowRecentOnHome();
            VideoPreferences.getInstance().setShowRecentOnHome(enable);
            ViewUtils.setSelected(recentPlayOnPageSwitch, enable);
            EventBus.getInstance().post(new RecentPlayChangedEvent());
        } else if (v.getId() == R.id.follow_sleep_switch) {
            // Negates the switch state, saves it, and then reads the preference back to set the
            // switch. When the player display reports state 2, the floating window's visibility is
            // updated at once to match the new value.
            VideoPreferences.getInstance().setFollowSleep(!followSleepSwitch.isSelected());
            ViewUtils.setSelected(followSleepSwitch, VideoPreferences.getInstance().isFollowSleep());
            if (PlayerController.getInstance().getDisplay().getState() == 2) {
                PlayerController.getInstance().setFloatingVisible(VideoPreferences.getInstance().isFollowSleep());
            }
        } else if (v.getId() == R.id.image_update_switch) {
            // UpdateManager.isUpdateAvailable acts as this switch's on/off flag. The switch and
            // the stored flag are both set to its negation.
            boolean isOpen = UpdateManager.getInstance().isUpdateAvailable();
            updateSwitch.setSelected(!isOpen);
            UpdateManager.getInstance().setUpdateAvailable(!isOpen);
        } else if (v.getId() == R.id.remember_subtitle_settings_switch) {
            boolean enable = !VideoPreferences.getInstance().isRememberSubtitleSetting();
            ViewUtils.setSelected(rememberSubtitleSwitch, enable);
            VideoPreferences.getInstance().setRememberSubtitleSetting(enable);
        } else if (v.getId() == R.id.remember_play_speed_switch) {
            boolean enable = !VideoPreferences.getInstance().isPlaySpeedSave();
            ViewUtils.setSelected(rememberPlaySpeedSwitch, enable);
            VideoPreferences.getInstance().setPlaySpeedSave(enable);
        } else if (v.getId() == R.id.remember_aspect_ratio_switch) {
            boolean enable = !VideoPreferences.getInstance().isRememberAspectRatio();
            ViewUtils.setSelected(rememberAspectRatioSwitch, enable);
            VideoPreferences.getInstance().setRememberAspectRatio(enable);
        } else if (v.getId() == R.id.show_suffix_switch) {
            boolean enable = !VideoPreferences.getInstance().isShowSuffix();
            ViewUtils.setSelected(showSuffixSwitch, enable);
            VideoPreferences.getInstance().setShowSuffix(enable);
            // The suffix flag changes how media names appear, so the queue event is posted here as
            // well.
            EventBus.getInstance().post(QueueChangedEvent.create(1, -1));
        } else if (v.getId() == R.id.double_tap_switch) {
            boolean enable = !VideoPreferences.getInstance().isDoubleTap();
            ViewUtils.setSelected(doubleTapSwitch, enable);
            VideoPreferences.getInstance().setDoubleTap(enable);
        } else if (v.getId() == R.id.long_press_switch) {
            // Flips from the switch's selected state, as the phone-call toggle does. Because this
            // switch gets a listener even when its row is hidden, a stored value can be changed
            // only while the row is visible.
            VideoPreferences.getInstance().setLongPressSpeed(!longPressSwitch.isSelected());
            longPressSwitch.setSelected(!longPressSwitch.isSelected());
        } else if (v.getId() == R.id.long_press_vibrate_switch) {
            VideoPreferences.getInstance().setLongPressVibrate(!longPressVibrateSwitch.isSelected());
            longPressVibrateSwitch.setSelected(!longPressVibrateSwitch.isSelected());
        } else if (v.getId() == R.id.layout_settings_feedback) {
            AdManager.showSplashAd(this);
        } else if (v.getId() == R.id.remove_ad_view) {
            RemoveAdsActivity.start(this);
        }
    }

    /**
     * Option arrays are read fresh from resources on each call, so they follow the current
     * language. The stored preference indexes into these arrays.
     */
    public String[] getScreenOrientationOptions() {
        return getResources().getStringArray(R.array.video_setting_screen_orientation);
    }

    public String[] getVideoSizeLimits() {
        return getResources().getStringArray(R.array.video_size_limit);
    }

    public String[] getFastForwardTimes() {
        return getResources().getStringArray(R.array.video_fast_forword_time);
    }

    public String[] getResumePlayOptions() {
        return getResources().getStringArray(R.array.video_seting_resume_play);
    }

    public String[] getBackgroundPlayOptions() {
        return getResources().getStringArray(R.array.video_setting_background_play_simple);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_video_settings, menu);
        menu.findItem(R.id.menu_appwall).setVisible(AppConfig.adsEnabled);
        FrameLayout frameLayout = (FrameLayout) menu.findItem(R.id.menu_appwall).getActionView();
        ThemeManager.getInstance().applyTheme(frameLayout, this);
        return true;
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof PlaySpeedConverter) {
            updateResolutionText();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateScreenOrientationText();
        loadData();
    }
}
