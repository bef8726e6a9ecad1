package com.prisario.videoplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.adv.core.AdCallback;
import com.prisario.adv.core.request.AdRequest;
import com.prisario.adv.core.request.AdRequestBuilder;
import com.prisario.adv.AdManager;
import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.activity.fragment.MusicPlayPagerFragment;
import com.prisario.videoplayer.activity.fragment.PlayListFragment;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.mode.equalizer.EqualizerHelper;
import com.prisario.videoplayer.mode.equalizer.EqualizerManager;
import com.prisario.videoplayer.mode.equalizer.VisualizerView;
import com.prisario.videoplayer.service.MusicPlayService;
import com.lb.library.AndroidUtil;
import com.lb.library.TimeUtil;
import com.mine.videoplayer.R;
import app.video.player.dialog.CleanPlaylistDialog;
import app.video.player.dialog.NewListDialog;
import app.video.player.manager.SkinVisibilityListener;
import app.video.player.manager.MusicManager;
import app.video.player.manager.ModuleManager;
import app.video.player.manager.media.FavouriteManager;
import app.video.player.manager.media.PlayerController;
import app.video.player.popup.MusicMoreMenu;
import app.video.player.util.PlaylistUtil;
import app.video.player.util.FlipAnimation;
import app.base.util.message.LogTagBuilder;

import java.util.Random;

/**
 * 音频播放界面
 */
public class MusicPlayActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, SkinVisibilityListener {
    private ViewFlipper viewFlipper;
    private LinearLayout rootView;
    private LinearLayout titleLayout, titleLayoutParent;
    private FrameLayout bottomLayout;
    private SeekBar progressSeek;
    private TextView currTimeText, totalTimeText;
    private ImageView favouriteButton, playPauseButton, modeButton;
    private TextView titleText;
    private PlayerController player;

