package floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import app.bus.EventBus;
import app.bus.Subscribe;
import app.lyric.store.LrcFileUtil;
import app.player.AudioController;
import app.player.common.AppSettings;
import event.MusicProgressEvent;
import music.MusicChangedEvent;
import permission.PermissionUtil;
import util.AppContext;
import util.DensityUtil;

/**
 * The desktop lyric: a floating window over other apps that shows the lyric of the playing song,
 * following playback. Whether it is wanted is the "show_desk_lrc" setting; it is shown only while
 * the app may draw over other apps. Listeners hear of the setting and of the window.
 */
public final class FloatWindowManager {
    private static final String KEY_SHOWN = "show_desk_lrc";
    private static final FloatWindowManager instance = new FloatWindowManager();

    private final List<FloatWindowListener> listeners = new ArrayList<>();
    private LyricView lyricView;

    /**
     * Hears of the desktop lyric.
     */
    public interface FloatWindowListener {
        /** The window was put on the screen (true) or taken off it (false). */
        void onFloatWindowStateChanged(boolean shown);

        /** The desktop lyric was switched on or off. */
        void setDeskSelected(boolean selected);
    }

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public void addListener(FloatWindowListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FloatWindowListener listener) {
        listeners.remove(listener);
    }

    /**
     * Switches the desktop lyric on or off, stores the choice and puts the window on (when the
     * permission is there) or off the screen.
     */
    public void setShown(boolean shown) {
        AppSettings.getInstance().putBoolean2(KEY_SHOWN, shown);
        for (FloatWindowListener listener : new ArrayList<>(listeners)) {
            listener.setDeskSelected(shown);
        }
        Context context = AppContext.getInstance().getContext();
        if (shown && context != null && PermissionUtil.hasPermission(context)) {
            attach(context);
        } else {
            detach();
        }
    }

    @Subscribe
    public void onMusicChanged(MusicChangedEvent event) {
        if (lyricView != null) {
            LrcFileUtil.loadLyric(lyricView, event.getItem());
        }
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        if (lyricView != null) {
            lyricView.setCurrentTime(event.getPosition());
        }
    }

    private void attach(Context context) {
        if (lyricView != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        LyricView view = new LyricView(context);
        view.setTextSize(AppSettings.getInstance().getLyricSize());
        view.setCurrentTextColor(AppSettings.getInstance().getLyricColor());
        view.setNormalTextColor(Color.WHITE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 96),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        try {
            windowManager.addView(view, params);
        } catch (RuntimeException e) {
            return;
        }
        lyricView = view;
        EventBus.getInstance().register(this);
        LrcFileUtil.loadLyric(view, AudioController.getInstance().getCurrentItem());
        view.setCurrentTime(AudioController.getInstance().getPlayPosition());
        notifyWindow(true);
    }

    private void detach() {
        if (lyricView == null) {
            return;
        }
        View view = lyricView;
        lyricView = null;
        EventBus.getInstance().unregister(this);
        WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            try {
                windowManager.removeView(view);
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        notifyWindow(false);
    }

    private void notifyWindow(boolean shown) {
        for (FloatWindowListener listener : new ArrayList<>(listeners)) {
            listener.onFloatWindowStateChanged(shown);
        }
    }
}
