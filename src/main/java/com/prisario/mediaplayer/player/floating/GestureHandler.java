/*
 * Turns raw touch events on a view into floating-window callbacks for press, release, click, drag,
 * move and pinch scale. ACTION_DOWN records the raw start point and press time, and each
 * single-finger ACTION_MOVE reports the raw offset since the previous event and then advances the
 * start point, so onMove receives step-by-step deltas rather than a total. Two-finger moves report
 * changes in finger spacing through onScale. Once a second pointer has gone down, single-finger
 * moves are ignored until ACTION_UP clears the flag.
 */
package com.prisario.mediaplayer.player.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import util.Logger;

public class GestureHandler implements View.OnTouchListener {
    private float lastSpacing = 0;
    private float startX;
    private float startY;
    private Listener listener;
    private boolean multiTouch;
    private float touchSlop;
    private boolean moved;
    private long pressTime;

    /**
     * Straight-line distance between the first two pointers, so the event must carry at least two
     * of them. The y difference is taken in the opposite order to x, which has no effect because
     * both are squared.
     */
    public static float getPointerSpacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public GestureHandler(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                int pointerCount = event.getPointerCount();
                if (pointerCount == 2) {
                    // two-finger pinch: report the change in finger spacing
                    float newSpacing = getPointerSpacing(event);
                    float offset = newSpacing - lastSpacing;
                    // A spacing of 0 means there is no baseline yet, at the start or after a
                    // pointer lifted. The first two-finger move therefore only records the
                    // baseline. For example, spacing going from 100 to 150 gives an offset of 50
                    // and onScale(40).
                    if (lastSpacing != 0) {
                        listener.onScale((int) (offset * 0.8f));
                    }
                    lastSpacing = newSpacing;
                } else {
                    if (!multiTouch) {
                        float touchX1 = event.getRawX();
                        float touchY = event.getRawY();
                        int x = (int) (touchX1 - startX);
                        int y = (int) (touchY - startY);
                        // This is checked on every move, so onDrag fires repeatedly for as long as
                        // moves arrive more than 100 ms after the press, not just once.
                        if (System.currentTimeMillis() - pressTime > 100) {
                            listener.onDrag();
                        }
                        startX = touchX1;
                        startY = touchY;
                        if (!moved) {
                            moved = true;
                        }
                        listener.onMove(v, x, y);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                listener.onPress();
                startX = event.getRawX();
                startY = event.getRawY();
                pressTime = System.currentTimeMillis();
                if (touchSlop == 0) {
                    ViewConfiguration configuration = ViewConfiguration.get(v.getContext());
                    int scaledTouchSlop = configuration.getScaledTouchSlop();
                    if (Logger.DEBUG) Log.e("VideoFloatingSize", "touchSlop:" + scaledTouchSlop);
                    // Slop has a floor of 5 px, and it is read from the view's context only on the
                    // first press.
                    touchSlop = Math.max(5, scaledTouchSlop);
                }
                moved = false;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                multiTouch = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Dropping the baseline makes the next two-finger move start a fresh pinch instead
                // of jumping by the spacing difference.
                lastSpacing = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                listener.onRelease();
                // The multitouch flag is only cleared here, so a gesture that ever had two fingers
                // never counts as a click.
                if (multiTouch) {
                    multiTouch = false;
                } else if (System.currentTimeMillis() - pressTime < 100) {
                    // startX/startY hold the last move point, not the press point, so this 10 px
                    // test compares against the most recent position.
                    if (Math.abs(event.getRawX() - startX) < 10 && Math.abs(event.getRawY() - startY) < 10) {
                        listener.onClick(v);
                    }
                }
                break;
            }
        }

        // Every event is consumed, so later events of the same gesture keep coming to this
        // listener.
        return true;
    }

    public interface Listener {
        void onRelease();

        void onDrag();

        void onPress();

        void onClick(View view);

        void onMove(View view, int x, int y);

        void onScale(int delta);
    }

}
