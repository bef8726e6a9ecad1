/*
 * Second and final page of the video player's help overlay. Tapping the finish button or anywhere
 * on the guide view asks the hosting VideoPlayActivity to remove its controller fragment, which
 * ends the help flow that step one started.
 */
package app.player.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.mine.videoplayer.R;

public class VideoHelpStepTwoFragment extends BaseFragment implements View.OnClickListener {


    public static VideoHelpStepTwoFragment newInstance() {
        return new VideoHelpStepTwoFragment();
    }

    private void bindViews(View rootView) {
        rootView.findViewById(R.id.finish).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_video_player_guide2).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_layout_video_player_help2;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        bindViews(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
            // Both targets close the help, so a tap anywhere on the guide finishes it. The cast
            // below requires the fragment to be hosted by VideoPlayActivity.
            case R.id.fragment_video_player_guide2:
                ((VideoPlayActivity) activity).removeControllerFragment();
                break;
            default:
                break;
        }
    }
}
