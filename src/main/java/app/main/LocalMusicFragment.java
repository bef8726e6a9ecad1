/*
 * Shows one of two child fragments in the container: the local audio list when audio permission is
 * held, or a permission prompt otherwise. initViews picks the first child, and
 * onAudioPermissionChanged swaps it whenever a ProxyEvent reports a different grant state.
 */
package app.main;

import app.bus.Subscribe;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.player.common.PermissionUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import event.ProxyEvent;

/**
 * 本地音乐
 * 1. 如果检测到没有权限，就显示没有权限的提示页面
 * 2.如果检测到有权限就显示有内容的 LocalAudioFragment
 */
public class LocalMusicFragment extends BaseFragment {

    /**
     * Mirrors which child is shown, so an event repeating the current grant state causes no
     * replacement.
     */
    private boolean hasAudioPermission;


    public static LocalMusicFragment newInstance() {
        return new LocalMusicFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_main_local_music;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflate, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // After recreation the child fragment manager restores the old child by itself, so only
        // the flag is rebuilt, from whether the restored child carries LocalAudioFragment's tag.
        if (savedInstanceState == null) {
            hasAudioPermission = PermissionUtil.hasAudioPermission((BaseActivity) activity);
            showContent(hasAudioPermission);
        } else {
            hasAudioPermission = getChildFragmentManager()
                    .findFragmentByTag(LocalAudioFragment.class.getName()) != null;
        }
    }

    /**
     * 对页面的展示进行切换
     *
     * @param hasAudioPermission 是否授予权限
     */
    private void showContent(boolean hasAudioPermission) {
        BaseFragment fragment = null;
        if (hasAudioPermission) {
            fragment = LocalAudioFragment.newInstance();
        } else {
            fragment = AudioPermissionFragment.newInstance();
        }

        // Tagging each child with its class name is what lets initViews find it after a restore;
        // commitAllowingStateLoss still commits if an event arrives after state has been saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }


    @Subscribe
    public void onAudioPermissionChanged(ProxyEvent event) {
        if (hasAudioPermission != event.isGranted()) {
            hasAudioPermission = event.isGranted();
            showContent(hasAudioPermission);
        }
    }
}
