/*
 * Base for video screens that adds DataSaver registration as a VideoActivityCallback on top of
 * BaseActivity, from onCreate until onDestroy. Its video and music callbacks are left empty for
 * subclasses.
 */
package com.prisario.videoplayer.activity.base;

import android.content.res.Configuration;
import android.os.Bundle;

import core.common.video.data.DataSaver;

import com.prisario.videoplayer.entity.MusicItem;
import com.lb.library.AndroidUtil;

public class BaseVideoActivity extends BaseActivity implements VideoActivityCallback {

    @Override
    public void finishApp() {
        AndroidUtil.end(this);
    }

    @Override
    public void onVideoReady() {

    }

    @Override
    public void setContentView(int layoutId) {
        getDelegate().setContentView(layoutId);
    }

    @Override
    public void onUiRefresh() {

    }

    @Override
    public void onMusicSelected(MusicItem musicItem) {
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after BaseActivity setup and removed only after super.onDestroy, so callbacks
        // can arrive until then.
        DataSaver.getInstance().addListener((VideoActivityCallback) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataSaver.getInstance().removeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
