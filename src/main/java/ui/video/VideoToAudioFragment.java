/*
 * Shows a small playback bar for a video that keeps playing without its picture: title, parent
 * folder name, a frame image and progress. Its buttons hand play/pause, next, queue, close and
 * return-to-video to PlayerController, PlayerManager and VideoQueueDialog. Bus events keep the
 * views current, and onViewCreated fills them at once by passing events built from the
 * controller's present state to the same handlers. hasCompleted links the completion handler to
 * the return-to-video click.
 */
package ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.common.MediaItemUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import app.drawable.ClickThrottle;
import app.drawable.MediaSetUtil;
import app.player.PlayerController;
import app.video.dialog.VideoQueueDialog;

import util.ColorUtil;
import util.ToastUtil;
import util.ViewUtils;

import app.theme.Theme;
import app.bus.Subscribe;
import music.MusicChangedEvent;
import event.PlayCompleteEvent;
import event.MusicProgressEvent;
import playback.MusicStateEvent;
import image.ImageLoader;
import image.ImageRequest;
import player2.PlayerManager;
import player2.SurfaceTarget;

import java.io.File;

public class VideoToAudioFragment extends BaseFragment implements View.OnClickListener {
    private TextView folderNameView;
    private ImageView playPauseView;
    private ProgressBar progressBar;
    private ImageView frameView;
    private TextView titleView;
    private ImageView nextView;
    private ImageView closeView;
    private ImageView listView;
    /**
     * Set to true by a completion event with error 5, reset on every item change, and passed to
     * VideoPlayActivity when the info area is tapped.
     */
    private boolean hasCompleted;

    /**
     * For example, "/sdcard/Movies/a.mp4" gives "Movies". A path with no parent, or source type 2,
     * gives the unknown text.
     */
    private String getFolderName(MediaItem mediaItem) {
        // Items of source type 2 have no parent folder to show
        if (mediaItem.getSourceType() != 2) {
            File parent = new File(mediaItem.getPath()).getParentFile();
            if (parent != null) {
                return parent.getName();
            }
        }
        return ((BaseActivity) activity).getString(R.string.text_unknown);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_to_audio_control;
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        folderNameView = view.findViewById(R.id.video_to_audio_folder_name);
        playPauseView = view.findViewById(R.id.video_to_audio_play_pause);
        progressBar = view.findViewById(R.id.video_to_audio_progress);
        frameView = view.findViewById(R.id.video_to_audio_frame);
        titleView = view.findViewById(R.id.video_to_audio_title);
        nextView = view.findViewById(R.id.video_to_audio_next);
        closeView = view.findViewById(R.id.close);
        listView = view.findViewById(R.id.main_list);

        view.findViewById(R.id.video_to_audio_info_layout).setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        listView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public boolean interpretTag(Theme theme, Object obj, View view) {
        // Tagged control icons get the theme icon colour at 80% alpha, and clickable ones also get
        // a pressed-state background. The base result is returned in every case, so other tag
        // handling still runs.
        if ("control_icon".equals(obj) && (view instanceof ImageView)) {
            ImageView imageView = (ImageView) view;
            imageView.setColorFilter(ColorUtil.withAlpha(theme.getIconColor(), 0.8f));
            if (view.hasOnClickListeners()) {
                ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            }
        }
        return super.interpretTag(theme, obj, view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Playback is paused and the listener is moved back to the default surface target before
        // stopping.
        if (id == R.id.close) {
            PlayerController.getInstance().pause2();
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
            PlayerController.getInstance().stopPlayback(true);
        } else if (id == R.id.main_list) {
            // Throttled so a quick double tap does not open the queue dialog twice.
            if (ClickThrottle.isNotTooSoon()) {
                VideoQueueDialog.newInstance().show(getHostFragmentManager(), null);
            }
        } else if (id == R.id.video_to_audio_info_layout) {
            // Output is moved to a null surface target before the player screen opens, with the
            // current playing state and hasCompleted passed along.
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.fromSurface(null), true);
            VideoPlayActivity.launchWithPermission(activity, PlayerController.getInstance().isPlaying2(), true, hasCompleted);
        } else if (id == R.id.video_to_audio_play_pause) {
            PlayerController.getInstance().togglePlayPause();
        } else if (id == R.id.video_to_audio_next) {
            PlayerController.getInstance().playNext();
        }
    }

    @Subscribe
    public void onMediaPlayComplete(PlayCompleteEvent musicCompleteEvent) {
        // Any error other than 5 resets the listener and clears the progress bar without setting
        // hasCompleted.
        if (musicCompleteEvent.getInfo().getError() != 5) {
            PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createDefault(), false);
            progressBar.setProgress(0);
            return;
        }
        hasCompleted = true;
        // When the display state is 3, a toast names the current item and the player is forced on
        // to the next item.
        boolean isPlaybackIdle = PlayerController.getInstance().getDisplay().getState() == 3;
        if (isPlaybackIdle) {
            ToastUtil.show(activity, ((BaseActivity) activity).getString(R.string.invalid_music_not_exists, PlayerManager.getInstance().getCurrentItem().getTitle()));
            PlayerController.getInstance().playNextForced(true);
        }
    }

    @Subscribe
    public void onVideoChanged(MusicChangedEvent musicChangedEvent) {
        hasCompleted = false;
        MediaItem mediaItem = musicChangedEvent.getItem();
        titleView.setText(MediaItemUtils.getDisplayName(mediaItem));
        folderNameView.setText(getFolderName(mediaItem));
        // The progress bar max is set to the item's duration so later positions from progress
        // events use the same scale.
        progressBar.setMax(mediaItem.getDuration());
        ImageLoader.load(frameView, new ImageRequest(mediaItem).setPlaceholder(MediaSetUtil.getFolderIcon(false, true)));
    }

    @Subscribe
    public void onVideoProgressChanged(MusicProgressEvent musicProgressEvent) {
        // Positions are applied only while the listener state is 3.
        if (PlayerManager.getInstance().getListener().getState() == 3) {
            progressBar.setProgress(musicProgressEvent.getPosition());
        }
    }

    @Subscribe
    public void onVideoStateChanged(MusicStateEvent musicStateEvent) {
        // Non-video state events are ignored, so audio playback does not change the button.
        if (musicStateEvent.isVideo()) {
            playPauseView.setSelected(musicStateEvent.isPlaying());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // These synthetic events fill the views before any bus event arrives.
        onVideoChanged(MusicChangedEvent.create(PlayerController.getInstance().getCurrentItem()));
        onVideoProgressChanged(MusicProgressEvent.create(PlayerController.getInstance().getPosition()));
        onVideoStateChanged(MusicStateEvent.create(PlayerController.getInstance().isPlaying2(), 1));
    }
}
