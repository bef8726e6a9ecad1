/*
 * Shows the now-playing album page: rotating artwork with an optional visualizer effect overlay,
 * synced lyrics, and favourite and effect buttons. initViews binds the views and then calls the
 * same music, state, progress and effect handlers that bus events reach later, so the page starts
 * from the controller's current state. While resumed, the fragment is a PlaybackController
 * listener and passes visualizer data to the effect view; onPause removes it. initViews and
 * refreshEffect share effectIndex, where -1 means no album effect.
 */
package app.player.menu;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import app.artwork.RotationalViewTarget;
import app.player.AudioController;
import app.player.common.AppSettings;

import audio.AudioBoostController;
import audio.PlaybackController;

import com.prisario.base.activity.BActivity;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import effect.EffectChangedEvent;
import setting.SettingChangedEvent;

import app.theme.ThemeManager;

import app.bus.Subscribe;

import music.MusicChangedEvent;

import event.MusicProgressEvent;
import playback.MusicStateEvent;

import artwork.ArtworkUtil;

import util.ToastUtil;

import app.lyric.store.LrcFileUtil;

public class AlbumPlayFragment extends BaseFragment implements View.OnClickListener, PlaybackController.PlaybackListener {
    private ImageView favouriteButton, effectButton;
    private RotationalView rotationalView;
    private EffectView effectView;
    private LyricView lyricView;
    /**
     * Index of the album effect drawable, or -1 when the album effect setting is off; it sets both
     * the effect mode of the rotating view and the drawable the effect view uses.
     */
    private int effectIndex;
    /**
     * Last non-null item from onMusicChanged; it stays null until one arrives, which the favourite
     * click checks for.
     */
    private MediaItem currentItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_album;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        this.effectIndex = AppSettings.getInstance().isAlbumEffectEnabled() ? AppSettings.getInstance().getAlbumEffect() : -1;
        this.lyricView = view.findViewById(R.id.music_play_lrc);
        this.effectView = view.findViewById(R.id.effectView);
        this.rotationalView = view.findViewById(R.id.musicplay_info_album);
        this.favouriteButton = (ImageView) view.findViewById(R.id.music_play_favourite);
        this.effectButton = (ImageView) view.findViewById(R.id.music_play_effect);
        this.favouriteButton.setOnClickListener(this);
        this.effectButton.setOnClickListener(this);
        this.rotationalView.setEffectMode(this.effectIndex != -1);
        this.effectView.setEffectDrawable(this.effectIndex);

        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicStateChanged(MusicStateEvent.create(AudioController.getInstance().isPlaying(), 0));
        onMusicProgressChanged(MusicProgressEvent.create(AudioController.getInstance().getPlayPosition()));
        onCustomEvent(new EffectChangedEvent(AudioBoostController.getInstance().getCurrentEffect()));
        refreshLyricColor();
        // Posted so it runs on a later pass of the view's message queue. The album effect is shown
        // only when an effect is chosen and the activity reports the album page as visible.
        this.rotationalView.post(new Runnable() {
            @Override
            public void run() {
                if (effectIndex != -1 && ((MusicPlayActivity) activity).isAlbumPageVisible()) {
                    PlaybackController.setAlbumEffectVisible(true);
                }
            }
        });
    }

    @Override
    public void onVisualizerData(float[] values, float[] values2) {
        // Only the first array is drawn; the second is ignored on this page.
        this.effectView.setData(values);
    }

    @Override
    public void onClick(View v) {
        BActivity activity = this.activity;
        switch (v.getId()) {
            case R.id.music_play_effect:
                AndroidUtil.start(activity, ActivityEffectGroup.class);
                break;
            case R.id.music_play_favourite:
                // A null or invalid item shows the no-audio tip and a blocked item shows the
                // favourite error. Only an item that passes both checks is toggled.
                if (currentItem == null || !currentItem.isValid()) {
                    ToastUtil.show(activity, R.string.no_audio_file_tips_main);
                } else if (currentItem.isFavoriteBlocked()) {
                    ToastUtil.show(activity, R.string.add_favourite_error);
                } else {
                    AudioController.getInstance().toggleFavorite(currentItem);
                }
                break;
        }
    }

    @Override
    public void onEffectToggled(boolean enable) {

    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof EffectChangedEvent) {
            // Tints the effect button with the theme accent when the event's effect index is not
            // -1, and white otherwise, so the button shows whether an audio effect is active.
            ImageViewCompat.setImageTintList(this.effectButton, ColorStateList.valueOf(((EffectChangedEvent) event).getEffect().getIndex() != -1 ? ThemeManager.getInstance().getCurrentTheme().getAccentColor() : Color.WHITE));
        } else if (event instanceof SettingChangedEvent) {
            refreshLyricColor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the album effect setting before listening again, so a change made while paused
        // appears on resume.
        refreshEffect();
        PlaybackController.addListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        PlaybackController.removeListener(this);
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        // A null item is ignored, which keeps the previous item and its views.
        if (event.getItem() != null) {
            currentItem = event.getItem();
            // The artwork target gets the rotating view, the effect view and this fragment.
            ArtworkUtil.loadArtwork(this.activity, this.currentItem, new RotationalViewTarget(this.rotationalView, this.effectView, this));
            this.rotationalView.setItem(currentItem);
            this.favouriteButton.setSelected(currentItem.isValid() && currentItem.isFavorite());
            LrcFileUtil.loadLyric(lyricView, currentItem);
            // Lyrics move to the current play position at once instead of waiting for the next
            // progress event.
            lyricView.setCurrentTime(AudioController.getInstance().getPlayPosition());
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        this.lyricView.setCurrentTime(event.getPosition());
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        this.rotationalView.setRotateEnabled(event.isPlaying());
    }

    public void refreshEffect() {
        int effectIndex = AppSettings.getInstance().isAlbumEffectEnabled() ? AppSettings.getInstance().getAlbumEffect() : -1;
        // Views are touched only when the index changes. For example, turning the setting off
        // while effect 3 is shown sets effectIndex to -1, turns effect mode off and passes -1 to
        // the effect view.
        if (effectIndex != this.effectIndex) {
            this.effectIndex = effectIndex;
            this.rotationalView.setEffectMode(this.effectIndex != -1);
            this.effectView.setEffectDrawable(this.effectIndex);
        }
    }

    public int getEffectIndex() {
        return this.effectIndex;
    }

    public void refreshLyricColor() {
        // lyricView is null until initViews runs, so an earlier call does nothing.
        if (this.lyricView != null) {
            this.lyricView.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
        }
    }
}
