/*
 * Shows the current media item's lyrics in time with playback and opens dialogs for lyric styling
 * or lyric search. initViews binds the views and then seeds the screen by calling the two
 * @Subscribe handlers directly with the AudioController's current item and position. After that,
 * bus events keep mediaItem and the lyric view's time in step. Text size and colour come from
 * AppSettings and are reapplied whenever a SettingChangedEvent reaches onCustomEvent.
 */
package app.player.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.player.common.AppSettings;
import app.player.AudioController;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.model.lrc.view.LyricView;
import com.mine.videoplayer.R;

import music.MusicChangedEvent;
import event.MusicProgressEvent;
import setting.SettingChangedEvent;
import app.bus.Subscribe;
import util.ToastUtil;
import app.lyric.store.LrcFileUtil;

public class PlayLyricFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in initViews; the event handlers dereference it without a null check, so they must not
     * run before binding.
     */
    private LyricView lyricView;
    /**
     * Item from the latest MusicChangedEvent; the search button reads it to decide whether
     * searching is allowed.
     */
    private MediaItem mediaItem;
    private ImageView searchButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_lyric;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        lyricView = (LyricView) rootView.findViewById(R.id.music_play_lrc);
        searchButton = (ImageView) rootView.findViewById(R.id.music_play_search);

        rootView.findViewById(R.id.music_lyric_setting).setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Calls the handlers directly so the view shows the current track and position before any
        // bus event arrives; lyricView must already be assigned.
        onMusicChanged(MusicChangedEvent.create(AudioController.getInstance().getCurrentItem()));
        onMusicProgressChanged(MusicProgressEvent.create(AudioController.getInstance().getPlayPosition()));

        refreshLyricStyle();
    }

    /**
     * The null check lets a settings event call this before the views are bound.
     */
    public void refreshLyricStyle() {
        if (lyricView != null) {
            lyricView.setTextSize(AppSettings.getInstance().getLyricSize());
            lyricView.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
        }
    }

    @Override
    public void onClick(View v) {
        BDialogFragment fragment;
        switch (v.getId()) {
            case R.id.music_lyric_setting:
                fragment = LyricSettingDialog.newInstance();
                // The settings dialog goes on the host's fragment manager, while the search dialog
                // below uses this fragment's child manager.
                fragment.show(getHostFragmentManager(), null);
                break;
            case R.id.music_play_search:
                // Searching needs a loaded item that reports lyric support; otherwise, including
                // when no item is set yet, a toast is shown instead.
                if (mediaItem != null && mediaItem.isLyricSupported()) {
                    fragment = LrcSearchDialog.newInstance(mediaItem);
                    fragment.show(getChildFragmentManager(), null);
                } else {
                    ToastUtil.show(activity, R.string.unsupport_media_file);
                }
                break;
        }
    }

    @Override
    public void onCustomEvent(Object tag) {
        super.onCustomEvent(tag);
        if (tag instanceof SettingChangedEvent) {
            refreshLyricStyle();
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        mediaItem = event.getItem();
        LrcFileUtil.loadLyric(lyricView, mediaItem);
        // Syncs to the controller's position right after loading, so the new lyrics don't wait for
        // the next progress event.
        lyricView.setCurrentTime(AudioController.getInstance().getPlayPosition());
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        lyricView.setCurrentTime(event.getPosition());
    }

}
