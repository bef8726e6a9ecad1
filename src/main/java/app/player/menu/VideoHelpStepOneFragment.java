/*
 * First page of a two-step help overlay for the video player. After inflation it binds its views
 * and arranges them for the current orientation. Tapping the next button or the guide view itself
 * asks VideoPlayActivity to show the step-two fragment as its controller fragment. Configuration
 * changes rerun the same layout pass so the overlay matches the screen.
 */
package app.player.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

import util.DensityUtil;
import util.DeviceUtil;

public class VideoHelpStepOneFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout progressLayout;
    private FrameLayout volumeLayoutParent;
    private ImageView rewindIcon;
    private ImageView fastForwardIcon;
    private TextView speedText;

    public static VideoHelpStepOneFragment newInstance() {
        return new VideoHelpStepOneFragment();
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.next).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_video_player_guide1).setOnClickListener(this);
        progressLayout = (LinearLayout) rootView.findViewById(R.id.help_progress_layout);
        volumeLayoutParent = (FrameLayout) rootView.findViewById(R.id.help_volume_layout_parent);
        rewindIcon = (ImageView) rootView.findViewById(R.id.video_overlay_rewind);
        fastForwardIcon = (ImageView) rootView.findViewById(R.id.video_overlay_fast_forward);
        speedText = (TextView) rootView.findViewById(R.id.video_overlay_speed);
        // Must follow the field assignments above, because the layout pass dereferences every one
        // of them.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

    /**
     * Icon visibility depends on orientation and multi-window mode, but the margins depend only on
     * orientation. Portrait sets a 100dp top margin on progress, and volume gets 60dp left/right
     * plus a 100dp bottom. Landscape sets zero margins on progress, and volume gets 120dp
     * left/right with no bottom margin.
     */
    private void updateLayoutForOrientation(Configuration newConfig) {
        // Rewind, fast-forward and speed are hidden in portrait or in multi-window mode. The cast
        // requires the host activity to be a BaseActivity.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || ((BaseActivity) activity).isMultiWindowMode()) {
            rewindIcon.setVisibility(View.GONE);
            fastForwardIcon.setVisibility(View.GONE);
            speedText.setVisibility(View.GONE);
        } else {
            rewindIcon.setVisibility(View.VISIBLE);
            fastForwardIcon.setVisibility(View.VISIBLE);
            // Even in full landscape, the speed label appears only when the device reports speed
            // support.
            speedText.setVisibility(DeviceUtil.isSpeedSupported() ? View.VISIBLE : View.GONE);
        }
        // These casts assume both views sit directly inside FrameLayouts; any other parent type
        // throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressLayout.getLayoutParams();
        FrameLayout.LayoutParams volumeLayoutParams = (FrameLayout.LayoutParams) volumeLayoutParent.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.setMargins(0, DensityUtil.dp2px(activity, 100), 0, 0);
            volumeLayoutParams.setMargins(DensityUtil.dp2px(activity, 60), 0, DensityUtil.dp2px(activity, 60), DensityUtil.dp2px(activity, 100));
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
            volumeLayoutParams.setMargins(DensityUtil.dp2px(activity, 120), 0, DensityUtil.dp2px(activity, 120), DensityUtil.dp2px(activity, 0));
        }
        // Reassigning the params makes the views lay out again with the new margins.
        progressLayout.setLayoutParams(layoutParams);
        volumeLayoutParent.setLayoutParams(volumeLayoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help1;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        bindViews(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
            // Both the next button and the whole guide view advance, so a tap anywhere moves on.
            case R.id.fragment_video_player_guide1:
                ((VideoPlayActivity) activity).addControllerFragment(VideoHelpStepTwoFragment.newInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the configuration back from resources rather than using the newConfig argument.
        updateLayoutForOrientation(getResources().getConfiguration());
    }

}
