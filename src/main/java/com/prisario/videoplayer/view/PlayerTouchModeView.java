/*
 * A frame layout that sorts each drag into a gesture mode held in the public touchMode field for
 * other code to read. The mode is chosen once, on the first move after a down, from the offset
 * from the start point and which half of the view the drag began in. It keeps its value after the
 * finger lifts, until the next down.
 */
package com.prisario.videoplayer.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PlayerTouchModeView extends FrameLayout {
    // 0: undecided, 1: diagonal, 2: vertical on the left half, 3: vertical on the right half, 4: horizontal
    public int touchMode = 0;
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;
    private float screenWidth;
    private AudioManager audioManager;

    public PlayerTouchModeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public PlayerTouchModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Masking with 255 drops the pointer-index bits, so only the action code is left.
        int maskedAction = motionEvent.getAction() & 255;
        switch (maskedAction) {
            // Action 0 is a down: it resets the mode and records the start point and the view
            // width.
            case 0:
                touchMode = 0;
                this.startX = motionEvent.getX();
                this.startY = motionEvent.getY();
                this.screenWidth = getWidth();
                audioManager.getStreamVolume(3);
                break;
            // Action 2 is a move; the mode is set only while it is still undecided.
            case 2:
                this.currentX = motionEvent.getX();
                this.currentY = motionEvent.getY();
                float dx = this.currentX - this.startX;
                float dy = this.currentY - this.startY;
                if (this.touchMode == 0) {
                    // Both offsets over 10 px make the drag diagonal, e.g. dx 12 and dy 15 give 1.
                    if (Math.abs(dx) > 10.0f && Math.abs(dy) > 10.0f) {
                        this.touchMode = 1;
                    } else if (Math.abs(dx) >= Math.abs(dy)) {
                        this.touchMode = 4;
                    } else if (this.startX > this.screenWidth / 2.0f) {
                        this.touchMode = 3;
                    } else {
                        this.touchMode = 2;
                    }
                }
                break;
        }
        // Every event is consumed, so the view gets the whole gesture.
        return true;
    }
}
