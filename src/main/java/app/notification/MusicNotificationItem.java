/*
 * Supplies the notification's content and buttons for one MediaItem. Title, artist or duration
 * text, album, favourite state and placeholder art come from the item, while each button is a
 * PendingIntent. The transport, favourite, random, stop and lock buttons send an action string to
 * MusicPlayService; tapping the body opens MusicPlayActivity or VideoPlayActivity. The playing
 * flag, controls flag and AlbumArt callback are fixed at construction, so a new play state needs a
 * new instance. Every getter that reads the item dereferences mediaItem, so it must be non-null.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.player.PlayerController;
import app.player.common.AppSettings;
import app.player.common.IntentUtils;
import app.player.common.TimeFormatter;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import g8.AlbumArt;

import app.notify.NotificationItem;

public class MusicNotificationItem implements NotificationItem {
    private AlbumArt playerCallback;
    private boolean playing;
    private boolean showControls;
    private MediaItem mediaItem;

    public MusicNotificationItem(MediaItem mediaItem, boolean playing, AlbumArt callback) {
        // Controls default to on only when both the notification setting and the show-controls
        // setting in AppSettings are enabled; if either is off the result is false. The settings
        // are read once here, so later changes affect only instances built afterwards.
        this(mediaItem, playing, AppSettings.getInstance().isNotificationEnabled() && AppSettings.getInstance().isShowControlsEnabled(), callback);
    }

    public MusicNotificationItem(MediaItem mediaItem, boolean playing, boolean showControls, AlbumArt callback) {
        this.mediaItem = mediaItem;
        this.playing = playing;
        this.showControls = showControls;
        this.playerCallback = callback;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    public int getSmallIcon() {
        return 2131231186;
    }

    @Override
    public PendingIntent getVideoPlayIntent(Context context) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // Auto-play is sampled from PlayerController when the intent is built, not when the
        // notification is tapped.
        intent.putExtra("KEY_AUTO_PLAY", PlayerController.getInstance().isPlaying2());
        intent.addFlags(268435456);

        // The request code is the current time cast to int, keeping only its low 32 bits. Intents
        // built in the same millisecond share a code, and FLAG_UPDATE_CURRENT then replaces the
        // earlier extras.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public AlbumArt getPlayerCallback(int notifyIconSize) {
        return playerCallback;
    }

    @Override
    public boolean isFavourite() {
        return mediaItem.isFavorite();
    }

    @Override
    public boolean isShowControls() {
        return showControls;
    }

    @Override
    public PendingIntent getRennoVioLockIntent(Context context) {
        Intent nextIntent = new Intent(context, MusicPlayService.class);
        nextIntent.setAction("ACTION_DESK_LRC_LOCK");
        // setPackage restricts resolution of this service intent to the app's own package, as in
        // each of the other service buttons.
        nextIntent.setPackage(context.getPackageName());
        nextIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public String getTitle() {
        return mediaItem.getTitle();
    }

    @Override
    public int getAlbumArtResId(int notifyIconSize, boolean isDarkTheme) {
        // Only audio items get the album placeholder, taking the night variant when isDarkTheme is
        // true. Every other item gets the generic notify icon whatever the theme, and
        // notifyIconSize plays no part.
        if (mediaItem.isAudio()) {
            return isDarkTheme ? R.drawable.notify_default_album_night : R.drawable.notify_default_album;
        }
        return R.drawable.ic_notify_default;
    }

    @Override
    public String getArtistText() {
        // For non-audio items, the artist line shows the formatted duration instead.
        if (mediaItem.isAudio()) {
            return mediaItem.getArtist();
        }
        return TimeFormatter.formatDuration(mediaItem.getDuration());
    }

    @Override
    public PendingIntent getFavouriteIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        // Toggling favourite goes through the service, not the item; isFavourite only reports the
        // item's flag at the moment it is asked.
        intent.setAction("opraton_action_change_favourite");
        intent.setPackage(context.getPackageName());
        intent.setFlags(32);
        return IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent nextIntent = new Intent(context, MusicPlayService.class);
        // A single action string covers both play and pause, independent of the playing flag held
        // here.
        nextIntent.setAction("music_action_play_pause");
        nextIntent.setPackage(context.getPackageName());
        nextIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), nextIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean isPlaying() {
        // A snapshot from construction; it does not follow PlayerController afterwards.
        return playing;
    }

    @Override
    public PendingIntent getRandomIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_random");
        intent.setPackage(context.getPackageName());
        intent.setFlags(32);
        return IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_next");
        intent.setPackage(context.getPackageName());
        intent.setFlags(32);
        return IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_previous");
        intent.setPackage(context.getPackageName());
        intent.setFlags(32);
        return IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public String getAlbumName() {
        return mediaItem.getAlbum();
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction("music_action_stop");
        intent.setPackage(context.getPackageName());
        intent.setFlags(32);
        return IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getMainActivityIntent(Context context) {
        // The body tap opens MusicPlayActivity with no extras, unlike getVideoPlayIntent, which
        // passes the auto-play flag.
        Intent intent = new Intent(context, MusicPlayActivity.class);
        intent.addFlags(268435456);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
