/*
 * Drives the full-screen audio player: it reads the shared AudioController to fill the title, seek
 * bar, time labels and the favourite, play/pause and mode buttons, and sends user actions back to
 * it. Player updates arrive as bus events for song change, play state, progress, queue change and
 * mode. Each handler redraws its own part of the screen, and bindView calls the same handlers once
 * so the first frame matches the player. A ViewFlipper switches between the play pager and the
 * queue list, and switchButton's selected flag records which one shows, which steers the title
 * text and the album-page check. The isSeeking flag ties the seek-bar touch callbacks to the
 * progress handler so that a drag is not overwritten.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import app.bus.Subscribe;
import app.dialog.DeleteDialog;
import app.drawable.AdManager;
import app.main.QueueFragment;
import app.player.AudioController;
import app.player.common.TimeFormatter;
import app.player.menu.PlayPagerFragment;
import app.theme.Theme;
import app.ui.menu.MediaItemMenu;
import event.MusicProgressEvent;
import event.QueueChangedEvent;
import g6.ModeEvent;
import mode.PlayModeIcons;
import music.MusicChangedEvent;
import playback.MusicStateEvent;
import selection.MediaSelection;
import util.FlipAnimation;
import util.StatusBarUtil;
import util.ToastUtil;

import java.util.Random;

/**
 * 音频播放界面
 */
