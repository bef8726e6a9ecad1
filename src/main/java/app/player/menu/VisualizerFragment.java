/*
 * Inflates the visualizer layout and nothing more; initViews is empty, so this fragment binds no
 * views and sets up no listeners or state.
 */
package app.player.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

public class VisualizerFragment extends BaseFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_visualizer;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }
}
