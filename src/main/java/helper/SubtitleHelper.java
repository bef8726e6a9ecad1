package helper;

import android.text.TextUtils;

import app.lyric.store.LrcFileUtil;

import com.prisario.mediaplayer.entity.MediaItem;

import executor.BackgroundExecutor;

import loader.SubtitleLoader;

import util.MainHandler;

import java.io.File;

/**
 * Gets a video's subtitle state ready for the subtitle settings: a video without a bound
 * subtitle gets the subtitle file found beside it bound, so the settings act on that file.
 */
public final class SubtitleHelper {

    private SubtitleHelper() {
    }

    public static void prepare(final MediaItem item) {
        if (item == null || !TextUtils.isEmpty(item.getSubtitlePath())) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final File found = SubtitleLoader.findSubtitle(item);
                if (found == null) {
                    return;
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(item.getSubtitlePath())) {
                            LrcFileUtil.setSubtitlePath(item, found.getAbsolutePath());
                        }
                    }
                });
            }
        });
    }
}
