package app.player.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import util.ToastUtil;

/**
 * The clipboard as a source of links: the network-stream screen listens for copied text (a link
 * copied in another app shows up in its input), and the history menu copies a link to it.
 */
public final class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();

    private final List<ChannelListener> listeners = new ArrayList<>();
    private ClipboardManager clipboard;
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    CharSequence text = readClip();
                    for (ChannelListener listener : new ArrayList<>(listeners)) {
                        listener.onTextChanged(text);
                    }
                }
            };

    /**
     * Hears of text copied to the clipboard.
     */
    public interface ChannelListener {
        void onTextChanged(CharSequence text);
    }

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /** Starts listening to the clipboard (once; call release() to stop). */
    public void init(Context context) {
        if (clipboard != null) {
            return;
        }
        clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.addPrimaryClipChangedListener(clipListener);
        }
    }

    public void addListener(ChannelListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Stops listening and forgets every listener. */
    public void release() {
        if (clipboard != null) {
            clipboard.removePrimaryClipChangedListener(clipListener);
            clipboard = null;
        }
        listeners.clear();
    }

    /** The text on the clipboard, or null. */
    public String getText(Context context) {
        ClipboardManager manager = clipboard != null ? clipboard
                : (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = readClip(manager);
        return text == null ? null : text.toString();
    }

    /** Puts the link on the clipboard and says so. */
    public void copyLink(Context context, String url) {
        ClipboardManager manager = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || url == null) {
            return;
        }
        manager.setPrimaryClip(ClipData.newPlainText("link", url));
        ToastUtil.show(context, R.string.video_download_copy_link);
    }

    private CharSequence readClip() {
        return readClip(clipboard);
    }

    private static CharSequence readClip(ClipboardManager manager) {
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).getText();
    }
}