public class MusicPlayActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * One child of this flipper is the queue list container, and the switch click checks the
     * showing child by that id to pick the flip direction.
     */
    private ViewFlipper viewFlipper;
    private LinearLayout rootView;
    private LinearLayout titleLayout, titleLayoutParent;
    private FrameLayout bottomLayout;
    private SeekBar progressSeek;
    private TextView currTimeText, totalTimeText;
    private ImageView favouriteButton, playPauseButton, modeButton;
    private TextView titleText;
    private AudioController player;

    /**
     * Null until the first non-null song event; the favourite, more, new-list and clean clicks and
     * onTaskFinished dereference it without a null check.
     */
    private MediaItem currentMusic;//当前音乐
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while set, onVideoChanged
     * leaves the bar where the finger holds it.
     */
    private boolean isSeeking;
    private ImageView cleanButton, newListButton, switchButton;
    /**
     * Only index 0 is used on this screen.
     */
    private int[] progressDrawables = new int[]{R.drawable.default_progress_drawable_01,
            R.drawable.default_progress_drawable_02, R.drawable.default_progress_drawable_03,
            R.drawable.default_progress_drawable_04, R.drawable.default_progress_drawable_05,
            R.drawable.default_progress_drawable_06};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_musicplay;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // From Lollipop the status bar is made transparent, and LAYOUT_FULLSCREEN with
        // LAYOUT_STABLE lets the layout extend under it; the status_bar_space view is then handed
        // to StatusBarUtil.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
        }
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        // Every read and command on this screen goes through this one AudioController instance.
        player = AudioController.getInstance();

        rootView = (LinearLayout) findViewById(R.id.music_player_root_view);
        titleLayout = (LinearLayout) findViewById(R.id.music_player_title_layout);
        titleLayoutParent = (LinearLayout) findViewById(R.id.music_player_title_layout_parent);
        bottomLayout = (FrameLayout) findViewById(R.id.music_player_bottom_layout);
        titleText = (TextView) findViewById(R.id.play_title);
        cleanButton = (ImageView) findViewById(R.id.play_clean);
        newListButton = (ImageView) findViewById(R.id.play_newlist);
        switchButton = (ImageView) findViewById(R.id.play_switch);

        findViewById(R.id.play_back).setOnClickListener(this);
        switchButton.setOnClickListener(this);
        newListButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);

        viewFlipper = (ViewFlipper) findViewById(R.id.play_viewFlipper);
        progressSeek = (SeekBar) findViewById(R.id.music_play_progress);
        currTimeText = (TextView) findViewById(R.id.music_play_curr_time);
        totalTimeText = (TextView) findViewById(R.id.music_play_total_time);
        favouriteButton = (ImageView) findViewById(R.id.music_play_favourite);
        playPauseButton = (ImageView) findViewById(R.id.control_play_pause);
        modeButton = (ImageView) findViewById(R.id.music_play_mode);

        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        progressSeek.setOnSeekBarChangeListener(this);
        favouriteButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);

        // onMusicChanged sets currentMusic, which the click handlers and onTaskFinished
        // dereference, so it runs before BaseActivity registers it with the EventBus. All of
        // these read views looked up above.
        onMusicChanged(MusicChangedEvent.create(player.getCurrentItem()));
        onPlayStateChanged(MusicStateEvent.create(player.isPlaying(), 0));
        // Draws the current position on the bar and the time label; isSeeking is still false here,
        // so the bar moves too.
        onVideoChanged(MusicProgressEvent.create(player.getPlayPosition()));
        // The first icon comes from the player's current mode, and later changes arrive through
        // onUiRefresh.
        modeButton.setImageResource(PlayModeIcons.getModeIcon(player.getAudioMode()));
        // The themes pick no progress drawable of their own, so the first one is used.
        int resId = progressDrawables[0];
        progressSeek.setProgressDrawable(getResources().getDrawable(resId));

        findViewById(R.id.play_pager_equalizer).setOnClickListener(this);
        findViewById(R.id.play_pager_more).setOnClickListener(this);

        // On recreation the FragmentManager restores both fragments itself, so adding them again
        // here would stack duplicates.
        if (savedInstanceState == null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.play_pager_container, new PlayPagerFragment(), "FragmentMusicPlayPager");
            trans.commit();

            FragmentTransaction trans2 = getSupportFragmentManager().beginTransaction();
            trans2.add(R.id.play_list_container, QueueFragment.newInstance());
            trans2.commit();
        }

        if (savedInstanceState == null) {
            //插屏广告
            Random random = new Random();
            // nextInt(2) returns 0 or 1, so the interstitial is requested on about half of fresh
            // openings and never on recreation; the Runnable passed to it does nothing.
            if (random.nextInt(2) == 0)
                AdManager.showMainInterstitial(this, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
        }
    }

    @Override
    public void onClick(View v) {
        // Every click listener set in bindView lands here and is dispatched by the clicked view's
        // id.
        switch (v.getId()) {
            case R.id.play_back:
                onBackPressed();
                break;
            case R.id.music_play_favourite:
                // An empty path shows the empty-list message, and an item outside the library
                // shows an error. Only otherwise does the controller toggle the favourite and send
                // an update.
                if (TextUtils.isEmpty(currentMusic.getPath())) {
                    ToastUtil.show(this, R.string.list_is_empty);
                } else if (currentMusic.isFavoriteBlocked()) {
                    ToastUtil.show(this, R.string.add_favourite_error);
                } else {
                    // The change is announced under the "changeFavourite" tag; this handler does
                    // not redraw favouriteButton itself.
                    player.toggleFavorite(currentMusic);
                    player.sendUpdateNotification("changeFavourite");
                }
                break;
            case R.id.control_play_pause:
                player.togglePlayPause();
                break;
            case R.id.control_previous:
                player.playPrevious();
                break;
            case R.id.control_next:
                player.playNext();
                break;
            case R.id.music_play_mode:
                player.setAudioMode(PlayModeIcons.getNextMode(0));
                break;

            case R.id.play_switch:
                //翻转动画
                float centerX = viewFlipper.getWidth() / 2.0f;
                float centerY = viewFlipper.getHeight() / 2.0f;
                Animation inAnim, outAnim;
                int depthZ = viewFlipper.getWidth() / 10;
                // Going from the queue list back to the pager, the list turns out from 0 to 90
                // degrees and the pager turns in from -90 to 0 after a 500 ms delay; the flag is
                // then cleared and the queue-only clean and new-list buttons hide.
                if (viewFlipper.getCurrentView().getId() == R.id.play_list_container) {
                    inAnim = new FlipAnimation(-90, 0, centerX, centerY, depthZ, false);
                    inAnim.setStartOffset(500);
                    viewFlipper.setInAnimation(inAnim);
                    outAnim = new FlipAnimation(0, 90, centerX, centerY, depthZ, false);
                    viewFlipper.setOutAnimation(outAnim);
                    viewFlipper.showPrevious();
                    switchButton.setSelected(false);
                    cleanButton.setVisibility(View.GONE);
                    newListButton.setVisibility(View.GONE);
                } else {
                    // Going from the pager to the list the angles are mirrored, and the flag set
                    // below makes updateTitle and isAlbumPageVisible treat the list as showing.
                    inAnim = new FlipAnimation(90, 0, centerX, centerY, depthZ, false);
                    inAnim.setStartOffset(500);
                    viewFlipper.setInAnimation(inAnim);
                    outAnim = new FlipAnimation(0, -90, centerX, centerY, depthZ, false);
                    viewFlipper.setOutAnimation(outAnim);
                    viewFlipper.showNext();
                    switchButton.setSelected(true);
                    cleanButton.setVisibility(View.VISIBLE);
                    newListButton.setVisibility(View.VISIBLE);
                }
                // The title depends on switchButton's new selected state, so it is rebuilt only
                // after the flag has changed.
                updateTitle();
                break;

            case R.id.play_pager_more:
                // The item menu opens only for a song with a path; otherwise the click does
                // nothing.
                if (!TextUtils.isEmpty(currentMusic.getPath())) {
                    new MediaItemMenu(this, currentMusic).show(v);
                }
                break;

            case R.id.play_pager_equalizer:
                ActivityEqualizer.start(this, true);
                break;

            case R.id.play_newlist:
                // Same path check as the favourite click, then the items the player returns for
                // its queue are handed to the playlist picker.
                if (TextUtils.isEmpty(currentMusic.getPath())) {
                    ToastUtil.show(this, R.string.list_is_empty);
                } else if (!currentMusic.canAddToList()) {
                    ToastUtil.show(this, R.string.new_list_error);
                } else {
                    ActivityPlaylistSelect.startWithList(this, player.getQueueItems(false), 0);
                }
                break;
            case R.id.play_clean:
                // An empty queue is reported first, a current song with a null or empty path ends
                // the click silently, and otherwise the delete dialog is shown for the queue's
                // set.
                if (player.getQueueCount() == 0) {
                    ToastUtil.show(this, R.string.playlist_null_message);
                } else if (currentMusic.getPath() == null || "".equals(currentMusic.getPath())) {
                    return;
                } else {
                    // The queue is cleared through the delete dialog with set id -9, the queue's id.
                    DeleteDialog.newInstance(4, new MediaSelection().setMediaSet(new MediaSet(-9)))
                            .show(getSupportFragmentManager(), null);
                }
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment opened above the screen (the pager's queue) closes first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // MainActivity is started only when this screen is the task's root (opened alone, from
        // the notification or another app), before the screen finishes.
        if (isTaskRoot()) AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    /**
     * True while this screen is resumed, the flipper shows the pager, no fragment covers it and
     * the pager shows its first page, the album page.
     */
    public boolean isAlbumPageVisible() {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) || switchButton.isSelected()
                || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }
        // The pager is looked up by id on each call, so if it is not in the view tree or is not a
        // ViewPager, the answer is false.
        View pager = findViewById(R.id.view_pager);
        return pager instanceof ViewPager && ((ViewPager) pager).getCurrentItem() == 0;
    }

    /**
     * Redraws the home-screen widgets with the current song and state.
     */
    public void updateWidget() {
        AudioController.getInstance().updateWidget();
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        MediaItem item = event.getItem();
        // A null item (no current song) is ignored, so the last song stays on screen.
        if (item == null) {
            return;
        }
        currentMusic = item;
        // The title is rebuilt from player.getCurrentItem(), not from this event's item.
        updateTitle();
        // The seek bar spans the item's duration, so a dragged position goes to the player as a
        // seek target in the same units.
        progressSeek.setMax(item.getDuration());
        totalTimeText.setText(TimeFormatter.formatDuration(item.getDuration()));
        // The favourite mark is taken from the new item itself.
        favouriteButton.setSelected(item.isFavorite());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateTitle() {
        // With the queue showing, the title counts the position in the queue; getCurrentIndex is
        // zero-based, so index 2 of 5 songs reads (3/5), and an empty queue is special-cased to
        // (0/0).
        if (switchButton.isSelected()) {
            if (player.getQueueCount() == 0) {
                titleText.setText(getString(R.string.playing) + "(0/0" + ")");
            } else {
                titleText.setText(
                        getString(R.string.playing) + "(" + (player.getCurrentIndex() + 1) + "/" + player.getQueueCount() + ")");
            }
        } else {
            // With the pager showing, the title reads title-artist of the player's current item.
            MediaItem item = player.getCurrentItem();
            titleText.setText(item.getTitle() + "-" + item.getArtist());
        }
    }

    @Subscribe
    public void onTaskFinished(QueueChangedEvent event) {
        // Each queue change redraws the counter title, and once the queue is empty the bar and
        // both time labels go back to zero.
        updateTitle();
        if (player.getQueueCount() == 0) {
            progressSeek.setProgress(0);
            currTimeText.setText(TimeFormatter.formatDuration(0L));
            totalTimeText.setText(TimeFormatter.formatDuration(0L));
        }
        // The favourite mark is re-read from currentMusic on every queue change.
        if (favouriteButton != null) {
            favouriteButton.setSelected(currentMusic.isFavorite());
        }
    }

    @Subscribe
    public void onPlayStateChanged(MusicStateEvent event) {
        boolean isPlaying = event.isPlaying();
        // The playing flag is carried as the selected state of the play/pause button.
        playPauseButton.setSelected(isPlaying);
        updateTitle();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The title bar and its icons carry theme tags in the layout, which the base class styles.
        super.onThemeChanged(theme);
        // Night and day each set fixed colours on the root and the bottom bar; in day mode the
        // bottom bar gets a different colour from the root.
        boolean isNightMode = theme.isNightTheme();
        if (isNightMode) {
            rootView.setBackgroundColor(-14803167);
            bottomLayout.setBackgroundColor(-14803167);
        } else {
            rootView.setBackgroundColor(-986896);
            bottomLayout.setBackgroundColor(-1);
        }
    }

    @Subscribe
    public void onVideoChanged(MusicProgressEvent event) {
        // The position serves both as bar progress and as the time label, in the same units as the
        // duration passed to setMax.
        int progress = event.getPosition();
        // While the thumb is held, player updates move only the time label, not the bar.
        if (!isSeeking) progressSeek.setProgress(progress);
        currTimeText.setText(TimeFormatter.formatDuration(progress));
    }

    @Subscribe
    public void onUiRefresh(ModeEvent event) {
        // Nothing is read from the event; the icon comes from the player's current mode.
        modeButton.setImageResource(PlayModeIcons.getModeIcon(player.getAudioMode()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress from onVideoChanged reports fromUser as false, so it
        // does not send a seek back to the player. Each drag step sends its own seek.
        if (fromUser) player.seekTo(progress, false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        // After release the bar is resynced to the player's actual position.
        onVideoChanged(MusicProgressEvent.create(player.getPlayPosition()));
    }
}
