package colorize;

import android.view.View;

/**
 * Recolours one page view of a pager (ThemeSelectAdapter.applyColors).
 */
public interface ColorApplier {

    void apply(View pageView);
}
