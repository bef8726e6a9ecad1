package com.prisario.music.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.CommonFragment;
import com.lb.library.permission.PermissionCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bus.EventBus;
import app.dialog.AlbumArtworkDialog;
import app.language.LanguageHelper;
import app.player.AudioController;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;
import permission.PermissionHelper;
import task.TaskQueue;

/**
 * Base of every screen. onCreate runs the template: {@link #interceptBeforeSetContentView} (true
 * stops here), setContentView({@link #getLayoutId}), {@link #bindView}, {@link #onContentViewReady},
 * then the current theme is applied ({@link #onThemeChanged}) and the screen joins AudioController
 * (custom events, theme changes) and the EventBus until it is destroyed. It also offers a
 * background load ({@link #loadData} → {@link #loadDataInBackgroundThread} on a worker →
 * {@link #onDataLoaded} on the main thread), tasks that wait for onResume, the multi-window flag
 * and the permission callbacks.
 */
public abstract class BaseActivity extends BActivity implements BaseActivityCallback, ThemeTagListener, PermissionCallbacks {
    private static final ExecutorService loadExecutor = Executors.newCachedThreadPool();
    /** Screens of this app that are created and not yet destroyed. */
    private static int aliveCount;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TaskQueue.NamedTask> pendingResumeTasks = new ArrayList<>();
    private View contentView;
    private boolean contentCreated;
    private boolean resumed;
    private boolean destroyed;
    private boolean multiWindowMode;
    private int loadGeneration;

    /** Builds the screen in the display language the user chose ("use English"). */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aliveCount++;
        if (Build.VERSION.SDK_INT >= 24) {
            multiWindowMode = isInMultiWindowMode();
        }
        if (interceptBeforeSetContentView(savedInstanceState)) {
            return;
        }
        setupWindow();
        setContentView(getLayoutId());
        ViewGroup content = findViewById(android.R.id.content);
        contentView = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
        bindView(contentView, savedInstanceState);
        onContentViewReady();
        contentCreated = true;
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
        EventBus.getInstance().register(this);
    }

    /**
     * Runs before the content view is set. Returning true ends onCreate there (the screen
     * finishes or goes elsewhere).
     */
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return false;
    }

    protected abstract int getLayoutId();

    /** Looks up and sets up the views of the layout. */
    protected abstract void bindView(View rootView, Bundle savedInstanceState);

    /** Runs once after bindView, before the theme is applied. */
    protected void onContentViewReady() {
    }

    /** The root view of the layout (null before setContentView). */
    public View getContentView() {
        return contentView;
    }

    // ---- theme and system bars ----

    /**
     * Applies the theme: window background, system bars and every tagged view of the layout
     * (this screen's interpretTag first). Subclasses call super and then style their own parts.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        if (theme == null || !contentCreated) {
            return;
        }
        getWindow().setBackgroundDrawable(theme.getBackgroundDrawable());
        applySystemBars(theme);
        ThemeManager.getInstance().applyTheme(contentView, theme, this);
    }

    /** Handles a theme tag of this screen's views; false hands it to the standard styles. */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        return false;
    }

    /** Whether the status bar is transparent with the layout drawn under it. */
    protected boolean isTranslucentStatusStyle() {
        return true;
    }

    /** Whether the status bar icons are dark (for a light background). */
    protected boolean isUseBlackStatusTextBar(Theme theme) {
        return theme.isLightTheme();
    }

    /** Whether the navigation bar is white with dark buttons. */
    public boolean isNavigationBarWhite(Theme theme) {
        return theme.isLightTheme();
    }

    /** Whether the layout reaches under a transparent navigation bar. */
    public boolean isImmersiveNavigationBar() {
        return false;
    }

    private void setupWindow() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = getWindow();
        int flags = window.getDecorView().getSystemUiVisibility();
        if (isTranslucentStatusStyle()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (isImmersiveNavigationBar()) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    private void applySystemBars(Theme theme) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isTranslucentStatusStyle()) {
            if (isUseBlackStatusTextBar(theme)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        if (!isImmersiveNavigationBar()) {
            boolean white = isNavigationBarWhite(theme);
            window.setNavigationBarColor(white ? Color.WHITE : Color.BLACK);
            if (Build.VERSION.SDK_INT >= 26) {
                if (white) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    // ---- AudioController ----

    /** An AudioController custom event; subclasses react to the ones they know. */
    @Override
    public void onCustomEvent(Object event) {
    }

    // ---- background loading ----

    /** Loads in the background with no parameter. */
    protected void loadData() {
        loadData(null);
    }

    /**
     * Runs loadDataInBackgroundThread(param) on a worker and hands the result to onDataLoaded on
     * the main thread. A newer load makes the result of an older one be dropped, and nothing is
     * delivered after the screen is destroyed.
     */
    protected void loadData(final Object param) {
        final int generation = ++loadGeneration;
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadDataInBackgroundThread(param);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && !destroyed) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    protected Object loadDataInBackgroundThread(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    // ---- lifecycle helpers ----

    /**
     * Runs the task now when the screen is resumed, otherwise at the next onResume. With
     * replaceSameName a task of the same name that still waits is dropped first.
     */
    public void runAfterResumed(TaskQueue.NamedTask task, boolean replaceSameName) {
        if (resumed) {
            task.run();
            return;
        }
        if (replaceSameName) {
            for (int i = pendingResumeTasks.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(pendingResumeTasks.get(i).getName(), task.getName())) {
                    pendingResumeTasks.remove(i);
                }
            }
        }
        pendingResumeTasks.add(task);
    }

    /** Whether this is the only screen of the app that is alive (the app was started with it). */
    protected boolean isFirstActivity() {
        return aliveCount <= 1;
    }

    /** Whether the app-open ad may show over this screen. */
    public boolean allowAppOpenAdShown() {
        return true;
    }

    public boolean isMultiWindowMode() {
        return multiWindowMode;
    }

    public void setInMultiWindowMode(boolean multiWindowMode) {
        this.multiWindowMode = multiWindowMode;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        multiWindowMode = isInMultiWindowMode;
    }

    /** Shows the fragment over the content, optionally on the back stack. */
    public void openFragment(CommonFragment fragment, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Re-attaches the floating button and location view of the screen to its current list;
     * screens with such views override it.
     */
    public void resetFloatingViewState() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        while (resumed && !pendingResumeTasks.isEmpty()) {
            pendingResumeTasks.remove(0).run();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        aliveCount--;
        pendingResumeTasks.clear();
        mainHandler.removeCallbacksAndMessages(null);
        AudioController.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * A cover picked from the gallery for the album artwork dialog comes back to the screen that
     * showed the dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AlbumArtworkDialog.onArtworkPicked(this, requestCode, resultCode, data);
    }

    // ---- permissions ----

    /**
     * Hands the answer to PermissionHelper, which reports it to onPermissionsGranted and
     * onPermissionsDenied (and to the callbacks waiting for this request code).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}
