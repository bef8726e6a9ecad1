/*
 * Shows and edits the player's A-B loop as a horizontal row: a tips bar with two text labels, then
 * a close icon. Each click reads and writes the loop start, loop end and repeat flag of the shared
 * PlayerController instance, then calls refresh, which re-reads those values into the labels. The
 * bar holds no loop state of its own, so any change made elsewhere shows after the next refresh or
 * when the bar becomes visible again.
 */
package com.prisario.mediaplayer.model.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.player.PlayerController;

/**
 * A-B repeat bar of the video screen: the "A" and "B" buttons set the loop start and end at the
 * play position (setting B starts the loop), their labels show the set times (the tips bar), and
 * the close button ends the loop and hides the bar.
 */
public class VideoABView extends LinearLayout {

    private final TextView pointA;
    private final TextView pointB;
    private final LinearLayout tipsBar;

    public VideoABView(Context context) {
        this(context, null);
    }

    public VideoABView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 dp to pixels for the padding of both labels and the close icon; at density
        // 2.0 this gives 16 px.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        tipsBar = new LinearLayout(context);
        tipsBar.setOrientation(HORIZONTAL);
        pointA = createPoint(context, padding);
        pointB = createPoint(context, padding);
        pointA.setOnClickListener(v -> {
            PlayerController controller = PlayerController.getInstance();
            // A moves to the play position, and an end no longer after it is reset to 0, which
            // refresh shows as "--:--"; for example, start 90000 with end 60000 clears the end.
            controller.setLoopStart(controller.getPosition());
            if (controller.getLoopEnd() <= controller.getLoopStart()) {
                controller.setLoopEnd(0);
            }
            refresh();
        });
        pointB.setOnClickListener(v -> {
            PlayerController controller = PlayerController.getInstance();
            int position = controller.getPosition();
            // B is taken only when it lies after A, and the loop turns on only here; otherwise
            // nothing changes except the labels.
            if (position > controller.getLoopStart()) {
                controller.setLoopEnd(position);
                controller.setAbRepeat(true);
            }
            refresh();
        });
        tipsBar.addView(pointA);
        tipsBar.addView(pointB);
        addView(tipsBar);
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(v -> {
            // Closing turns repeat off but leaves the start and end stored in the controller.
            PlayerController.getInstance().setAbRepeat(false);
            setVisibility(GONE);
        });
        addView(close);
        // Fills the labels from the controller's current state before the bar is first shown.
        refresh();
    }

    private static TextView createPoint(Context context, int padding) {
        TextView view = new TextView(context);
        view.setTextColor(0xffffffff);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** Shows or hides the labels of the two points. */
    public void setTipsBarVisibility(boolean visible) {
        tipsBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the loop points as they are set in the player. */
    public void refresh() {
        PlayerController controller = PlayerController.getInstance();
        int start = controller.getLoopStart();
        int end = controller.getLoopEnd();
        boolean looping = controller.isAbRepeat();
        pointA.setText("A " + format(start));
        pointB.setText("B " + (end > 0 ? format(end) : "--:--"));
        // A is highlighted once a start is set or the loop runs; B is highlighted only while the
        // loop runs.
        pointA.setSelected(looping || start > 0);
        pointB.setSelected(looping);
    }

    private static String format(int millis) {
        // Negative times count as 0. Under an hour the label is mm:ss (75500 gives 75 s, so
        // "01:15"); from an hour up it is h:mm:ss (3725000 gives "1:02:05"). Locale.US keeps the
        // digits ASCII.
        int seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // pointA is still null for any visibility callback that arrives before the constructor
        // assigns it, so the guard skips refresh in that case.
        if (visibility == VISIBLE && pointA != null) {
            refresh();
        }
    }
}
