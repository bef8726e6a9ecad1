/*
 * Starts video playback from a list, an index or a single item through the PlayerController and
 * PlayerManager singletons. Each path sets the playlist, may launch VideoPlayActivity, and saves
 * the played list with MediaLibrary on BackgroundExecutor. The list paths branch on the
 * PlayerManager listener state. In state 2 they only retarget the running playlist and launch
 * nothing. In any other state, clearing the item, setting the playlist and launching wait for an
 * interstitial callback. Background tasks run alongside the caller's thread, so their order
 * relative to the launched activity is not fixed.
 */
package app.player.common;

import android.content.Context;
import android.text.TextUtils;

import app.drawable.AdManager;
import app.player.MediaItemComparator;
import app.player.PlayerController;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.MainActivity;
import com.prisario.music.activity.video.VideoPlayActivity;

import executor.BackgroundExecutor;
import data.MediaLibrary;
import player2.PlayerManager;
import player2.SurfaceTarget;

import java.util.List;

public abstract class VideoPlayHelper {

    public static void playVideoListAt(Context context, List<MediaItem> list, MediaItem item) {

        // The playlist is set on the caller's thread before the activity launches. Only clearing
        // the player's item, tagging and saving run in the background.
        PlayerController.getInstance().setPlaylistFrom(list, item, true);
        VideoPlayActivity.launch(context, true, false);
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                PlayerController.getInstance().clearPlayerItem();
                // The tag is built from a null first argument and the chosen item.
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(null, item));
                MediaLibrary.savePlayedList(list);
            }
        });
    }

    /**
     * A hidden surface target is installed on the caller's thread. The playlist is replaced in the
     * background only when the item is not current or not playing, so queuing the video that is
     * already playing does not restart it.
     */
    public static void queueVideoList(Context context, List<MediaItem> list, MediaItem item) {
        PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.createHidden(), true);

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!PlayerController.getInstance().isCurrent(item) || !PlayerController.getInstance().isPlaying2()) {
                    PlayerController.getInstance().setPlaylistFrom(list, item, true);
                    MediaLibrary.savePlayedList(list);
                }
            }
        });
    }

    public static void playVideoIndex(final Context context, final List<MediaItem> list, final int index) {
        if (PlayerManager.getInstance().getListener().getState() != 2) {
            // Any state other than 2 goes through the interstitial, and context must then be a
            // BaseActivity or the cast fails. Clearing the player's item, playlist and launch
            // happen only in the callback.
            AdManager.showFeatureInterstitialWithCallback((BaseActivity) context, true, new Runnable() {
                @Override
                public void run() {
                    PlayerController.getInstance().clearPlayerItem();
                    PlayerController.getInstance().setPlaylistPlay(list, index, true);
                    VideoPlayActivity.launch(context, true, false);

                    // A launch from MainActivity also sets the interstitial-blocked flag after the
                    // player starts.
                    if (context instanceof MainActivity) {
                        AdManager.setInterstitialBlocked(true);
                    }
                }
            });
        } else {
            MediaItem current = PlayerController.getInstance().getCurrentItem();
            // The index must lie within the list, or list.get throws before anything changes.
            MediaItem targetItem = list.get(index);

            // Nothing changes when no item is current either. Only a current item with a different
            // path, compared with TextUtils.equals so two null paths count as equal, retargets the
            // playlist.
            if (current != null && !TextUtils.equals(current.getPath(), targetItem.getPath())) {
                PlayerController.getInstance().setPlaylistFrom(list, targetItem, true);
            }
            // If same video, do nothing - let it play
        }

        // The save is queued at once on both branches, so the list is recorded even while the
        // interstitial callback is still pending or if it never runs.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.savePlayedList(list);
            }
        });
    }



    public static void playVideoItem(final Context context, final List<MediaItem> list, final MediaItem item) {
        // Unlike playVideoIndex, state 2 counts only when overlay permission is granted. Without
        // it the state is treated as 0 and the interstitial path is used.
        int displayState = PlayerManager.getInstance().getListener().getState();
        if (displayState == 2) {
            if (!OverlayPermissionHelper.checkOverlayPermission(context)) {
                displayState = 0;
            }
        }

        if (displayState != 2) {
            AdManager.showFeatureInterstitialWithCallback((BaseActivity) context, true, new Runnable() {
                @Override
                public void run() {
                    PlayerController.getInstance().clearPlayerItem();
                    PlayerController.getInstance().setPlaylistFrom(list, item, true);
                    VideoPlayActivity.launch(context, true, false);

                    if (context instanceof MainActivity) {
                        AdManager.setInterstitialBlocked(true);
                    }
                }
            });
        } else {
            MediaItem current = PlayerController.getInstance().getCurrentItem();

            // As in playVideoIndex, a null current item or a matching path leaves playback
            // untouched.
            if (current != null && !TextUtils.equals(current.getPath(), item.getPath())) {
                PlayerController.getInstance().setPlaylistFrom(list, item, true);
            }
            // If same video, do nothing - let it play
        }

        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MediaLibrary.savePlayedList(list);
            }
        });
    }

    /**
     * Launches the activity first, then sets a surface target built from a null surface and a
     * one-item playlist, all on the caller's thread. The one-item list is built again separately
     * for saving.
     */
    public static void playSingleVideo(Context context, MediaItem item) {
        VideoPlayActivity.launch(context, true, false);
        PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.fromSurface(null), true);
        PlayerController.getInstance().setPlaylistFrom(MediaItemComparator.toMediaList(item), item, true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                PlayerController.getInstance().clearPlayerItem();
                PlayerController.getInstance().setCurrentTag(MediaItemUtils.buildTag(null, item));
                MediaLibrary.savePlayedList(MediaItemComparator.toMediaList(item));
            }
        });
    }
}
