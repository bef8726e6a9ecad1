/*
 * Common base screen that adds itself to the application's activities list in onCreate and removes
 * itself in onDestroy. It routes the volume keys to the music stream and reports pause and resume
 * to StatsAgent. It leaves the permission and player callbacks empty for subclasses to override,
 * and can pad a status-bar spacer view.
 */
package com.prisario.videoplayer.activity.base;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import core.common.video.data.music.PlayerController;
import core.stats.agent.StatsAgent;

import com.prisario.videoplayer.entity.MusicItem;
import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;
import com.lb.library.UiUtil;
import com.lb.library.permission.PermissionCallbacks;
import com.mine.videoplayer.R;

import java.util.List;

/**
 * 继承自AppCompatActivity, 实现ActivityCallback接口
 */

public class BaseActivity extends AppCompatActivity implements ActivityCallback, PermissionCallbacks {
	/**
	 * Set in onCreate, so app is null until this class's onCreate has run.
	 */
	public MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.info(getClass().getSimpleName(), "onCreate");
		app = (MyApplication) getApplication();
		// This registration lasts until onDestroy, which removes the activity before calling
		// super.
		app.activities.add(this);
	}

	@Override
	public void setContentView(int layoutId) {
		getDelegate().setContentView(layoutId);
	}

	protected PlayerController getController(){
		// Delegates to the application's serviceManager, so it works only after onCreate has set
		// app.
		return app.serviceManager.getPlayerController();
	}

	@Override
	protected void onDestroy() {
		app.activities.remove(this);
		super.onDestroy();
	}

	@Override
	public void onPermissionGranted(int requestCode, List perms) {
	}

	@Override public void onPermissionDenied(int requestCode, List perms) {
	}

	@Override public void onMusicSelected(MusicItem musicItem) {
	}

	@Override public void onMusicChanged(MusicItem musicItem) {
	}

	@Override public void onPlayStateChanged(boolean isPlay) {
	}

	@Override public void onVideoChanged(int newIndex) {
	}

	@Override public void onTaskFinished() {
	}

	@Override public void finishApp() {
		// The default exit calls AndroidUtil.end for this activity.
		AndroidUtil.end(this);
	}

	@Override public void onUiRefresh() {

	}

	@Override protected void onStart() {
		super.onStart();
		LogUtil.info(getClass().getSimpleName(), "onStart");
	}

	@Override protected void onStop() {
		LogUtil.info(getClass().getSimpleName(), "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys adjust STREAM_MUSIC as the suggested stream and show the system volume
		// UI; returning true skips the default key handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int adjustment = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
			audioManager.adjustSuggestedStreamVolume(adjustment, AudioManager.STREAM_MUSIC, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override protected void onPause() {
		super.onPause();
		StatsAgent.onPause(this);
	}

	@Override protected void onResume() {
		super.onResume();
		StatsAgent.onResume(this);
	}

	public void setActionBarHeight(View parent) {
		// Below API 19 nothing changes and the spacer keeps the height from its layout.
		if (Build.VERSION.SDK_INT < 19) {
			return;
		}
		View view = parent.findViewById(R.id.action_bar_margin_top);
		// Layouts without action_bar_margin_top are left alone.
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			// A spacer with no params gets match-parent width (-1) before its height is set.
			params = new ViewGroup.LayoutParams(-1, 0);
		}
		params.height = UiUtil.getStatusBarHeight(this);
		view.setLayoutParams(params);
	}

	public void applyActionBarHeight() {
		// Searches from the content root, so it only finds the spacer after setContentView.
		setActionBarHeight(findViewById(android.R.id.content));
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	static {
		// Runs once when the class loads, before any subclass inflates views, so vector drawables
		// can be used from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}


}
