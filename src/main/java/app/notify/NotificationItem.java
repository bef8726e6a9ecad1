package app.notify;

import android.app.PendingIntent;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;

import g8.AlbumArt;

/**
 * What the media notification shows for the current item and the actions of its buttons.
 */
public interface NotificationItem {

    MediaItem getMediaItem();

    /** Status-bar icon resource. */
    int getSmallIcon();

    String getTitle();

    String getArtistText();

    String getAlbumName();

    /** Resource of the default artwork at the icon size, for dark or light notifications. */
    int getAlbumArtResId(int iconSize, boolean darkTheme);

    /** Artwork loaded at the icon size, or null before it is loaded. */
    AlbumArt getPlayerCallback(int iconSize);

    boolean isFavourite();

    boolean isPlaying();

    /** Whether the playback buttons are shown. */
    boolean isShowControls();

    PendingIntent getVideoPlayIntent(Context context);

    PendingIntent getRennoVioLockIntent(Context context);

    PendingIntent getFavouriteIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getRandomIntent(Context context);

    PendingIntent getNextIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    PendingIntent getStopIntent(Context context);

    PendingIntent getMainActivityIntent(Context context);
}
