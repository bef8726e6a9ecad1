package app.subtitle;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.music.activity.video.VideoPlayActivity;

import executor.BackgroundExecutor;

import util.MainHandler;

/**
 * Base of the panels shown over the video screen. The content comes from createView(); by default
 * it is put, centred and sized by getWidth()/getHeight(), on a full-screen layer with the
 * createBackground() drawable over the activity's content. A focusable layer takes the touches
 * outside the content, and a dismissible one closes on them. show() shows the panel through the
 * onShow() hook; dismiss() (also through reset()) closes it through the onHide() hook and
 * onDismiss(); the hooks onAttached/onDetached follow.
 */
public abstract class BaseOverlay {
    protected final VideoPlayActivity activity;
    /** The content view, created on the first onPrepare(). */
    protected View overlayView;
    /** The full-screen layer holding background and content (the default attachView). */
    protected FrameLayout container;
    private boolean showing;

    public BaseOverlay(VideoPlayActivity activity) {
        this.activity = activity;
    }

    /** The panel's content. */
    protected abstract View createView();

    /** The layer's background; null leaves it transparent. */
    protected Drawable createBackground() {
        return new ColorDrawable(0x66000000);
    }

    /** Whether a tap outside the content closes the panel. */
    protected boolean isDismissible() {
        return true;
    }

    /** Whether the layer takes the touches outside the content (false lets them through). */
    protected boolean isFocusable() {
        return true;
    }

    /** Whether the content handles taps outside its panel itself. */
    protected boolean usesOverlayTouch() {
        return false;
    }

    /**
     * Whether the content fills the whole screen, as the panels do; the small tips override
     * getWidth()/getHeight() to wrap their content instead.
     */
    protected boolean isFullScreenOverlay() {
        return true;
    }

    protected int getWidth() {
        return isFullScreenOverlay() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getHeight() {
        return isFullScreenOverlay() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Creates the content when it does not exist yet. */
    public void onPrepare() {
        if (overlayView == null) {
            overlayView = createView();
        }
    }

    /** Puts the layer with the content over the activity's content. */
    protected void attachView() {
        if (container == null) {
            container = new FrameLayout(activity);
            container.setBackground(createBackground());
            if (isFocusable()) {
                container.setClickable(true);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isDismissible() && !usesOverlayTouch()) {
                            dismiss();
                        }
                    }
                });
            }
        }
        if (overlayView.getParent() == null) {
            container.addView(overlayView, new FrameLayout.LayoutParams(getWidth(), getHeight(), Gravity.CENTER));
        }
        if (container.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void detachView() {
        View attached = container != null && container.getParent() != null ? container : overlayView;
        if (attached != null && attached.getParent() instanceof ViewGroup) {
            ((ViewGroup) attached.getParent()).removeView(attached);
        }
    }

    /**
     * Shows the panel: runs the onShow() hook, then attaches the panel when the hook did not
     * already (a panel's onShow() need not call super).
     */
    public void show() {
        onShow();
        if (!showing) {
            attach();
        }
    }

    /** The panel is shown; the default attaches it (see attach()). */
    public void onShow() {
        attach();
    }

    /**
     * Attaches the panel (creating it when needed). onAttached() comes first, before the content
     * is created, so a panel's handlers can set up what its createView() reads.
     */
    private void attach() {
        boolean wasShowing = showing;
        if (!wasShowing) {
            showing = true;
            onAttached();
        }
        onPrepare();
        if (overlayView == null) {
            return;
        }
        if (!wasShowing) {
            attachView();
        }
        updateLayout();
        initProgress();
    }

    /** Hides the panel; nothing happens when it is not showing. */
    public void onDismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        detachView();
        onDetached();
    }

    /** Closes the panel: runs the onHide() hook, then detaches the panel if it still shows. */
    public void dismiss() {
        onHide();
        onDismiss();
    }

    /** Drops the panel's transient state and hides it. */
    public void reset() {
        dismiss();
    }

    /** The panel closes; the default detaches it (with onDismiss()). */
    public void onHide() {
        onDismiss();
    }

    /** Called when the panel is shown, before its content is created and attached. */
    public void onAttached() {
    }

    /** Called when the panel was detached (hidden). */
    public void onDetached() {
    }

    /** The activity resumed. */
    public void onResume() {
    }

    /** The activity paused. */
    public void onPause() {
    }

    /** Called on every onShow() after the layout, to fill progress views. */
    protected void initProgress() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (showing) {
            updateLayout();
        }
    }

    /**
     * Creates the content when needed and applies getWidth()/getHeight() to it again (after size
     * or orientation changes). It does not show the panel.
     */
    public void updateLayout() {
        onPrepare();
        if (overlayView == null || container == null || overlayView.getParent() != container) {
            return;
        }
        ViewGroup.LayoutParams params = overlayView.getLayoutParams();
        params.width = getWidth();
        params.height = getHeight();
        overlayView.setLayoutParams(params);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Whether the panel is in use; subclasses add their own running state. */
    public boolean isActive() {
        return showing;
    }

    /** Loads the panel's data in the background (loadData), then shows it (updateData). */
    public void refresh() {
        refreshWithSelection(null);
    }

    /** Like refresh(); updateData also gets the item to bring into view. */
    public void refreshWithSelection(final Object selectedItem) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(selectedItem);
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        updateData(selectedItem, result);
                    }
                });
            }
        });
    }

    /** Reads the data for refresh(), off the main thread. */
    protected Object loadData(Object data) {
        return null;
    }

    /** Shows what loadData read, on the main thread. */
    protected void updateData(Object selectedItem, Object result) {
    }
}