    private MusicItem currentMusic;//当前音乐
    private boolean isSeeking;
    private ImageView cleanButton, newListButton, switchButton;
    private EqualizerHelper equalizerHelper;
    private VisualizerView visualizerView;
    private int[] progressDrawables = new int[]{R.drawable.default_progress_drawable_01,
            R.drawable.default_progress_drawable_02, R.drawable.default_progress_drawable_03,
            R.drawable.default_progress_drawable_04, R.drawable.default_progress_drawable_05,
            R.drawable.default_progress_drawable_06};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicplay);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
        }
        applyActionBarHeight();
        player = getController();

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
        visualizerView = (VisualizerView) findViewById(R.id.play_visualizer);
        progressSeek = (SeekBar) findViewById(R.id.music_play_progress);
        currTimeText = (TextView) findViewById(R.id.music_play_curr_time);
        totalTimeText = (TextView) findViewById(R.id.music_play_total_time);
        favouriteButton = (ImageView) findViewById(R.id.music_play_favourite);
        playPauseButton = (ImageView) findViewById(R.id.control_play_pause);
        modeButton = (ImageView) findViewById(R.id.music_play_mode);

        // The helper is bound to the service's audio session. It is enabled only while playing, in
        // onPlayStateChanged, and released in onDestroy.
        equalizerHelper = new EqualizerHelper(app.serviceManager.getAudioSessionId());
        visualizerView.setEqualizerHelper(equalizerHelper);

        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        progressSeek.setOnSeekBarChangeListener(this);
        favouriteButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);

        // onMusicChanged sets currentMusic, which the click handlers and onTaskFinished
        // dereference, so it runs before this activity registers with MusicManager below. All of
        // these read views looked up above.
        onMusicChanged(player.getCurrentMusic());
        onPlayStateChanged(app.serviceManager.isPlaying());
        onVideoChanged(app.serviceManager.getCurrentPosition());
        modeButton.setImageResource(player.getPlayMode().getIconRes());
        // Index i of getProgressDrawableIds() selects progressDrawables[i], and the first drawable
        // is the fallback when no id matches.
        int resId = progressDrawables[0];
        int[] progressDrawableIds = ModuleManager.getInstance().getProgressDrawableIds();
        for (int i = 0; i < progressDrawableIds.length; i++) {
            if (progressDrawableIds[i] == ModuleManager.getInstance().getProgressDrawableId()) {
                resId = progressDrawables[i];
                break;
            }
        }
        progressSeek.setProgressDrawable(getResources().getDrawable(resId));

        findViewById(R.id.play_pager_equalizer).setOnClickListener(this);
        findViewById(R.id.play_pager_more).setOnClickListener(this);

        // On recreation the fragment manager restores both fragments itself, so adding them only
        // on a fresh start keeps duplicates out of the two containers.
        if (savedInstanceState == null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.play_pager_container, new MusicPlayPagerFragment(), "FragmentMusicPlayPager");
            trans.commit();

            FragmentTransaction trans2 = getSupportFragmentManager().beginTransaction();
            trans2.add(R.id.play_list_container, new PlayListFragment());
            trans2.commit();
        }
        applyTheme(MyApplication.appHelper.isNightMode());
        MusicManager musicManager = MusicManager.getInstance();
        if (!musicManager.listeners.contains(this)) {
            musicManager.listeners.add(this);
        }

        // The interstitial is tried only on a fresh start, not after recreation. Even then it
        // shows only about half the time, since nextInt(2) returns 0 or 1, and only when the ad
        // reports ready.
        if (savedInstanceState == null) {
            //插屏广告
            AdRequest request = new AdRequestBuilder();
            request.addPlacement("ADMOB_INTERSTITIAL_MAIN");
            request.addWeightedPlacement("ADMOB_INTERSTITIAL_MAINEXTRA", 50);
            Random random = new Random();
            if (random.nextInt(2) == 0 && AdManager.getAd(request).isReady())
                AdManager.getAd(request).show((Activity) this, false, (AdCallback) null);
        }
    }

    @Override
    protected void onDestroy() {
        equalizerHelper.setEnabled(false);
        equalizerHelper.release();
        MusicManager musicManager = MusicManager.getInstance();
        if (musicManager.listeners.contains(this)) {
            musicManager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_back:
                onBackPressed();
                break;
            case R.id.music_play_favourite:
                // An empty path shows the empty-list message, and a path PlaylistUtil cannot find
                // shows an error. Only otherwise does the service toggle the favourite and send an
                // update.
                if (TextUtils.isEmpty(currentMusic.getPath())) {
                    LogTagBuilder.showMessage(this, R.string.list_is_empty, this, 0);
                } else if (PlaylistUtil.indexOf(currentMusic.getPath()) == -1) {
                    LogTagBuilder.showMessage(this, R.string.add_favourite_error, this, 0);
                } else {
                    MusicPlayService.startMusicOperation(this, "opraton_action_change_favourite", currentMusic);
                    MusicPlayService.sendUpdate(this);
                }
                break;
            case R.id.control_play_pause:
                MusicPlayService.startAction(this, "music_action_play_pause", 0);
                break;
            case R.id.control_previous:
                MusicPlayService.startAction(this, "music_action_previous", 0);
                break;
            case R.id.control_next:
                MusicPlayService.startAction(this, "music_action_next", 0);
                break;
            case R.id.music_play_mode:
                MusicPlayService.startOperation(this, "opraton_action_change_mode", 0);
                break;

            case R.id.play_switch:
                //翻转动画
                float centerX = viewFlipper.getWidth() / 2.0f;
                float centerY = viewFlipper.getHeight() / 2.0f;
                Animation inAnim, outAnim;
                int depthZ = viewFlipper.getWidth() / 10;
                // The switch button's selected state is what updateTitle reads: selected means the
                // play list is showing. Leaving the list hides the clean and new-list buttons,
                // which only act on the list.
                if (viewFlipper.getCurrentView().getId() == R.id.play_list_container) {
                    inAnim = new FlipAnimation(-90, 0, centerX, centerY, depthZ, false);
                    // The incoming half waits 500 ms so the outgoing view turns to its edge first.
                    // The two branches mirror each other's angles so each direction turns the
                    // opposite way.
                    inAnim.setStartOffset(500);
                    viewFlipper.setInAnimation(inAnim);
                    outAnim = new FlipAnimation(0, 90, centerX, centerY, depthZ, false);
                    viewFlipper.setOutAnimation(outAnim);
                    viewFlipper.showPrevious();
                    switchButton.setSelected(false);
                    cleanButton.setVisibility(View.GONE);
                    newListButton.setVisibility(View.GONE);
                } else {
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
                // The title follows the side the flipper now shows.
                updateTitle();
                break;

            case R.id.play_pager_more:
                if (!TextUtils.isEmpty(currentMusic.getPath())) {
                    new MusicMoreMenu(this, currentMusic).show(v);
                }
                break;

            case R.id.play_pager_equalizer:
                EqualizerManager.getInstance().show(this, getSupportFragmentManager());
                break;

            case R.id.play_newlist:
                if (TextUtils.isEmpty(currentMusic.getPath())) {
                    LogTagBuilder.showMessage(this, R.string.list_is_empty, this, 0);
                } else if (PlaylistUtil.indexOf(currentMusic.getPath()) == -1) {
                    LogTagBuilder.showMessage(this, R.string.new_list_error, this, 0);
                } else {
                    NewListDialog.show(this, null, null, getController().getCurrentFolder());
                }
                break;
            case R.id.play_clean:
                if (getController().isEmpty()) {
                    LogTagBuilder.showMessage(this, R.string.playlist_null_message, this, 0);
                } else if (currentMusic.getPath() == null || "".equals(currentMusic.getPath())) {
                    // The playlist is not empty but the current item has no path, so nothing
                    // happens and no message is shown.
                    return;
                } else {
                    new CleanPlaylistDialog().show(getSupportFragmentManager(), null);
                }
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity is started only when MainActivity.instance is null, before finishApp runs.
        if (MainActivity.instance == null) AndroidUtil.start(this, MainActivity.class);
        finishApp();
    }

    @Override
    public void onMusicChanged(MusicItem item) {
        currentMusic = item;
        updateTitle();
        // The seek bar spans the item's duration, so a dragged position goes to the service as a
        // seek target in the same units.
        progressSeek.setMax(item.getDuration());
        totalTimeText.setText(TimeUtil.format(item.getDuration()));
        favouriteButton.setSelected(FavouriteManager.getInstance().isFavourite(item.getKey()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With the list showing, the title counts from 1: index 2 of 10 reads "(3/10)" after the
     * playing label, and an empty list reads "(0/0)". Otherwise it shows the current item's title
     * and artist.
     */
    private void updateTitle() {
        if (switchButton.isSelected()) {
            if (player.getCount() == 0) {
                titleText.setText(getString(R.string.playing) + "(0/0" + ")");
            } else {
                titleText.setText(
                        getString(R.string.playing) + "(" + (player.getIndex() + 1) + "/" + player.getCount() + ")");
            }
        } else {
            MusicItem item = player.getCurrentMusic();
            titleText.setText(item.getTitle() + "-" + item.getArtist());
        }
    }

    @Override
    public void onTaskFinished() {
        updateTitle();
        // With nothing left to play, the bar and both time labels return to zero.
        if (getController().getCount() == 0) {
            progressSeek.setProgress(0);
            currTimeText.setText(TimeUtil.format(0L));
            totalTimeText.setText(TimeUtil.format(0L));
        }
        if (favouriteButton != null) {
            favouriteButton.setSelected(FavouriteManager.getInstance().isFavourite(currentMusic.getKey()));
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        equalizerHelper.setEnabled(isPlaying);
        playPauseButton.setSelected(isPlaying);
        updateTitle();
    }

    @Override
    public void applyTheme(boolean isNightMode) {
        if (isNightMode) {
            rootView.setBackgroundColor(-14803167);
            MusicManager.getInstance().applyViewTheme(titleLayoutParent);
            MusicManager.getInstance().applyTitleTheme((ViewGroup) titleLayout);
            bottomLayout.setBackgroundColor(-14803167);
        } else {
            ModuleManager.getInstance().applyViewTheme(titleLayoutParent);
            ModuleManager.getInstance().applyTitleTheme(titleLayout);
            rootView.setBackgroundColor(-986896);
            bottomLayout.setBackgroundColor(-1);
        }
    }

    @Override
    public void onVideoChanged(int progress) {
        // While the thumb is held, service updates move only the time label, not the bar.
        if (!isSeeking) progressSeek.setProgress(progress);
        currTimeText.setText(TimeUtil.format(progress));
    }

    @Override
    public void onUiRefresh() {
        modeButton.setImageResource(player.getPlayMode().getIconRes());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. setProgress from onVideoChanged reports fromUser as false, so it
        // does not send a seek back to the service. Each drag step sends its own seek.
        if (fromUser) MusicPlayService.startAction(this, "music_action_seek", progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        // After release the bar is resynced to the service's actual position.
        onVideoChanged(app.serviceManager.getCurrentPosition());
    }
}
