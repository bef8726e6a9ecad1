/*
 * Covers the player with an opaque black view. isDismissible returns false, but a tap anywhere on
 * the view dismisses it. When it was showing, dismissing also shows a toast.
 */
package app.subtitle;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.ToastUtil;

public class SleepOverlay extends BaseOverlay implements View.OnClickListener {

    public SleepOverlay(VideoPlayActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_video_overlay_sleep, null);
        contentView.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected boolean isDismissible() {
        return false;
    }

    @Override
    public void dismiss() {
        // The toast appears only if the overlay was actually showing, so extra dismiss calls show
        // no toast.
        if (isShowing()) {
            ToastUtil.show(activity, R.string.sleep_close);
        }
        super.dismiss();
    }

    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(0xff000000);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
