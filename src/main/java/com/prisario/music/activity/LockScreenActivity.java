/*
 * Shows a media player over the lock screen. The window is set to appear above the keyguard and to
 * dismiss a keyguard that is not secure, and the buttons send commands to AudioController. Track,
 * progress, play state and mode are updated by @Subscribe handlers; bindView calls each handler
 * once with events built from the controller's current state, so the screen is filled before any
 * event arrives. A clock is redrawn on minute boundaries between onStart and onStop. The screen
 * closes when a drag completes or when the lock screen is turned off in the dialog; the back
 * button is ignored.
 */
package com.prisario.music.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.ElasticAnimator;
import app.player.AudioController;
import app.player.common.AppSettings;
import app.player.common.DialogBuilderFactory;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SkinImageView;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;
import app.theme.Theme;
import app.bus.Subscribe;
import music.MusicChangedEvent;
import g6.ModeEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;
import util.ActivityUtil;
import util.Logger;
import app.player.common.TimeFormatter;
import util.ToastUtil;
import image.ImageLoader;
import dialog.AlertDialogs;
import dialog.DialogUtil;
import mode.PlayModeIcons;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockScreenActivity extends BaseActivity implements DragDismissLayout.OnSlideCompleteListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private TextView currentTimeText, totalTimeText, timeText, dateText, titleText, artistText;
    private SeekBar progressBar;
    private ImageView albumImage, modeButton, playPauseButton, favouriteButton;
    private SkinImageView albumCover;
    private SimpleDateFormat dateFormat, timeFormat;
    /**
     * Bound to the main looper, so the tick runnable can update views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The track from the last onMusicChanged; the favourite button acts on it.
     */
    private MediaItem currentItem;

    /**
     * On API 27 and above this uses setShowWhenLocked, and on older releases the window flag. From
     * API 26 the keyguard manager is asked to dismiss only when the keyguard is not secure, and
     * any exception is logged, not thrown. It runs at creation and again in onNewIntent.
     */
    private void setupLockFlags() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (sdkInt >= 26) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (!keyguardManager.isKeyguardSecure()) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
            } catch (Exception e) {
                Logger.d(getClass().getSimpleName(), e);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Lays the window out edge to edge with a transparent status bar and hidden navigation in
     * immersive mode. It is used for both the activity window and the turn-off dialog window, so
     * the dialog gets the same system bar handling; a null window is skipped.
     */
    private void setupWindowStyle(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(0);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(attributes);
    }

    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable reposts itself before updating, so the chain keeps running every 60000
            // ms until onStop removes it.
            handler.postDelayed(this, 60000);
            updateTime();
        }
    };

    private void updateTime() {
        Date curDate = new Date(System.currentTimeMillis());
        dateText.setText(dateFormat.format(curDate));
        timeText.setText(timeFormat.format(curDate));
    }

    private void showTurnOffDialog() {
        AlertDialogs.AlertDialogBuilder dialogBuilder = DialogBuilderFactory.create(this);
        dialogBuilder.title = getString(R.string.lock_dialog_title);
        dialogBuilder.message = getString(R.string.lock_dialog_msg);
        dialogBuilder.negativeText = getString(R.string.cancel);
        dialogBuilder.positiveText = getString(R.string.turn_off);
        // Confirming turns the lock screen setting off, stops playback and ends the activity, then
        // dismisses the dialog.
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance().setLockScreenEnabled(false);
                AudioController.getInstance().stopPlayback();
                AndroidUtil.end(LockScreenActivity.this);
                dialog.dismiss();
            }
        };
        DialogUtil dialog = AlertDialogs.create(this, dialogBuilder);
        setupWindowStyle(dialog.getWindow());
        dialog.show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // donothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // donothing
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are sent as seeks.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Subscribe
    public void onModeChanged(ModeEvent event) {
        modeButton.setImageResource(PlayModeIcons.getModeIcon(AudioController.getInstance().getAudioMode()));
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // The event's item is used without a null check; bindView supplies the controller's
        // current item.
        currentItem = event.getItem();
        titleText.setText(currentItem.getTitle());
        artistText.setText(currentItem.getArtist());
        // The bar's maximum is the track duration, and progress events set positions on the same
        // scale.
        progressBar.setMax(currentItem.getDuration());
        totalTimeText.setText(TimeFormatter.formatDuration(currentItem.getDuration()));
        favouriteButton.setSelected(currentItem.isFavorite());
        ImageLoader.loadSkin(albumCover, currentItem);
        ImageLoader.load(albumImage, currentItem, R.drawable.default_lock);
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        progressBar.setProgress(event.getPosition());
        currentTimeText.setText(TimeFormatter.formatDuration(event.getPosition()));
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        playPauseButton.setSelected(event.isPlaying());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Expects the progress drawable to be a LayerDrawable with an android.R.id.progress layer,
        // which is tinted with the accent color.
        progressBar.setThumbColor(theme.getAccentColor());
        LayerDrawable layerDrawable = ((LayerDrawable) progressBar.getProgressDrawable());
        layerDrawable.findDrawableByLayerId(android.R.id.progress).setColorFilter(
                theme.getAccentColor(),
                PorterDuff.Mode.SRC_ATOP);
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, LockScreenActivity.class);
        // NEW_TASK lets callers that are not activities start this screen; EXCLUDE_FROM_RECENTS
        // keeps it out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        currentTimeText = findViewById(R.id.lock_curr_time);
        totalTimeText = findViewById(R.id.lock_total_time);
        progressBar = findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumCover = findViewById(R.id.lock_play_skin);
        albumCover.setBackgroundResource(R.drawable.default_musicplay_album);
        timeText = findViewById(R.id.lock_time);
        dateText = findViewById(R.id.lock_date);
        titleText = findViewById(R.id.lock_play_title);
        artistText = findViewById(R.id.lock_play_artist);
        albumImage = findViewById(R.id.lock_play_album);
        modeButton = findViewById(R.id.control_mode);
        playPauseButton = findViewById(R.id.control_play_pause);
        favouriteButton = findViewById(R.id.lock_play_favourite);

        findViewById(R.id.control_previous).setOnClickListener(this);
        findViewById(R.id.control_next).setOnClickListener(this);
        findViewById(R.id.lock_more).setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        Locale locale = getResources().getConfiguration().locale;
        dateFormat = new SimpleDateFormat(getString(R.string.date_format), locale);
        // A setting of 0 selects the 12-hour "hh:mm" pattern; any other value selects the 24-hour
        // "HH:mm" pattern.
        timeFormat =
                AppSettings.getInstance().getTimeFormat() == 0 ? new SimpleDateFormat("hh:mm",
                        locale)
                        : new SimpleDateFormat("HH:mm", locale);

        ((DragDismissLayout) findViewById(R.id.pull)).setOnSlideCompleteListener(this);

        // Seeds every display from the controller's current state by calling the same handlers the
        // events use.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(MusicStateEvent.create(AudioController.getInstance().isPlaying(),
                AudioController.getInstance().getCurrentItem().getId()));
        onMusicProgressChanged(MusicProgressEvent.create(AudioController.getInstance().getPlayPosition()));
        onModeChanged(ModeEvent.create(AudioController.getInstance().getAudioMode()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen;
    }

    /**
     * Sets up the window before content is set; the transparent background lets whatever is behind
     * the activity show through.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        ActivityUtil.setupWindow(this);
        setupWindowStyle(getWindow());
        setupLockFlags();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    /**
     * Back is ignored, so this screen can only be left by a completed slide or the turn-off
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // donothing method
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_mode:
                AudioController.getInstance().setAudioMode(PlayModeIcons.getNextMode(0));
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.control_play_pause:
                AudioController.getInstance().togglePlayPause();
                break;
            case R.id.control_previous:
                AudioController.getInstance().playPrevious();
                break;
            case R.id.lock_more:
                showTurnOffDialog();
                break;
            case R.id.lock_play_favourite:
                // Missing or invalid items and blocked items are rejected with a toast; the pulse
                // plays only when toggleFavorite returns true.
                if (currentItem == null || !currentItem.isValid()) {
                    ToastUtil.show(this, R.string.no_audio_file_tips_main);
                    return;
                }
                if (currentItem.isFavoriteBlocked()) {
                    ToastUtil.show(this, R.string.add_favourite_error);
                    return;
                }
                if (AudioController.getInstance().toggleFavorite(currentItem)) {
                    ElasticAnimator.getInstance().startPulse(v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtil.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setupLockFlags();
    }

    @Override
    public void onSlideCompleted(View view) {
        AndroidUtil.end(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Aligns the first tick to the next minute. For example, at 45.3 s past the minute the
        // remainder is 45300, so the first tick comes after 14700 ms and then every 60000 ms.
        // Removing callbacks first keeps two chains from running.
        long lastTime = System.currentTimeMillis() % 60000;
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, 60000 - lastTime);
        updateTime();
    }

    @Override
    protected void onStop() {
        // Stops the clock while the screen is not visible.
        handler.removeCallbacks(tickRunnable);
        super.onStop();
    }
}
