package com.prisario.music.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.CommonFragment;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.bus.EventBus;
import app.player.AudioController;
import app.theme.Theme;
import app.theme.ThemeManager;
import app.theme.ThemeTagListener;

/**
 * Base of the app's fragments. onCreateView inflates {@link #getLayoutId} into {@link #rootView}
 * and calls {@link #initViews}; once the view exists the current theme is applied and the
 * fragment joins AudioController and the EventBus until its view is destroyed. Background
 * loading: {@link #reloadData} runs {@link #loadData} on a worker and hands the result to
 * {@link #onDataLoaded} on the main thread.
 */
public abstract class BaseFragment extends CommonFragment implements BaseActivityCallback, ThemeTagListener {
    private static final ExecutorService loadExecutor = Executors.newCachedThreadPool();

    /** The host activity, set while attached. */
    protected BActivity activity;
    /** The inflated layout, set in onCreateView. */
    protected View rootView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadGeneration;
    private boolean viewAlive;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BActivity) {
            activity = (BActivity) context;
        }
    }

    protected abstract int getLayoutId();

    /** Sets up the views of the freshly inflated layout. */
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewAlive = true;
        initViews(rootView, inflater, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        viewAlive = false;
        loadGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
        AudioController.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    // ---- theme and events ----

    /** Applies the theme to the tagged views of the layout, this fragment's interpretTag first. */
    @Override
    public void onThemeChanged(Theme theme) {
        if (rootView != null && theme != null) {
            ThemeManager.getInstance().applyTheme(rootView, theme, this);
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onCustomEvent(Object event) {
    }

    // ---- background loading ----

    protected void reloadData() {
        reloadData(null);
    }

    /**
     * Runs loadData(param) on a worker and then onDataLoaded(param, result) on the main thread.
     * The result of an older load is dropped when a newer one started or the view is gone.
     */
    protected void reloadData(final Object param) {
        final int generation = ++loadGeneration;
        loadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(param);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration && viewAlive) {
                            onDataLoaded(param, result);
                        }
                    }
                });
            }
        });
    }

    /** Worker-thread part of reloadData. */
    protected Object loadData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object result) {
    }

    // ---- navigation ----

    /** Handles a back press inside the fragment; true when it was consumed. */
    public boolean onBackPressed() {
        return false;
    }

    /** Goes back as the back key would. */
    protected void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Removes this fragment from its container. */
    protected void removeSelf() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** The fragment manager of the host activity (for dialogs). */
    public FragmentManager getHostFragmentManager() {
        return activity != null ? activity.getSupportFragmentManager() : getParentFragmentManager();
    }

    // ---- floating button of list screens ----

    /**
     * Binds the host's floating button and "locate playing item" view to this fragment's list.
     * A fragment without a list unbinds the button and hides the location view.
     */
    public void updateFloatButton(CustomFloatingActionButton floatingButton, RecyclerLocationView locationView) {
        if (floatingButton != null) {
            floatingButton.attachToRecyclerView(null, null);
        }
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
    }
}
