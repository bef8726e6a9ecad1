/*
 * Hosts one child page at a time in fl_container: the folder list in mode 0 or a folder's video
 * list in mode 1, and forwards search text to whichever page is current. initViews shows the
 * starting mode after a 500 ms delay, showPage builds and swaps in a new child on each call, and
 * search keeps the keyword so the next page starts filtered.
 */
package ui.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaSet;
import com.mine.videoplayer.R;

import executor.BackgroundExecutor;

import com.prisario.music.activity.base.BaseFragment;

public class VideoOrFolderFragment extends BaseFragment {

    private BaseFragment currentFragment;
    private MediaSet set;
    private String keyword;
    private int mode = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_video_or_folder;
    }

    public static VideoOrFolderFragment newInstance(MediaSet mediaSet) {
        VideoOrFolderFragment fragment = new VideoOrFolderFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", mediaSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.set = getArguments().getParcelable("set");
        }
        BackgroundExecutor.getExecutor().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPage(mode, null);
            }
        }, 500);
    }

    public boolean isVideoMode() {
        return mode == 1;
    }

    public void showPage(int mode, MediaSet playlistSet) {
        this.mode = mode;
        // In mode 1 the tapped folder becomes the child's set and this fragment's set becomes its
        // playlistSet; a new child is created on every call.
        this.currentFragment = mode == 0 ? VideoFolderFragment.newInstance(set, keyword) : MediaSelectFragment.newInstance(playlistSet, set, keyword);
        // When this fragment is not attached, the child is only stored and not shown, though
        // search still reaches it.
        if (isAdded()) {
            getChildFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, VideoFolderFragment.class.getSimpleName()).addToBackStack(currentFragment.getTag()).commitAllowingStateLoss();
        }
    }

    public int getType() {
        return mode;
    }

    public void search(String editString) {
        this.keyword = editString;
        // Before the first page exists, only the keyword is kept.
        if (currentFragment == null) return;
        // The cast depends on mode matching the type of the child that showPage created.
        if (mode == 0) {
            ((VideoFolderFragment) currentFragment).filterFolders(editString);
        } else {
            ((MediaSelectFragment) currentFragment).filterItems(editString);
        }
    }

    public void showFolderPage() {
        // Does nothing when the folder list is already shown.
        if (isVideoMode()) {
            showPage(0, null);
        }
    }
}
