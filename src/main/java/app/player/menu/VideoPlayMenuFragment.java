/*
 * Builds and runs the video player's settings menu as a fragment that overlays playback: a bottom
 * sheet in portrait, a right-side panel in landscape. inflateMenu rebuilds the whole view tree
 * whenever the orientation changes and seeds each control from the current player state. The
 * controls are brightness and volume seek bars, single-select groups for aspect ratio, repeat mode
 * and decoder, toggle buttons, and a grid of action items. User input flows back through the
 * listener callbacks into the player controller, the playback manager, the audio boost controller
 * and the hosting VideoPlayActivity. Most actions close the menu by calling the activity's
 * onBackPressed before opening a dialog or another panel.
 */
package app.player.menu;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.common.VideoPreferences;
import app.player.common.VideoViewHelper;

import app.drawable.ShareUtils;

import app.player.PlaybackManager;
import app.player.PlayerController;
import app.player.SleepTimer;

import app.subtitle.BrightnessHelper;

import app.dialog.DeleteDialog;
import app.video.dialog.SleepTimerDialog;

import audio.AudioBoostController;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.mediaplayer.view.commen.VolumeSeekBar;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import event.VolumeEvent;

import util.ArgumentStore;
import util.ColorUtil2;
import util.DensityUtil;
import util.ScreenUtils;
import util.StringUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.language.LanguageHelper;

import player2.AudioTrackList;
import player2.PlayerManager;
import player2.SurfaceTarget;

import mode.PlayMode;
import mode.PlayModeIcons;

import selection.MediaSelection;

