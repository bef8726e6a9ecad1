package app.insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a target view for the system bars: at the bottom, or (horizontal) at the left and right.
 * The padding is added to the target's own padding as it was when the listener was made, so
 * repeated insets do not add up. The insets are passed on unconsumed.
 */
public class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    private final View target;
    private final boolean horizontal;
    private final int baseLeft;
    private final int baseRight;
    private final int baseBottom;

    public PaddingInsetsListener(View target) {
        this(target, false);
    }

    public PaddingInsetsListener(View target, boolean horizontal) {
        this.target = target;
        this.horizontal = horizontal;
        this.baseLeft = target == null ? 0 : target.getPaddingLeft();
        this.baseRight = target == null ? 0 : target.getPaddingRight();
        this.baseBottom = target == null ? 0 : target.getPaddingBottom();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (target == null) {
            return insets;
        }
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (horizontal) {
            target.setPadding(baseLeft + bars.left, target.getPaddingTop(), baseRight + bars.right, target.getPaddingBottom());
        } else {
            target.setPadding(target.getPaddingLeft(), target.getPaddingTop(), target.getPaddingRight(), baseBottom + bars.bottom);
        }
        return insets;
    }
}
