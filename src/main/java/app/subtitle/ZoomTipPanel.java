/*
 * Flashes a short text tip over the video, either a plain label or a zoom percentage, and
 * dismisses it 500 ms after the last update. It uses a transparent background and does not take
 * focus.
 */
package app.subtitle;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

public class ZoomTipPanel
        extends BaseOverlay {
    private TextView textView;
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            onDismiss();
        }
    };

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0);
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }

    public ZoomTipPanel(VideoPlayActivity activity) {
        super(activity);
    }

    public void showText(String text) {
        onShow();
        textView.setText(text);
        // Removing the pending hide first makes rapid calls extend the tip instead of closing it
        // early.
        if (hideRunnable != null) {
            textView.removeCallbacks(hideRunnable);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36.0f);
        textView.postDelayed(hideRunnable, 500);
    }



    public void showZoomPercent(float percent) {
        onShow();
        // percent is a factor: 1.25 shows "125%", and the int cast drops any fraction.
        textView.setText((int)(percent * 100.0f) + "%");
        if (hideRunnable != null) {
            textView.removeCallbacks(hideRunnable);
        }
        // Percentages use 56 sp, larger than the 36 sp used for plain text.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56.0f);
        textView.postDelayed(hideRunnable, 500);
    }

    @Override
    protected View createView() {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_zoom, null);
        textView = (TextView) view.findViewById(R.id.tv_scale);
        return view;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }
}
