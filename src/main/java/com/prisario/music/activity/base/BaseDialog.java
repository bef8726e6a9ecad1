package com.prisario.music.activity.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.base.activity.BDialogFragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

/**
 * Centred themed dialog. The content comes from onCreateView (by default
 * {@link #createContentView}); the window gets the width of {@link #getDialogWidth}, the height of
 * {@link #getDialogMaxHeight}, the background of {@link #getBackgroundDrawable} (shaped by
 * {@link #getCornerRadii}) and the soft input mode of {@link #getSoftInputMode}. The current theme
 * is applied to the content (this dialog's interpretTag first). {@link #loadData} runs
 * {@link #loadInBackground} on a worker and hands the result to {@link #onLoadFinished}.
 */
public class BaseDialog extends BDialogFragment implements ThemeTagListener {
    private static final ExecutorService loadExecutor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean viewAlive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    /** The dialog's content view. */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewAlive = true;
        ThemeManager.getInstance().applyTheme(view, ThemeManager.getInstance().getCurrentTheme(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(isCancelable() && isCanceledOnTouchOutside());
        dialog.setCancelable(isCancelable());
        Window window = dialog.getWindow();
        if (window != null) {
            Drawable background = getBackgroundDrawable();
            float[] radii = getCornerRadii();
            if (radii != null && background instanceof GradientDrawable) {
                background = background.mutate();
                ((GradientDrawable) background).setCornerRadii(radii);
            }
            window.setBackgroundDrawable(background);
            window.setSoftInputMode(getSoftInputMode());
            updateWindowSize(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowSize(newConfig);
    }

    @Override
    public void onDestroyView() {
        viewAlive = false;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void updateWindowSize(Configuration configuration) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(getDialogWidth(configuration), getDialogMaxHeight(configuration));
        }
    }

    /** Share of the screen's short side the dialog is wide. */
    protected float getWidthRatio() {
        return 0.85f;
    }

    /** Window width in pixels (or a LayoutParams constant). */
    protected int getDialogWidth(Configuration configuration) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (Math.min(metrics.widthPixels, metrics.heightPixels) * getWidthRatio());
    }

    /** Window height in pixels; by default the content's height. */
    protected int getDialogMaxHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Whether the dialog edits text and wants the keyboard. */
    protected boolean needSoftInput() {
        return false;
    }

    protected int getSoftInputMode() {
        return needSoftInput()
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /** Window background; by default the theme's rounded dialog background. */
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    /** Corner radii (8 values) for a GradientDrawable background, or null to keep its shape. */
    protected float[] getCornerRadii() {
        return null;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        return false;
    }

    // ---- background loading ----

    protected void loadData() {
        loadData(null);
    }

    /** Runs loadInBackground(param) on a worker, then onLoadFinished on the main thread. */
    protected void loadData(final Object param) {
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadInBackground(param);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewAlive) {
                            onLoadFinished(param, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadInBackground(Object param) {
        return null;
    }

    protected void onLoadFinished(Object param, Object result) {
    }
}
