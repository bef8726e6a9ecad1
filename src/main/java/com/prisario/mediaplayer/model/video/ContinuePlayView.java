package com.prisario.mediaplayer.model.video;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;

import app.player.PlayerController;

/**
 * Prompt shown for a few seconds when a video resumes from its saved position: a tap starts the
 * video over from the beginning.
 */
public class ContinuePlayView extends LinearLayout {

    private static final long SHOW_TIME = 5000;

    private Activity activity;
    private TextView restartView;
    private final Runnable hideTask = () -> setVisibility(GONE);

    public ContinuePlayView(Context context) {
        this(context, null);
    }

    public ContinuePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    /** Builds the prompt; call once after bindActivity. */
    public void initView() {
        if (restartView != null) {
            return;
        }
        Context context = activity != null ? activity : getContext();
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        int padding = Math.round(10 * context.getResources().getDisplayMetrics().density);
        restartView = new TextView(context);
        restartView.setTextColor(0xffffffff);
        restartView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        restartView.setPadding(padding, padding, padding, padding);
        // "Start over", the second choice of the resume setting.
        restartView.setText(context.getResources().getStringArray(R.array.video_seting_resume_play)[1]);
        addView(restartView);
        setOnClickListener(v -> {
            PlayerController.getInstance().seekTo(0);
            hide();
        });
    }

    /** Shows the prompt when the playing video started from a saved position. */
    public void show() {
        MediaItem item = PlayerController.getInstance().getCurrentItem();
        if (restartView == null || item == null || item.getPlayPosition() <= 0) {
            return;
        }
        setVisibility(VISIBLE);
        removeCallbacks(hideTask);
        postDelayed(hideTask, SHOW_TIME);
    }

    private void hide() {
        removeCallbacks(hideTask);
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
