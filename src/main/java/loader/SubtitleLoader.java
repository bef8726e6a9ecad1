package loader;

import android.text.TextUtils;

import app.bus.EventBus;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import executor.BackgroundExecutor;

import subtitle.SubtitleLoadEvent;

import util.MainHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the subtitle file of a video and its text encoding, in the background, and announces it
 * with a SubtitleLoadEvent (a null file when there is none). The file bound to the video wins;
 * otherwise a file with the video's name and a subtitle extension beside it is used.
 */
public final class SubtitleLoader {
    private static final String[] EXTENSIONS = {"srt", "ass", "ssa", "vtt", "smi", "sub"};
    private static final Map<SubtitleView, MediaItem> PENDING = new WeakHashMap<>();

    private SubtitleLoader() {
    }

    /**
     * Loads the subtitle of the item for the view: the view is cleared at once, and the event is
     * posted unless the view was given another item meanwhile.
     */
    public static void load(final MediaItem item, final SubtitleView view) {
        if (view != null) {
            synchronized (PENDING) {
                PENDING.put(view, item);
            }
            view.setSubtitle(item, null, null);
        }
        if (item == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final File file = findSubtitle(item);
                final String charset = file == null ? null : detectCharset(file);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            synchronized (PENDING) {
                                if (PENDING.get(view) != item) {
                                    return;
                                }
                                PENDING.remove(view);
                            }
                        }
                        EventBus.getInstance().post(SubtitleLoadEvent.create(item, file, charset));
                    }
                });
            }
        });
    }

    /** The subtitle file of the video, or null (blocking: checks the storage). */
    public static File findSubtitle(MediaItem item) {
        if (item == null) {
            return null;
        }
        String bound = item.getSubtitlePath();
        if (!TextUtils.isEmpty(bound) && new File(bound).isFile()) {
            return new File(bound);
        }
        String path = item.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File video = new File(path);
        File folder = video.getParentFile();
        String[] names = folder == null ? null : folder.list();
        if (names == null) {
            return null;
        }
        String base = video.getName();
        int dot = base.lastIndexOf('.');
        if (dot > 0) {
            base = base.substring(0, dot);
        }
        String lowerBase = base.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            for (String name : names) {
                String lower = name.toLowerCase(Locale.ROOT);
                if (lower.equals(lowerBase + "." + extension)) {
                    return new File(folder, name);
                }
            }
        }
        return null;
    }

    /**
     * The encoding of a subtitle file: from its byte order mark, else UTF-8 when the start decodes
     * as UTF-8, else GBK (common for subtitles) or windows-1252.
     */
    public static String detectCharset(File file) {
        byte[] head = new byte[64 * 1024];
        int length = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read;
            while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
                length += read;
            }
        } catch (IOException e) {
            return "UTF-8";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // read already
                }
            }
        }
        if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        // A multi-byte sequence cut at the end of the sample is not an error.
        int end = length;
        while (end > 0 && end > length - 4 && (head[end - 1] & 0xC0) == 0x80) {
            end--;
        }
        if (end > 0 && (head[end - 1] & 0xC0) == 0xC0) {
            end--;
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(head, 0, end));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return Charset.isSupported("GBK") ? "GBK" : "windows-1252";
        }
    }
}
