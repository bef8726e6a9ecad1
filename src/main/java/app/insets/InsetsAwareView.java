package app.insets;

import androidx.core.view.OnApplyWindowInsetsListener;

/**
 * A container view that hands the window insets it receives to added listeners, so views inside
 * it can pad themselves for the system bars.
 */
public interface InsetsAwareView {

    void addInsetsListener(OnApplyWindowInsetsListener listener);
}
