/*
 * Shows the playlist guide layout. Taps on the root view and on the OK button share one listener,
 * which removes the fragment with removeSelf.
 */
package app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.mine.videoplayer.R;
import com.prisario.music.activity.base.BaseFragment;

/**
 * Full-screen help over the playlists tab, shown once; a tap anywhere closes it.
 */
public class GuideFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_h2_playlist_guide;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        View.OnClickListener close = v -> removeSelf();
        rootView.setOnClickListener(close);
        rootView.findViewById(R.id.playlist_guide_ok).setOnClickListener(close);
    }
}