import app.audiotrack.AudioTrackDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayMenuFragment extends BaseFragment implements View.OnClickListener, SeekBar2.OnSeekBarChangeListener, SingleSelectGroup.OnSingleSelectListener, VolumeSeekBar.OnSeekBarChangeListener {
    /**
     * Read once when the class loads; both the volume seek bar ranges and the boost arithmetic
     * below are measured in these units.
     */
    private static final int MAX_VOLUME = PlaybackManager.getInstance().getMaxVolume();
    private TextView brightnessValue;
    private TextView volumeValue;
    private VolumeSeekBar voiceSeekBar;
    private SeekBar2 brightnessSeekBar;
    private SingleSelectGroup ratioGroup;
    private SingleSelectGroup decoderGroup;
    private SingleSelectGroup repeatModeGroup;
    private ScrollView scrollView;
    private RecyclerView recyclerView;
    private MoreAdapter moreAdapter;
    /**
     * Holds the raw Configuration orientation the menu was last built for, so a repeated call with
     * the same value skips the rebuild; -1 means nothing has been built yet.
     */
    private int currentOrientation = -1;
    /**
     * Number of volume units per displayed step. With MAX_VOLUME 15 this is 1; a maximum below 15
     * gives 0, which inflateMenu raises to 1 so the divisions below never divide by zero.
     */
    private int volumeStep = MAX_VOLUME / 15;
    /**
     * Item counts match the lengths of the title and icon arrays below; MoreAdapter.getItemCount
     * returns one of these, and MoreViewHolder.bind indexes the arrays by adapter position.
     */
    private final int portraitItemCount = 8;
    private final int landscapeItemCount = 3;
    /**
     * Titles and icons are paired by index, and MoreViewHolder.onClick switches on that same
     * index, so reordering one array means reordering the other array and the click cases too.
     */
    private final int[] portraitTitleIds =
            new int[]{R.string.player_audio_text, R.string.subtitle,
                    R.string.equalizer, R.string.play_bookmark, R.string.player_select_audio_text, R.string.favorite, R.string.video_delete, R.string.share};
    private final int[] portraitIconIds =
            new int[]{R.drawable.video_ic_player_audio, R.drawable.vector_subtitle,
                    R.drawable.video_vector_left_eq, R.drawable.vector_bookmarks, R.drawable.video_ic_player_select_audio, R.drawable.vector_play_favourite_selector, R.drawable.video_ic_player_delete, R.drawable.vector_editor_share};
    /**
     * Despite their names, these shorter arrays are chosen by media type 2 in the adapter and
     * holder, not by screen orientation.
     */
    private final int[] landscapeTitleIds =
            new int[]{R.string.player_audio_text, R.string.subtitle, R.string.equalizer};
    private final int[] landscapeIconIds =
            new int[]{R.drawable.video_ic_player_audio, R.drawable.vector_subtitle, R.drawable.video_vector_left_eq};

    /**
     * Clears the container and inflates the menu layout into it again, then wires every listener
     * and loads every control's state, so views found before this call are stale afterwards.
     */
    private void inflateMenu(int newOrientation) {
        ViewGroup viewGroup = (ViewGroup) this.rootView;
        if (viewGroup == null) return;
        if (currentOrientation == newOrientation) {
            return;
        }
        // The clamp runs only after the orientation check, so volumeStep can still be 0 until the
        // first successful build.
        if (this.volumeStep < 1) {
            this.volumeStep = 1;
        }
        viewGroup.findViewById(R.id.video_player_more_fragment).setOnClickListener(this);
        // The raw value is stored first, then newOrientation is reused as a flag:
        // Configuration.ORIENTATION_LANDSCAPE (2) becomes 1 for the side panel, and every other
        // value becomes 0 for the bottom sheet.
        if ((currentOrientation = newOrientation) == 2) {
            newOrientation = 1;
        } else {
            newOrientation = 0;
        }
        viewGroup.removeAllViews();
        View rootView = ((BaseActivity) this.activity).getLayoutInflater().inflate(R.layout.layout_player_menu_protrait, viewGroup);
        FrameLayout frameLayout = (FrameLayout) viewGroup.findViewById(R.id.more_root_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        // Landscape: the panel takes 60% of the screen width and the full height, with a 32dp
        // right margin, anchored at the end edge. Portrait: it spans the full width with a height
        // of 0.6 times the width, so a 1080px-wide screen gives a 648px-tall sheet at the bottom.
        if (newOrientation != 0) {
            viewGroup.setBackground(((BaseActivity) this.activity).getResources().getDrawable(R.drawable.video_play_more_shape_lr));
            frameLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(this.activity) * 0.6);
            layoutParams.height = ScreenUtils.getScreenHeight(this.activity);
            layoutParams.rightMargin = DensityUtil.dp2px(this.activity, 32f);
            layoutParams.gravity = Gravity.END;
        } else {
            viewGroup.setBackground(new ColorDrawable(Color.TRANSPARENT));
            frameLayout.setBackground(getResources().getDrawable(R.drawable.video_play_more_bg));
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ScreenUtils.getScreenWidth(this.activity);
            layoutParams.height = (int) (ScreenUtils.getScreenWidth(this.activity) * 0.6f);
        }
        frameLayout.setLayoutParams(layoutParams);
        this.scrollView = (ScrollView) rootView.findViewById(R.id.id_scroll_view);
        rootView.findViewById(R.id.more_root_view).setOnClickListener(this);
        rootView.findViewById(R.id.more_view).setOnClickListener(this);
        // Each toggle's selected state is read from the live activity or player state on every
        // rebuild, so the toggles stay correct after a rotation.
        ViewUtils.setSelected(rootView.findViewById(R.id.play_setting_night_mode), getVideoActivity().isNightModeCoverVisible());
        rootView.findViewById(R.id.play_setting_night_mode).setOnClickListener(this);
        ViewUtils.setSelected(rootView.findViewById(R.id.play_setting_repeat), PlayerController.getInstance().isAbRepeat());
        rootView.findViewById(R.id.play_setting_repeat).setOnClickListener(this);
        ViewUtils.setSelected(rootView.findViewById(R.id.play_setting_mirror), getVideoActivity().isKeepAspectRatio());
        rootView.findViewById(R.id.play_setting_mirror).setOnClickListener(this);
        // Only whether a timer is active matters here; any index above 0 marks the button as
        // selected.
        ViewUtils.setSelected(rootView.findViewById(R.id.play_setting_sleep_timer),
                getSleepTimerIndex() > 0);
        rootView.findViewById(R.id.play_setting_sleep_timer).setOnClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_player_more);
        moreAdapter = new MoreAdapter();
        // Four columns with vertical scrolling turned off: 8 items lay out as two rows, 3 items as
        // one row, and the enclosing ScrollView does all the scrolling.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(moreAdapter);
        brightnessValue = (TextView) rootView.findViewById(R.id.brightness_value);
        brightnessSeekBar = (SeekBar2) rootView.findViewById(R.id.brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        volumeValue = (TextView) rootView.findViewById(R.id.volume_value);
        voiceSeekBar = (VolumeSeekBar) rootView.findViewById(R.id.voice_seekbar);
        // The range is twice the system maximum. Progress above MAX_VOLUME is software boost, not
        // system volume; see onVolumeProgressChanged.
        voiceSeekBar.setMax(PlaybackManager.getInstance().getMaxVolume() * 2);
        // Runs before the listener is attached, so this initial fill does not feed back into the
        // playback manager.
        updateVolume(VolumeEvent.create(PlaybackManager.getInstance().getVolume()));
        voiceSeekBar.setOnSeekBarChangeListener(this);
        ratioGroup = (SingleSelectGroup) rootView.findViewById(R.id.player_ratio_group);
        ratioGroup.setOnSingleSelectListener(this);
        // Brightness is a fraction from 0 to 1 scaled to the bar's range. The label shows progress
        // / 10, so with a maximum of 100 and brightness 0.5 the bar sits at 50 and the label reads
        // 5.
        brightnessSeekBar.setProgress((int) (brightnessSeekBar.getMax() * BrightnessHelper.getBrightness(activity)));
        brightnessValue.setText(String.valueOf(brightnessSeekBar.getProgress() / 10));

        ratioGroup.setSelectIndex(getVideoActivity().getDisplayMode());
        repeatModeGroup = (SingleSelectGroup) rootView.findViewById(R.id.player_repeat_mode_group);
        repeatModeGroup.setOnSingleSelectListener(this);
        repeatModeGroup.setSelectIndex(getRepeatModeIndex());
        decoderGroup = (SingleSelectGroup) rootView.findViewById(R.id.player_decoder_group);
        decoderGroup.setOnSingleSelectListener(this);
        decoderGroup.setSelectIndex(getDecoderIndex());
    }

    private VideoPlayActivity getVideoActivity() {
        return (VideoPlayActivity) activity;
    }

    /**
     * An item decoder of -1 means the item has no decoder of its own, so the global preference
     * applies. Priority 1 maps to group index 0 and any other value to index 1, matching
     * onSingleSelect, which passes position == 0 to setItemStatus.
     */
    private int getDecoderIndex() {
        MediaItem mediaItem = PlayerManager.getInstance().getCurrentItem();
        long priority = mediaItem.getDecoder() == -1 ? VideoPreferences.getInstance().getDecoderPriority() : mediaItem.getDecoder();
        if (priority == 1) {
            return 0;
        }
        return 1;
    }

    /**
     * Single repeat takes precedence and selects index 1. Otherwise mode 1 gives 0, mode 0 gives
     * 2, mode 3 gives 4, and any other mode, including -1, gives 3. onSingleSelect relies on this
     * same table to turn positions back into modes.
     */
    private int getRepeatModeIndex() {
        if (PlayerController.getInstance().getPlayMode().isSingleRepeat()) {
            return 1;
        }
        switch (PlayerController.getInstance().getPlayMode().getMode()) {
            case 1:
                return 0;
            case 0:
                return 2;
            case 3:
                return 4;
            default:
                return 3;
        }
    }

    /**
     * A pending sleep gives 4, the preset minutes 10, 30 and 60 give 1 to 3, zero or negative
     * gives 0 (off), and any other positive value gives 5 (custom).
     */
    private int getSleepTimerIndex() {
        if (PlayerController.getInstance().isSleepPending()) {
            return 4;
        }
        int minutes = SleepTimer.getInstance().getSleepMinutes();
        switch (minutes) {
            case 10:
                return 1;
            case 30:
                return 2;
            case 60:
                return 3;
            default:
                return minutes <= 0 ? 0 : 5;
        }
    }

    @Override
    public void onVolumeTouchStop(VolumeSeekBar compoundSeekBar) {
        // Releases the ScrollView's claim on touch events once the drag ends; the matching start
        // callbacks block it so a drag on a bar is not taken over as a scroll.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar2 compoundSeekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Fills the volume bar and label from an event value. At full system volume the bar also
     * includes the current boost: with MAX_VOLUME 15 and boost 0.5 the progress is 15 + (int) 7.5
     * = 22, and the label reads 22 / volumeStep.
     */
    public void updateVolume(VolumeEvent volumeLevel) {
        if (volumeLevel.getValue() == MAX_VOLUME) {
            int boost = MAX_VOLUME + (int) (AudioBoostController.getInstance().getVolumeBoost() * MAX_VOLUME);
            voiceSeekBar.setProgress(boost);
            volumeValue.setText(String.valueOf(boost / volumeStep));
        } else {
            voiceSeekBar.setProgress(volumeLevel.getValue());
            volumeValue.setText(String.valueOf(volumeLevel.getValue() / volumeStep));
        }
    }

    /**
     * Moves the bar one volumeStep up or down from its current position; the resulting progress
     * change reaches onVolumeProgressChanged, which applies it to the system volume or to the
     * boost.
     */
    public void adjustVolume(boolean up) {
        PlayerController.getInstance().restoreVolume(up);
        int progress = voiceSeekBar.getProgress();
        progress = up ? progress + volumeStep : progress - volumeStep;
        voiceSeekBar.setProgress(progress, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 compoundSeekBar) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onVolumeProgressChanged(VolumeSeekBar compoundSeekBar, int progress, boolean fromUser) {
        if (compoundSeekBar.getId() == R.id.voice_seekbar) {
            volumeValue.setText(String.valueOf(progress / volumeStep));
            if (progress > MAX_VOLUME) {
                PlaybackManager.getInstance().setVolume(MAX_VOLUME);
                AudioBoostController.getInstance().setVolumeBoost(((float) (progress - MAX_VOLUME)) / MAX_VOLUME, true);
                AudioBoostController.getInstance().setVolumeBoostEnabled(true, true);
            } else {
                // System volume changes only on user drags, so programmatic updates such as
                // updateVolume do not set it again. Boost is reset to 0 and disabled in either
                // case.
                if (fromUser) {
                    PlayerController.getInstance().restoreVolume(progress > PlaybackManager.getInstance().getVolume());
                    PlaybackManager.getInstance().setVolume(progress);
                }
                AudioBoostController.getInstance().setVolumeBoost(0, true);
                AudioBoostController.getInstance().setVolumeBoostEnabled(false, true);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_player_menu;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Builds the menu for the orientation in effect when the fragment's views are created.
        inflateMenu(((BaseActivity) activity).getResources().getConfiguration().orientation);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("select_view".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil2.createColorStateList(0xFFFFFFFF, ThemeManager.getInstance().getCurrentTheme().getAccentColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(0xFFFFFFFF, theme.getAccentColor()));
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clicks on the backdrop or the outer containers close the menu, leave the fullscreen
            // UI and bring the overlay controls back.
            case R.id.video_player_more_fragment:
            case R.id.more_root_view:
            case R.id.more_view:
                ((BaseActivity) activity).onBackPressed();
                VideoViewHelper.setFullscreenUi(activity, false);
                VideoOverlayView overlayView = getVideoActivity().getVideoOverlayView();
                if (overlayView != null) {
                    overlayView.showControls(true);
                }
                return;
            // The menu closes first, and then the timer dialog opens on the activity's fragment
            // manager.
            case R.id.play_setting_sleep_timer:
                ((BaseActivity) activity).onBackPressed();
                SleepTimerDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                return;
            case R.id.play_setting_repeat:
                // When AB repeat is active, this click turns it off, hides the AB view and shows a
                // toast. Otherwise it only shows the AB view, and the button's selected state then
                // reflects whatever isAbRepeat reports.
                if (PlayerController.getInstance().isAbRepeat()) {
                    PlayerController.getInstance().setAbRepeat(false);
                    getVideoActivity().getVideoOverlayView().setABViewVisible(false);
                    ToastUtil.show(activity, R.string.player_ab_repeat_exit);
                } else {
                    getVideoActivity().getVideoOverlayView().setABViewVisible(true);
                }
                ViewUtils.setSelected(v, PlayerController.getInstance().isAbRepeat());
                ((BaseActivity) activity).onBackPressed();
                return;
            // Night mode toggles in place and leaves the menu open so the change can be seen.
            case R.id.play_setting_night_mode:
                getVideoActivity().toggleNightModeCover();
                ViewUtils.setSelected(v, getVideoActivity().isNightModeCoverVisible());
                return;
            case R.id.play_setting_mirror:
                // Inverts the activity's keep-aspect-ratio flag and passes the new value to
                // setVideoFlipped on the texture view; the same flag drives this button's selected
                // state in inflateMenu.
                boolean newAspect = !getVideoActivity().isKeepAspectRatio();
                getVideoActivity().setKeepAspectRatio(newAspect);
                VideoViewHelper.setVideoFlipped(getVideoActivity().getTextureView(), newAspect);
                ViewUtils.setSelected(v, getVideoActivity().isKeepAspectRatio());
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Only landscape and portrait trigger a rebuild; other orientation values keep the current
        // layout. The theme is re-applied afterwards in every case, which also covers freshly
        // inflated views.
        if (newConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            inflateMenu(newConfiguration.orientation);
        }
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Override
    public void onProgressChanged(SeekBar2 compoundSeekBar, int progress, boolean fromUser) {
        // Only user drags on the brightness bar change screen brightness, as a fraction of the
        // bar's maximum; the label uses the same progress / 10 scale as inflateMenu.
        if (fromUser && compoundSeekBar.getId() == R.id.brightness_seekbar) {
            brightnessValue.setText(String.valueOf((progress / 10)));
            BrightnessHelper.setBrightness(activity, 1f * progress / compoundSeekBar.getMax());
        }
    }

    @Override
    public boolean onSelectGroupItemLongClick(ViewGroup group, View itemView, int position) {
        return false;
    }

    @Override
    public void onVolumeTouchStart(VolumeSeekBar compoundSeekBar) {
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onSingleSelect(ViewGroup group, View itemView, int position) {
        switch (group.getId()) {
            case R.id.player_decoder_group: {
                // Position 0 corresponds to decoder priority 1 in getDecoderIndex.
                PlayerController.getInstance().setItemStatus(position == 0);
                break;
            }
            case R.id.player_ratio_group: {
                // Ratio position 8 only closes the menu; every other position is applied to the
                // video and saved as the aspect ratio preference.
                if (position == 8) {
                    ((BaseActivity) activity).onBackPressed();
                } else {
                    getVideoActivity().applyDisplayMode(position, true, false);
                    VideoPreferences.getInstance().setAspectRatio(position);
                }
            }
            break;
            case R.id.player_repeat_mode_group: {
                // Positions 0, 2, 3 and 4 pass the mode values 1, 0, -1 and 3, which
                // getRepeatModeIndex maps back to those same positions.
                if (position == 0) {
                    PlayerController.getInstance().setQueueMode(PlayMode.of(1, 1));
                } else if (position == 1) {
                    PlayerController.getInstance().setQueueMode(PlayMode.of(0, 1));
                } else if (position == 2) {
                    PlayerController.getInstance().setQueueMode(PlayMode.of(1, 0));
                } else if (position == 3) {
                    PlayerController.getInstance().setQueueMode(PlayMode.of(1, -1));
                } else if (position == 4) {
                    // Position 4 shows its toast with false and then breaks out early, so the
                    // shared toast below runs only for positions 0 to 3.
                    PlayerController.getInstance().setQueueMode(PlayMode.of(1, 3));
                    ToastUtil.show(activity, PlayModeIcons.getModeName(PlayerController.getInstance().getPlayMode(), false));
                    break;
                }
                ToastUtil.show(activity, PlayModeIcons.getModeName(PlayerController.getInstance().getPlayMode(), true));
            }
            break;
        }
    }

    /**
     * Supplies the action grid; item count and content both depend on the current item's media
     * type, which is read fresh on every call.
     */
    public class MoreAdapter extends RecyclerView.Adapter {

        @Override
        public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MoreViewHolder(((BaseActivity) activity).getLayoutInflater().inflate(R.layout.layout_item_player_more, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((MoreViewHolder) holder, position);
        }

        /**
         * Delegates to the holder, which records the position for its click handling.
         */
        public void bindViewHolder(MoreViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // media type 2 only shows the first three entries
            if (PlayerController.getInstance().getCurrentItem().getMediaType() == 2) {
                return landscapeItemCount;
            }
            return portraitItemCount;
        }
    }

    /**
     * One grid cell. It keeps the bound position in a field, and onClick switches on that field to
     * choose the action.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        AppCompatImageView iconView;
        int position;

        public MoreViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_player_more_item);
            titleView = (TextView) itemView.findViewById(R.id.text_player_more_item);
            // Both the inner root and the surrounding outside area get the same listener; onClick
            // tells them apart by view id.
            itemView.findViewById(R.id.outside).setOnClickListener(this);
            itemView.findViewById(R.id.root).setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            // Media type 2 uses the three-item arrays; all other types use the eight-item arrays.
            // Only index 5, favourite, has a selected state, which is taken from the item's
            // favourite flag.
            if (PlayerController.getInstance().getCurrentItem().getMediaType() != 2) {
                iconView.setImageResource(portraitIconIds[this.position]);
                titleView.setText(portraitTitleIds[this.position]);
                if (position == 5)
                    iconView.setSelected(PlayerController.getInstance().getCurrentItem().isFavorite());
            } else {
                iconView.setImageResource(landscapeIconIds[this.position]);
                titleView.setText(landscapeTitleIds[this.position]);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap outside the cell closes the menu without running any action.
            if (v.getId() == R.id.outside) {
                ((BaseActivity) activity).onBackPressed();
                return;
            }
            switch (position) {
                case 0:
                    // Passes SurfaceTarget.createHidden() to the player manager with true, then
                    // starts playback if it is not already running; the menu stays open.
                    PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createHidden(),true);
                    if (!PlayerController.getInstance().isPlaying2())
                        PlayerController.getInstance().play();
                    break;
                case 1: //subtitle
                    if (PlayerController.getInstance().getCurrentItem() != null && PlayerController.getInstance().getCurrentItem().isSubtitleSupported()) {
                        ((BaseActivity) activity).onBackPressed();
                        getVideoActivity().showSubtitleSetting();
                    } else {
                        ToastUtil.show(activity, R.string.unsupport_media_file);
                    }
                    break;
                case 2:
                    ((BaseActivity) activity).onBackPressed();
                    getVideoActivity().showEqualizer();
                    break;
                case 3:
                    ((BaseActivity) activity).onBackPressed();
                    getVideoActivity().showBookmarks();
                    break;
                case 4: { // select audio
                    // The first entry is the "none" choice, so track i sits at list index i + 1. A
                    // track with no title is labelled with select_audio_audio for number i + 1
                    // followed by its language, for example track 1 as number 2. Otherwise the
                    // label is "title - language". A language with no name falls back to "und".
                    List<String> audioDatas = new ArrayList<>();
                    AudioTrackList audioTrackList = PlayerController.getInstance().getAudioTracks();
                    int tmpSize = audioTrackList.getTrackCount();
                    if (tmpSize <= 0) {
                        ToastUtil.show(activity, getString(R.string.select_audio_none));
                        return;
                    }
                    audioDatas.add(((BaseActivity) activity).getString(R.string.none_audio));
                    for (int i = 0; i < tmpSize; i++) {
                        String language = audioTrackList.getTrackLanguage(i);
                        String title = audioTrackList.getTrackTitle(i);
                        language = LanguageHelper.getInstance(activity).getLanguageName(language);
                        String tmpStr = null;
                        if (StringUtil.isEmpty(title)) {
                            tmpStr = ((BaseActivity) activity).getString(R.string.select_audio_audio, "" + (i + 1)) + (language == null ? "und" : language);
                        } else {
                            tmpStr = title + " - " + (language == null ? "und" : language);
                        }
                        audioDatas.add(tmpStr);
                    }
                    // The list is passed to the dialog through ArgumentStore under the key "datas"
                    // rather than as a fragment argument.
                    ArgumentStore.put("datas", audioDatas);
                    int position = PlayerManager.getInstance().getCurrentItem().getAudioTrack();
                    // -100 means the item has no saved track choice; the player's selected index
                    // is shifted by one for the leading "none" entry, so selected index 0 becomes
                    // dialog position 1.
                    if (position == -100) {
                        position = audioTrackList.getSelectedIndex() + 1;
                    }
                    AudioTrackDialog trackDialog = AudioTrackDialog.newInstance(position);
                    BDialogFragment d = trackDialog;
                    d.show(((BaseActivity) VideoPlayMenuFragment.this.activity).getSupportFragmentManager(), null);
                    break;
                }
                case 5:
                    // Streams cannot be added to favourites. For other items, the icon is
                    // refreshed only when toggleFavorite reports true.
                    if (PlayerController.getInstance().getCurrentItem().isStream()) {
                        ToastUtil.show(VideoPlayMenuFragment.this.activity, R.string.add_video_favourite_error);
                    } else {
                        if (PlayerController.getInstance().toggleFavorite(PlayerController.getInstance().getCurrentItem())) {
                            iconView.setSelected(PlayerController.getInstance().getCurrentItem().isFavorite());
                        }
                    }

                    break;
                case 6:
                    // Records whether playback was running before pausing it, so the activity can
                    // later tell whether to resume, and then opens the delete dialog with mode 1
                    // for the current item.
                    getVideoActivity().setResumePlayback(PlayerController.getInstance().isPlaying2());
                    PlayerController.getInstance().pause2();
                    BDialogFragment d = DeleteDialog.newInstance(1, new MediaSelection().addItem(PlayerController.getInstance().getCurrentItem()));
                    d.show(((BaseActivity) VideoPlayMenuFragment.this.activity).getSupportFragmentManager(), null);
                    break;
                case 7:
                    // Streams get an unsupported-file toast; other items go to ShareUtils. With no
                    // current item, the click does nothing.
                    MediaItem mediaItem = PlayerController.getInstance().getCurrentItem();
                    if (mediaItem != null) {
                        if(mediaItem.isStream()){
                            ToastUtil.show(activity, R.string.unsupport_media_file);
                        }else{
                            ShareUtils.share(activity, mediaItem);
                        }
                    }
                    break;

            }
        }
    }
}
