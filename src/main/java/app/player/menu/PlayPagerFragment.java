/*
 * Hosts the main player screen: title and artist, a four-page pager tied to a tab indicator, a
 * seek bar with current and total times, and transport, mode, queue, tempo and menu buttons.
 * Clicks call AudioController directly, while subscribed events for track, progress, play state
 * and mode update the views. initViews calls those handlers once with the controller's current
 * values, so the screen is filled before any event arrives. Seek bar drags reach the controller
 * only while the bar is enabled, and onResume and onPause tell PlaybackController whether this
 * page is visible.
 */
package app.player.menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.dialog.TempoDialog;
import app.main.QueueFragment;
import app.player.AudioController;
import app.player.PlayerEvents;
import app.ui.menu.MediaItemMenu;
import app.player.common.AppSettings;

import audio.PlaybackController;

import app.bus.Subscribe;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.view.commen.SingleSelectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import app.theme.ThemeManager;
import app.theme.Theme;

import music.MusicChangedEvent;

import app.drawable.ClickThrottle;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import app.player.common.TimeFormatter;
import util.ViewUtils;

import res.DrawableLoader;

import g6.ModeEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;

import java.util.ArrayList;
import java.util.List;

import mode.PlayModeIcons;

import ui.theme.PlayPagerAdapter;

public class PlayPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, SingleSelectGroup.OnSingleSelectListener, com.prisario.music.view.SeekBar.OnSeekBarChangeListener {
    private ViewPager viewPager;
    private ImageView tempoView, playPauseView, modeView;
    private TextView totalTimeText, currTimeText, artistText, nameText;
    private com.prisario.music.view.SeekBar progressBar;
    private SingleSelectGroup indicator;
    /**
     * Set from non-null items in onMusicChanged and read by the more-menu click.
     */
    private MediaItem currentItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        nameText = view.findViewById(R.id.music_play_name);
        artistText = view.findViewById(R.id.music_play_artist);
        view.findViewById(R.id.play_black).setOnClickListener(this);
        view.findViewById(R.id.menu_equalizer).setOnClickListener(this);
        view.findViewById(R.id.menu_list_more).setOnClickListener(this);
        indicator = (SingleSelectGroup) view.findViewById(R.id.play_indicator);
        indicator.setOnSingleSelectListener(this);
        viewPager = view.findViewById(R.id.view_pager);
        // List order fixes the page indexes: 0 album, 1 lyrics, 2 visualizer, 3 equalizer.
        // onPageSelected and the indicator depend on this order.
        List fragments = new ArrayList<>(4);
        fragments.add(new AlbumPlayFragment());
        fragments.add(new PlayLyricFragment());
        fragments.add(new VisualizerFragment());
        fragments.add(new EqualizerFragment());
        viewPager.setAdapter(new PlayPagerAdapter(getChildFragmentManager(), fragments, null));
        viewPager.addOnPageChangeListener(this);

