/*
 * Shows the outcome of a video-to-audio conversion and registers the converted file with the app.
 * bindView shows the duration and file size, loads a thumbnail of the source video, and builds a
 * MediaItem for the output file on a background executor. If the duration and size filters in
 * AppSettings allow it, updateId inserts the item into MediaLibrary and updateMediaid runs the
 * media scanner. Each of those two steps copies its new id onto the player's loaded copy through
 * PlayerManager.loadItem. The mediaItem field is filled by that background task, and play and
 * shareMore read it.
 */
package com.prisario.ffmpegtrimlib.convertmp3;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import data.MediaLibrary;

import app.player.common.MediaItemUtils;
import app.player.common.AppSettings;

import com.bumptech.glide.Glide;
import com.prisario.ffmpegtrimlib.util.TimeUtils;
import com.prisario.ffmpegtrimlib.util.Utils;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.video.MainActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.theme.Theme;

import app.drawable.ShareUtils;

import util.ListUtil;
import util.PathUtil;

import java.io.File;

import player2.PlayerManager;

import app.player.ItemUpdater;
import app.player.AudioController;
import executor.BackgroundExecutor;

public class ActivityConvertSuccess extends ExportSuccessActivity {

    /**
     * Written on the background executor and read on the UI thread in play(), so volatile makes
     * the finished item visible across threads.
     */
    private volatile MediaItem mediaItem;
    private String mSourcePath;
    /**
     * Starts true and is only cleared by the duration or size filter checks in bindView; while
     * true, the item is inserted and scanned.
     */
    private boolean canAddToDataBase = true;

    @Override
    public boolean isNavigationBarWhite(Theme theme) {
        return false;
    }

    @Override
    protected boolean isUseBlackStatusTextBar(Theme theme) {
        return false;
    }

    /**
     * As ActivityConvertToMp3 calls it, sourcePath is the original video, used for the thumbnail,
     * and sourcePathVideo is the converted file, stored under "FilePath".
     */
    public static void open(Context context, String sourcePath, String sourcePathVideo, long totalDuration) {
        Intent intent = new Intent(context, ActivityConvertSuccess.class);
        intent.putExtra("FilePath", sourcePathVideo);
        intent.putExtra("FileDuration", totalDuration);
        intent.putExtra("sourcePath", sourcePath);
        context.startActivity(intent);
    }

    /**
     * The id is only read back by path and applied when MediaLibrary.insertItems reports success.
     * The callback then writes the same id onto the player's copy, newItem, which is a separate
     * object from the one passed in.
     */
    private void updateId(MediaItem mediaItem) {
        if (MediaLibrary.insertItems(ListUtil.asList(mediaItem))) {
            mediaItem.setId(MediaLibrary.queryIdByPath(mediaItem.getPath()));
            PlayerManager.getInstance().loadItem(mediaItem, new ItemUpdater.UpdateCallback<MediaItem>() {
                @Override
                public void update(MediaItem newItem, MediaItem oldItem) {
                    newItem.setId(mediaItem.getId());
                }

            });
        }
    }

    /**
     * Runs the media scanner on the new file. If the scan yields no uri, nothing changes.
     * Otherwise ContentUris.parseId takes the trailing numeric id of the uri, which is narrowed to
     * int and stored as the local id on both this item and the player's copy.
     */
    private void updateMediaid(final MediaItem mediaItem) {
        MediaItemUtils.scanFile(this, mediaItem,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri != null) {
                            long audioId = ContentUris.parseId(uri);
                            mediaItem.setLocalId((int) audioId);
                            PlayerManager.getInstance().loadItem(mediaItem, new ItemUpdater.UpdateCallback<MediaItem>() {
                                @Override
                                public void update(MediaItem newItem, MediaItem oldItem) {
                                    newItem.setLocalId(mediaItem.getLocalId());
                                }

                            });
                        }
                    }

                    @Override
                    public void onMediaScannerConnected() {
                    }
                });
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        mSourcePath = getIntent().getStringExtra("sourcePath");
        final long duration = getIntent().getLongExtra("FileDuration", 0);
        // ARGB colour: white with alpha 0x26, about 15% opacity.
        findViewById(R.id.rl_video).setBackgroundColor(0x26FFFFFF);
        // Builds text such as the formatted duration followed by the file size in parentheses.
        String videoSize = TimeUtils.formatDuration(duration) + "(" + Utils.getAutoFileOrFilesSize(mFilePath) + ")";
        ((TextView) findViewById(R.id.video_size)).setText(videoSize);

        // Glide.with throws for an activity that is already destroyed, so loading is skipped then,
        // and also when no source path was passed.
        if (mSourcePath != null && !isDestroyed()) {
            Glide.with(this)
                    .load(mSourcePath)
                    .override(200, 200)
                    .into(mVideoPreview);
        }

        // Reads the same extra as duration, into a second final local used inside the background
        // task.
        final long duration1 = getIntent().getLongExtra("FileDuration", 0);

        if (mFilePath != null) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    // This runs on a background thread. Until the finished item is published
                    // below, mediaItem is null and play() does nothing.
                    final MediaItem mediaItem = new MediaItem();

                    File my_recording = new File(mFilePath);
                    mediaItem.setPath(mFilePath);
                    mediaItem.setDuration((int) duration1);
                    mediaItem.setMediaType(0);
                    mediaItem.setTitle(PathUtil.getFileName(mFilePath, false));
                    mediaItem.setSize(my_recording.length());
                    mediaItem.setDateModified(my_recording.lastModified());
                    mediaItem.setArtist(getResources().getString(R.string.text_unknown));
                    mediaItem.setGenre(getResources().getString(R.string.text_unknown));

                    // The album is named after the folder that holds the file, and its hash serves
                    // as album id, so files in the same folder share one album id.
                    String albumName = my_recording.getParentFile().getName();

                    mediaItem.setAlbum(albumName);
                    mediaItem.setAlbumId(albumName.hashCode());
                    // Published before the filter checks, so play() works even when the file is
                    // kept out of the library.
                    ActivityConvertSuccess.this.mediaItem = mediaItem;

                    boolean duration_restrict = AppSettings.getInstance().isDurationFilterEnabled();
                    boolean size_restrict = AppSettings.getInstance().isSizeFilterEnabled();

                    // Files below the configured minimum duration or size are not added to the library
                    if ((duration_restrict) && (duration1 < AppSettings.getInstance().getMinDuration())) {
                        canAddToDataBase = false;
                    }

                    if ((size_restrict) && (mediaItem.getSize() < AppSettings.getInstance().getMinSize())) {
                        canAddToDataBase = false;
                    }

                    // Both ids are only assigned when neither enabled filter rejected the file.
                    if (canAddToDataBase) {
                        updateId(mediaItem);
                        updateMediaid(mediaItem);
                    }
                }
            });
        }
    }

    @Override
    protected String getFileMimeType() {
        return "audio/*";
    }

    /**
     * Opens MainActivity and closes this screen.
     */
    @Override
    public void goHome() {
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        canAddToDataBase = true;
        super.onDestroy();
    }

    @Override
    public void play() {
        if (mediaItem != null) {
            // Plays a one-item list starting at index 0, then switches to the music player screen
            // and closes this one.
            AudioController.getInstance().playListWithMode(ListUtil.asList(mediaItem), 0, 1);
            AndroidUtil.start(this, MusicPlayActivity.class);
            AndroidUtil.end(this);
        }
    }

    @Override
    protected void shareMore() {
        ShareUtils.share(this, mediaItem);
    }
}
