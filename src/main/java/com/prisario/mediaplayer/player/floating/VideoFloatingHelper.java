package com.prisario.mediaplayer.player.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.mine.videoplayer.R;

import app.player.common.OverlayPermissionHelper;
import player2.PlaybackListener;
import player2.PlayerManager;
import player2.SurfaceTarget;
import util.AppContext;

/**
 * Shows the playing video in a small floating window over other apps (needs the overlay
 * permission). The window takes the player's display (display type 2), can be moved with one
 * finger and resized with two, and goes away when the display moves elsewhere.
 */
public class VideoFloatingHelper implements GestureHandler.Listener {

    /** Display type of the floating window's surface. */
    private static final int FLOATING_DISPLAY = 2;

    private VideoFloatingView floatingView;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    private float scale = 1f;

    public VideoFloatingHelper() {
    }

    /**
     * Shows the floating window (showByUser: the user asked for it, so a paused video starts
     * playing); an open window stays and only takes the flag.
     */
    public void setEnabled(boolean showByUser) {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return;
        }
        if (floatingView != null) {
            floatingView.setShowByUser(showByUser);
            setVisible(true);
            return;
        }
        if (!OverlayPermissionHelper.checkOverlayPermission(context)) {
            return;
        }
        // The window's surface becomes the player's display once its texture is ready.
        PlayerManager.getInstance().setPlaybackListener(SurfaceTarget.fromSurfaceMode2(null), false);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        floatingView = new VideoFloatingView(context, showByUser);
        floatingView.setGestureDetector(new GestureHandler(this));
        params = createLayoutParams(context);
        windowManager.addView(floatingView, params);
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels) * 2 / 3;
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, width * 9 / 16, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = (metrics.widthPixels - width) / 2;
        lp.y = metrics.heightPixels / 4;
        return lp;
    }

    /** Shows or hides an open window without closing it. */
    public void setVisible(boolean visible) {
        if (floatingView != null) {
            floatingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Closes the window when the player's display is no longer the window's. */
    public void refresh() {
        PlaybackListener display = PlayerManager.getInstance().getListener();
        if (floatingView != null && (display == null || display.getState() != FLOATING_DISPLAY)) {
            close();
        }
    }

    /**
     * The window's picture is ready (the video was prepared with a size): its loading indicator
     * goes away. The window stays.
     */
    public void dismiss() {
        if (floatingView != null) {
            floatingView.findViewById(R.id.loading_progress_bar).setVisibility(View.GONE);
        }
    }

    /** Closes the window. */
    private void close() {
        if (floatingView != null) {
            VideoFloatingView view = floatingView;
            floatingView = null;
            scale = 1f;
            if (view.isAttachedToWindow()) {
                windowManager.removeView(view);
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onDrag() {
    }

    @Override
    public void onPress() {
    }

    @Override
    public void onClick(View view) {
        if (floatingView != null) {
            floatingView.toggleController();
        }
    }

    @Override
    public void onMove(View view, int x, int y) {
        if (floatingView != null && floatingView.isAttachedToWindow()) {
            params.x += x;
            params.y += y;
            windowManager.updateViewLayout(floatingView, params);
        }
    }

    @Override
    public void onScale(int delta) {
        if (floatingView == null || !floatingView.isAttachedToWindow()) {
            return;
        }
        DisplayMetrics metrics = floatingView.getResources().getDisplayMetrics();
        int base = Math.min(metrics.widthPixels, metrics.heightPixels) * 2 / 3;
        // Between half and one and a half times the starting size.
        scale = Math.max(0.5f, Math.min(1.5f, scale + delta / (float) base));
        params.width = Math.round(base * scale);
        params.height = params.width * 9 / 16;
        floatingView.scaleButtons(scale);
        windowManager.updateViewLayout(floatingView, params);
    }
}
