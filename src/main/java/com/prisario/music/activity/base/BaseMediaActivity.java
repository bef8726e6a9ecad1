package com.prisario.music.activity.base;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/**
 * BaseActivity under the hook names of the media-core screens: getLayoutResId, onPreInit (true
 * stops onCreate), onInitView, onRelease (when destroyed) and onPermissionsChanged (granted
 * permissions).
 */
public abstract class BaseMediaActivity extends BaseActivity {

    protected abstract int getLayoutResId();

    protected boolean onPreInit(Bundle savedInstanceState) {
        return false;
    }

    protected abstract void onInitView(View rootView, Bundle savedInstanceState);

    /** Releases what the screen holds; runs when it is destroyed. */
    protected void onRelease() {
    }

    public void onPermissionsChanged(int requestCode, List<String> perms) {
    }

    @Override
    protected final int getLayoutId() {
        return getLayoutResId();
    }

    @Override
    protected final boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        return onPreInit(savedInstanceState);
    }

    @Override
    protected final void bindView(View rootView, Bundle savedInstanceState) {
        onInitView(rootView, savedInstanceState);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        onPermissionsChanged(requestCode, perms);
    }

    @Override
    protected void onDestroy() {
        onRelease();
        super.onDestroy();
    }
}