        currTimeText = view.findViewById(R.id.music_play_curr_time);
        totalTimeText = view.findViewById(R.id.music_play_total_time);
        progressBar = (com.prisario.music.view.SeekBar) view.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);

        tempoView = (ImageView) view.findViewById(R.id.music_play_tempo);

        modeView = (ImageView) view.findViewById(R.id.control_mode);
        playPauseView = (ImageView) view.findViewById(R.id.control_play_pause);
        modeView.setOnClickListener(this);
        view.findViewById(R.id.control_previous).setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.control_next).setOnClickListener(this);
        view.findViewById(R.id.control_play_queue).setOnClickListener(this);
        // Forward and backward buttons are opt-in. With the setting off, which is the default,
        // they are hidden and get no listener.
        if (AppSettings.getInstance().getBoolean("show_forward_backward", false)) {
            view.findViewById(R.id.control_forward).setOnClickListener(this);
            view.findViewById(R.id.control_backward).setOnClickListener(this);
        } else {
            view.findViewById(R.id.control_forward).setVisibility(View.GONE);
            view.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }
        // Marks page 0 in the indicator when the screen starts.
        onPageSelected(0);

        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(MusicStateEvent.create(AudioController.getInstance().isPlaying(), 0));
        onModeChanged(ModeEvent.create(AudioController.getInstance().getAudioMode()));
        onMusicProgressChanged(MusicProgressEvent.create(AudioController.getInstance().getPlayPosition()));

        // The tint list is white normally and accent when selected; onCustomEvent sets the
        // selected state when tempo differs from the default.
        tempoView.setVisibility(View.VISIBLE);
        tempoView.setOnClickListener(this);
        ImageViewCompat.setImageTintList(tempoView, ColorUtil2.createColorStateList(Color.WHITE, ThemeManager.getInstance().getCurrentTheme().getAccentColor()));

        // Replays the last player event so the tempo icon shows the current speed and pitch. A
        // null result fails the instanceof check and changes nothing.
        onCustomEvent(PlayerEvents.getLast());
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Theme hook for tagged views. The play seek bar gets a progress drawable and a thumb in
        // the accent color, built with a 4 dp value. The play button gets an accent-tinted
        // background, and select items get a white/accent tint list. Any other tag goes to the
        // base handling.
        if ("playSeekBar".equals(tag)) {
            int theme2 = theme.getAccentColor();
            ((com.prisario.music.view.SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x4dffffff, theme2, DensityUtil.dp2px(view.getContext(), 4.0f)));
            ((com.prisario.music.view.SeekBar) view).setThumbColor(ColorStateList.valueOf(theme2));
            return true;
        } else if ("playPauseView".equals(tag)) {
            Drawable drawable = DrawableCompat.wrap(DrawableLoader.getDrawable(view.getContext(), R.drawable.shape_play_bg));
            DrawableCompat.setTint(drawable, theme.getAccentColor());
            ViewUtils.setBackground(view, drawable);
            return true;
        } else if ("playSelectItem".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(Color.WHITE, theme.getAccentColor()));
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        BActivity activity = this.activity;
        switch (v.getId()) {
            case R.id.control_backward:
                // Backward and forward move by -15000 and 15000 through seekBy, with the same
                // false flag that seek bar drags pass to seekTo.
                AudioController.getInstance().seekBy(-15000, false);
                break;
            case R.id.control_forward:
                AudioController.getInstance().seekBy(15000, false);
                break;
            case R.id.control_mode:
                // Sets the mode returned by getNextMode(0), then shows a toast with the name of
                // the mode the controller now reports.
                AudioController.getInstance().setAudioMode(PlayModeIcons.getNextMode(0));
                ToastUtil.show(this.activity, PlayModeIcons.getModeName(AudioController.getInstance().getAudioMode(), true));
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.control_play_queue:
                // Opens the queue only when ClickThrottle allows the click; the equalizer button
                // below uses the same check.
                if (ClickThrottle.canClick()) {
                    ((BaseActivity) activity).openFragment(QueueFragment.newInstance(), true);
                }
                break;
            case R.id.control_previous:
                AudioController.getInstance().playPrevious();
                break;
            case R.id.menu_equalizer:
                if (ClickThrottle.canClick()) {
                    ActivityEqualizer.start(activity, true);
                }
                break;
            case R.id.menu_list_more:
                // An invalid item shows the no-audio tip instead of the item menu.
                if (currentItem.isValid()) {
                    new MediaItemMenu((BaseActivity) activity, currentItem).show(v);
                } else {
                    ToastUtil.show(activity, R.string.no_audio_file_tips_main);
                }
                break;
            case R.id.music_play_tempo:
                new TempoDialog().show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                break;
            case R.id.play_black:
                goBack();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        indicator.setSelectIndex(i);
        // Page 2 is the visualizer page, and selecting it asks the activity to update its widget.
        if (i == 2) {
            ((MusicPlayActivity) activity).updateWidget();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public boolean onInterceptSelect(ViewGroup parent, View child, int index) {
        return false;
    }

    @Override
    public void onSingleSelect(ViewGroup parent, View child, int index) {
        // Indicator taps move the pager; pager changes reach the indicator through onPageSelected.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof PlayerEvents.PlayerEventData) {
            PlayerEvents.PlayerEventData playerEventData = (PlayerEvents.PlayerEventData) event;
            // tempoView is null until initViews runs, so an earlier event is skipped.
            if (tempoView != null) {
                // Tempo counts as changed when speed or pitch progress is more than 0.001 from
                // 0.5. For example, speed 0.5 and pitch 0.55 differ by 0.05 on pitch, so the icon
                // is selected.
                tempoView.setSelected(Math.abs(playerEventData.getSpeedProgress() - 0.5F) > 0.001F || Math.abs(playerEventData.getPitchProgress() - 0.5F) > 0.001F);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells PlaybackController the play page is hidden; onResume sets it back to visible.
        PlaybackController.setPlayPageVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlaybackController.setPlayPageVisible(true);
    }

    @Subscribe
    public void onModeChanged(ModeEvent event) {
        // The icon comes from the controller's current mode, not from the event's contents.
        modeView.setImageResource(PlayModeIcons.getModeIcon(AudioController.getInstance().getAudioMode()));
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        if (event.getItem() != null) {
            currentItem = event.getItem();
            nameText.setText(currentItem.getTitle());
            artistText.setText(currentItem.getArtist());
            totalTimeText.setText(TimeFormatter.formatDuration(currentItem.getDuration()));

            // Refreshes the position text and bar for the new track; the new maximum is set on the
            // next line.
            onMusicProgressChanged(MusicProgressEvent.create(AudioController.getInstance().getPlayPosition()));
            progressBar.setMax(currentItem.getDuration());

        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        progressBar.setProgress(event.getPosition());
        currTimeText.setText(TimeFormatter.formatDuration(event.getPosition()));

        // When the controller's duration is 0, the bar is reset to 0 and disabled so a drag cannot
        // seek. Otherwise it is enabled again on every progress event.
        if (AudioController.getInstance().getDuration() == 0) {
            progressBar.setProgress(0);
            progressBar.setEnabled(false);
        } else {
            progressBar.setEnabled(true);
        }
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        playPauseView.setSelected(event.isPlaying());
    }

    @Override
    public void onStartTrackingTouch(com.prisario.music.view.SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(com.prisario.music.view.SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only on user drags of an enabled bar, so the setProgress calls made from progress
        // events never seek.
        if (progressBar.isEnabled() && fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStopTrackingTouch(com.prisario.music.view.SeekBar seekBar) {

    }
}
