/*
 * Launch screen that asks for storage write permission and works out what a launch intent wants
 * played. onCreate, onPermissionGranted and onActivityResult all check the same permission array.
 * Once permission is held they post message 0 to the handler, except that onCreate calls startScan
 * directly when the activity is not the task root. A settings dialog opened with request code
 * 12306 returns to onActivityResult, which calls AndroidUtil.end if permission is still missing.
 * handleLaunchIntent may start music through MusicPlayService, or store a video path in
 * MainActivity.pendingVideoPath and return the intent, or show a toast.
 */
package com.prisario.videoplayer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.entity.MusicSet;
import com.prisario.videoplayer.entity.Video;
import com.prisario.videoplayer.service.MusicPlayService;
import util.DensityUtil;
import core.common.video.data.music.FavouriteManager;
import core.common.video.data.player.PlayHistoryManager;
import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;
import com.lb.library.UiUtil;
import com.lb.library.dialog.DialogParams;
import permission.PermissionHelper;
import com.lb.library.permission.PermissionRequestBuilder;
import com.lb.library.permission.SettingsDialogBuilder;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Welcome进入界面
 */

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {

	/**
	 * Only write access is requested, and the same array is checked again after every grant,
	 * denial and return from settings.
	 */
	private final static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Permission grants and the task-root start all continue by posting message 0 to this handler.
	 */
	Handler handler = new WelcomeHandler(this);

	/**
	 * 处理启动Intent; 需要打开视频时返回该Intent, 否则返回null
	 */
	static Intent handleLaunchIntent(WelcomeActivity activity) {
		// With no launch intent there is nothing to open.
		Intent intent = activity.getIntent();
		if (intent == null) {
			return null;
		}
		String extraType = intent.getStringExtra("extra_type");
		String extraData = intent.getStringExtra("extra_data");
		String message;
		// A music_set intent needs both keys; extra_type of music_set without extra_data falls to
		// the path branch below.
		if (extraData != null && "music_set".equals(extraType)) {
			MusicSet musicSet = MusicSet.parse(extraData);
			// Id 0 counts as no playlist and only shows the null-playlist toast.
			if (musicSet.getId() == 0) {
				message = activity.getResources().getString(R.string.playlist_null_message);
			} else {
				// Playback starts only when the set holds songs; an empty set falls through to the
				// widget start toast.
				if (!FavouriteManager.getInstance().getMusicList(musicSet).isEmpty()) {
					MusicPlayService.setPlaylist(activity, musicSet, null);
					MusicPlayService.sendAction(activity, "music_action_start", 0);
					return null;
				}
				message = activity.getResources().getString(R.string.widget_start_message);
			}
		} else {
			if (extraData == null) {
				extraData = intent.getData() != null ? intent.getData().getPath() : null;
			}
			if (extraData == null) {
				return null;
			}
			String mimeType = intent.getType();
			// Only MIME types starting with video take this branch; other typed and untyped
			// intents go to the music lookup below.
			if (mimeType != null && mimeType.startsWith("video")) {
				Uri uri = intent.getData();
				String path = null;
				if (uri != null && "file".equals(uri.getScheme())) {
					path = uri.getPath();
				} else {
					// A null URI, or a scheme other than file or content, returns the intent and
					// leaves pendingVideoPath unchanged.
					if (uri == null || !"content".equals(uri.getScheme())) {
						return intent;
					}
					Cursor cursor = null;
					try {
						// Below API 24 the provider's _data column gives the file path directly.
						if (Build.VERSION.SDK_INT < 24) {
							cursor = activity.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
							if (cursor != null && cursor.moveToNext()) {
								path = cursor.getString(0);
							}
						} else {
							// 通过文件大小和显示名称在视频列表中查找对应路径
							cursor = activity.getContentResolver().query(uri, null, null, null, null);
							// From API 24 the path is found by matching the provider's _size and
							// _display_name against the known video list; there is no break, so
							// the last matching video wins, and no match leaves path null.
							if (cursor != null && cursor.moveToFirst()) {
								String size = cursor.getString(cursor.getColumnIndex("_size"));
								String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
								for (Video video : (ArrayList<Video>) PlayHistoryManager.getInstance().getVideoList()) {
									if (String.valueOf(video.getSize()).equals(size) && displayName.contains(video.getName())) {
										path = video.getPath();
									}
								}
							}
						}
					} catch (Exception e) {
						// Any exception is swallowed and leaves path as it was, so the intent is
						// still returned.
						if (LogUtil.enabled) {
							e.printStackTrace();
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				// This is set even when path is null, which clears any earlier pending path.
				MainActivity.pendingVideoPath = path;
				return intent;
			}
			// A non-video path is played as a one-song list under set id -1 when FavouriteManager
			// knows the file.
			MusicItem musicItem = FavouriteManager.getInstance().getMusicByPath(extraData);
			if (musicItem != null) {
				MusicPlayService.setPlaylist(activity, new MusicSet(-1), musicItem);
				MusicPlayService.sendAction(activity, "music_action_start", 0);
				return null;
			}
			message = activity.getResources().getString(R.string.widget_start_message);
		}
		// Only the failure messages reach this point; every success path has already returned.
		UiUtil.showToast(activity, 0, message);
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// From API 21 the status bar is transparent and the layout draws beneath it.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		// This runs after setContentView, so the action_bar_margin_top view exists and can take
		// the status bar height.
		applyActionBarHeight();
		// When this activity is not the task root there is no 1800 ms delay, and with permission
		// already held the scan starts at once.
		if (!isTaskRoot()) {
			if (!PermissionHelper.hasPermissions(this, storagePermissions)) {
				// Request code 12306 must match the one that onActivityResult checks for the
				// settings dialog.
				PermissionRequestBuilder requestObject = new PermissionRequestBuilder(this, 12306, storagePermissions);
				requestObject.setDialogParams(DensityUtil.createDialogParams(this));
				PermissionHelper.requestPermissions(requestObject.build());
			} else {
				startScan();
			}
			return;
		}
		if (!PermissionHelper.hasPermissions(this, storagePermissions)) {
			PermissionRequestBuilder requestObject = new PermissionRequestBuilder(this, 12306, storagePermissions);
			requestObject.setDialogParams(DensityUtil.createDialogParams(this));
			PermissionHelper.requestPermissions(requestObject.build());
		} else {
			// As task root with permission already held, message 0 is posted after 1800 ms.
			handler.sendEmptyMessageDelayed(0, 1800);
		}
	}

	@SuppressLint("StaticFieldLeak")
	final void startScan() {
		// Each call creates a new cached thread pool, and the scan task and the preload thread run
		// side by side.
		new MediaScanTask(this).executeOnExecutor(Executors.newCachedThreadPool());
		new Thread(new PreloadRunnable(this)).start();
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override public void onPermissionGranted(int requestCode, List perms) {
		// Permission is checked again rather than trusting perms, so any shortfall goes to the
		// denial dialog.
		if (PermissionHelper.hasPermissions(this, storagePermissions)) {
			handler.sendEmptyMessage(0);
		} else {
			onPermissionDenied(requestCode, perms);
		}
	}

	@Override public void onPermissionDenied(int requestCode, List perms) {
		// Opens a dialog leading to the app settings under request code 12306, so the return lands
		// in onActivityResult.
		DialogParams dialogInfo = DensityUtil.createDialogParams(this);
		dialogInfo.message = getResources().getString(R.string.permissions_storage_msg);
		SettingsDialogBuilder requestPermissionDelegate = new SettingsDialogBuilder(this);
		requestPermissionDelegate.setDialogParams(dialogInfo);
		requestPermissionDelegate.setRequestCode(12306);
		requestPermissionDelegate.build().show();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from settings, message 0 continues the flow if permission is now held;
		// otherwise AndroidUtil.end is called.
		if (requestCode == 12306) {
			if (PermissionHelper.hasPermissions(this, storagePermissions)) {
				handler.sendEmptyMessage(0);
			} else {
				AndroidUtil.end(this);
			}
		}
	}

}
