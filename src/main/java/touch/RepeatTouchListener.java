package touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats an action while a view is held down: once on touch, then, after a short pause, again
 * and again with a growing repeat count until the finger lifts.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    private static final long INITIAL_DELAY = 400L;
    private static final long REPEAT_INTERVAL = 150L;

    private final RepeatListener listener;
    private View pressedView;
    private int repeatCount;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null) {
                repeatCount++;
                listener.onRepeat(pressedView, repeatCount);
                pressedView.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public RepeatTouchListener(RepeatListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = view;
                view.setPressed(true);
                repeatCount = 1;
                listener.onRepeat(view, repeatCount);
                view.postDelayed(repeater, INITIAL_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(repeater);
                view.setPressed(false);
                pressedView = null;
                return true;
            default:
                return true;
        }
    }

    /**
     * Runs the repeated action.
     */
    public interface RepeatListener {

        /**
         * @param repeatCount 1 on touch, then 2, 3 ... while held
         */
        void onRepeat(View view, int repeatCount);
    }
}
