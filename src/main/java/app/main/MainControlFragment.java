/*
 * Shows a bottom bar for the current audio item and routes its taps to AudioController or to other
 * screens. initViews binds the views, then calls the three bus handlers directly with events built
 * from the controller's current item, play state and position. The handlers return early while
 * their views are unbound, and they ignore video items and video play states.
 */
package app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.ActivityQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;
import app.drawable.MediaSetUtil;
import app.player.AudioController;
import event.MusicProgressEvent;
import image.ImageLoader;
import image.ImageRequest;
import music.MusicChangedEvent;
import playback.MusicStateEvent;
import app.drawable.ClickThrottle;

/**
 * Bottom mini player for music: cover, title and artist of the current song, a progress line,
 * play/pause, next and a queue button. Tapping the song opens the full player. Its views follow
 * the player's bus events and are filled from the controller when created.
 */
public class MainControlFragment extends BaseFragment implements View.OnClickListener {
    private ImageView coverView;
    private TextView titleView;
    private TextView artistView;
    private ProgressBar progressBar;
    private ImageView playPauseView;

    public static MainControlFragment newInstance() {
        return new MainControlFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        coverView = view.findViewById(R.id.main_control_cover);
        titleView = view.findViewById(R.id.main_control_title);
        artistView = view.findViewById(R.id.main_control_artist);
        progressBar = view.findViewById(R.id.main_control_progress);
        playPauseView = view.findViewById(R.id.main_control_play_pause);
        view.findViewById(R.id.main_control_info).setOnClickListener(this);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.findViewById(R.id.main_control_queue).setOnClickListener(this);

        AudioController controller = AudioController.getInstance();
        // The handlers are fed the controller's present state, so the bar is correct before the
        // first bus event arrives.
        onMusicChanged(MusicChangedEvent.create(controller.getCurrentItem()));
        onMusicStateChanged(MusicStateEvent.create(controller.isPlaying(), 0));
        onMusicProgressChanged(MusicProgressEvent.create(controller.getPlayPosition()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_control_info) {
            // Only the two taps that open screens go through ClickThrottle.canClick; play/pause
            // and next act on every tap.
            if (ClickThrottle.canClick()) {
                AndroidUtil.start(activity, MusicPlayActivity.class);
            }
        } else if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().togglePlayPause();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_queue) {
            if (ClickThrottle.canClick()) {
                ActivityQueue.open(activity);
            }
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        MediaItem item = event.getItem();
        // Video items are shown by the video bar; a null item keeps the last song on screen.
        if (item == null || titleView == null || item.isVideo()) {
            return;
        }
        titleView.setText(item.getTitle());
        artistView.setText(item.getArtist());
        // A negative duration would make a negative max, so it is clamped to 0. Progress later set
        // in onMusicProgressChanged is measured against this max, so both must use the same unit.
        progressBar.setMax(Math.max(item.getDuration(), 0));
        ImageLoader.load(coverView, new ImageRequest(item).setPlaceholder(MediaSetUtil.getDefaultCover(0)));
    }

    @Subscribe
    public void onMusicStateChanged(MusicStateEvent event) {
        // Play-state events of the video player are left to the video bar.
        if (playPauseView != null && !event.isVideo()) {
            // The button's selected state is true while playing.
            playPauseView.setSelected(event.isPlaying());
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        // Progress is checked against the controller's current item, not against the event.
        if (progressBar != null && !AudioController.getInstance().getCurrentItem().isVideo()) {
            progressBar.setProgress(event.getPosition());
        }
    }
}
