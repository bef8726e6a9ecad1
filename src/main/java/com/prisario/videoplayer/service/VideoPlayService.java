/*
 * Shows a draggable floating video window over other apps and plays a list of local video files in
 * it through the player that MyApplication holds. Callers start it with intents: one creates the
 * window for a chosen video, one switches videos, and one replaces the list, which always travels
 * through PrefsStore under "key_video_list". Once the window's surface exists, the player is
 * rebuilt and a file is opened. When the file is prepared, playback seeks to the saved position
 * and starts. On completion it moves to the next valid entry. Closing saves the position, releases
 * the player, removes the window and stops the service.
 */
package com.prisario.videoplayer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import lib.player.core.data.DataSaver;
import lib.player.core.data.store.PrefsStore;
import lib.player.core.data.media.PlayHistoryManager;
import lib.player.core.data.media.PlayStateListener;
import lib.player.core.data.media.VideoPlayer;

import com.prisario.videoplayer.activity.VideoPlayActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.Video;
import com.lb.library.AndroidUtil;
import com.lb.library.LogUtil;
import com.mine.videoplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Handles its own window, touch, surface and player callbacks, so all state lives in this one
 * instance and is reached elsewhere through getInstance.
 */
public class VideoPlayService extends Service implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, PlayStateListener {
	private final static String TAG = "jdoe_" + VideoPlayService.class.getSimpleName();
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	public RelativeLayout floatView;
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private SurfaceView surfaceView;
	/**
	 * Position of currentVideo in videoList; nextVideo and previousVideo move it and wrap at both
	 * ends.
	 */
	private int currentIndex;
	public Video currentVideo;
	/**
	 * Raw list whose elements are cast to Video wherever they are read.
	 */
	private ArrayList videoList;
	private SurfaceHolder surfaceHolder;
	private Context context;
	/**
	 * Source type passed with each intent; list updates are applied only when their type matches
	 * it, and type 2 skips recording the last play time.
	 */
	public int fromType;
	// 视频悬浮窗口的宽高
	private int floatWidth, floatHeight;
	// 屏幕的宽高和状态栏高度
	private int screenWidth, screenHeight, statusBarHeight;
	/**
	 * Touch point inside the window at ACTION_DOWN, kept so that dragging does not make the window
	 * jump to the finger.
	 */
	private float touchOffsetX, touchOffsetY;
	/**
	 * Raw screen coordinates at ACTION_DOWN; isTapGesture measures movement from here.
	 */
	private float downX, downY;
	private ImageView playButton;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while the service is
	 * not running.
	 */
	private static VideoPlayService instance;
	private HomeWatcherReceiver homeWatcher = null;
	/**
	 * Created when the service object is built, so posted runnables run on that thread.
	 */
	private Handler handler = new Handler();

	private Runnable hideRunnable = new HideControlsRunnable(this);

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		// Window is two thirds of the display width at 16:9; e.g. a 1080 px display gives 720 by
		// 405.
		floatWidth = 2 * AndroidUtil.getDisplayWidth(context) / 3;
		floatHeight = floatWidth * 9 / 16;
		screenWidth = AndroidUtil.getScreenWidth(context);
		screenHeight = AndroidUtil.getScreenHeight(context);
		statusBarHeight = AndroidUtil.getStatusBarHeight(context);

		//注册一个监听Home键状态的广播
		homeWatcher = new HomeWatcherReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// The receiver is registered on the application context and is unregistered in onDestroy.
		context.registerReceiver(homeWatcher, intentFilter);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

	}

	@Override
	public void onClick(View v) {
		Video videoItem;
		switch (v.getId()) {
		// Saves the position and stops the player before the window goes away, so the full screen
		// activity can resume from the saved point. The service itself keeps running.
		case R.id.title_float_full:// 全屏
			if (videoList == null || videoList.isEmpty()) {
				Toast.makeText(this, getString(R.string.not_data_list), Toast.LENGTH_SHORT).show();
				break;
			}

			VideoPlayer videoPlayer = MyApplication.instance.getMediaPlayer();
			if (videoPlayer != null && videoPlayer.isAvailable()) {
				int currentPosition = videoPlayer.getCurrentPosition();
				saveProgress(currentPosition);
				if (videoPlayer.isPlaying()) {
					videoPlayer.stop();
				}
			}
			if (floatView != null) {
				windowManager.removeView(floatView);
				floatView = null;
			}
			Intent intent = new Intent(context, VideoPlayActivity.class);
			// NEW_TASK is required because the activity is started from a service context rather
			// than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
			break;
		case R.id.title_float_close:
			closeFloatView();
			break;
		case R.id.bottom_float_play:
			VideoPlayer videoPlayer1 = MyApplication.instance.getMediaPlayer();
			if (videoPlayer1 != null && videoPlayer1.isAvailable()) {
				if (videoPlayer1.isPlaying()) {
					videoPlayer1.pause();
				} else {
					videoPlayer1.start();
				}
			}
			break;
		case R.id.bottom_float_next:
			// Toggles the controls before switching, so a visible bar is hidden and its pending
			// auto hide is cancelled.
			toggleControls();

			videoItem = nextVideo();
			if (videoItem != null) {
				VideoPlayer videoPlayer2 = MyApplication.instance.getMediaPlayer();
				if (videoPlayer2 != null && videoPlayer2.isAvailable()) {
					int currentPosition = videoPlayer2.getCurrentPosition();
					// Progress must be saved before changeVideo, which replaces currentVideo;
					// saving afterwards would store the old position under the new video.
					saveProgress(currentPosition);
					if (videoPlayer2.isPlaying()) {
						videoPlayer2.pause();
						changeVideo(videoItem);
					} else {
						changeVideo(videoItem);
					}
				} else {
					changeVideo(videoItem);
				}
			} else {
				Toast.makeText(this, getString(R.string.not_data_list), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bottom_float_previous:
			toggleControls();
			videoItem = previousVideo();
			if (videoItem != null) {
				VideoPlayer videoPlayer3 = MyApplication.instance.getMediaPlayer();
				if (videoPlayer3 != null && videoPlayer3.isAvailable()) {
					int currentPosition = videoPlayer3.getCurrentPosition();
					saveProgress(currentPosition);
					if (videoPlayer3.isPlaying()) {
						videoPlayer3.pause();
						changeVideo(videoItem);
					} else {
						changeVideo(videoItem);
					}
				} else {
					changeVideo(videoItem);
				}
			} else {
				Toast.makeText(this, getString(R.string.not_data_list), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				LogUtil.log(TAG, "--->>> onStartCommand action : " + action);
				if ("action_start_player".equals(action)) {
					// The float view is created only when the requested video's id is found in the
					// stored list, and currentIndex is then set to its position. A video missing
					// from the list opens no window.
					currentVideo = (Video) intent.getSerializableExtra("key_video_item");
					fromType = intent.getIntExtra("key_from_type", 0);
					videoList = (ArrayList) PrefsStore.get("key_video_list", false);
					LogUtil.log("MyTest", "Float...--->>> 开始播放：" + (videoList == null ? null : videoList.size()) + " 进入类型：" + fromType);

					if (currentVideo != null && videoList != null) {
						for (int i = 0; i < videoList.size(); i++) {
							Video videoItem = (Video) videoList.get(i);
							if (currentVideo.getId() == videoItem.getId()) {
								currentIndex = i;
								createFloatView();
								break;
							}
						}
					}
				} else if ("action_change_player".equals(action)) {
					// Switches videos inside an existing window. The item must be found in the
					// stored list; otherwise nothing changes.
					Video videoItem = (Video) intent.getSerializableExtra("key_video_item");
					fromType = intent.getIntExtra("key_from_type", 0);
					videoList = (ArrayList) PrefsStore.get("key_video_list", false);
					LogUtil.log(TAG, "--->>> 改变播放：" + (videoList == null ? null : videoList.size()) + " 进入类型：" + fromType);

					if (videoItem != null && videoList != null) {
						for (int i = 0; i < videoList.size(); i++) {
							Video v = (Video) videoList.get(i);
							if (videoItem.getId() == v.getId()) {
								currentIndex = i;

								VideoPlayer videoPlayer = MyApplication.instance.getMediaPlayer();
								if (videoPlayer != null && videoPlayer.isAvailable()) {
									int currentPosition = videoPlayer.getCurrentPosition();
									saveProgress(currentPosition);
									if (videoPlayer.isPlaying()) {
										videoPlayer.pause();
									}
								}
								changeVideo(videoItem);
								break;
							}
						}
					}
				} else if ("action_update_items".equals(action)) {
					int type = intent.getIntExtra("key_from_type", 0);
					// The update is ignored unless it comes from the same source type as the
					// running playlist. An empty or null list also leaves the old list in place.
					if (type == fromType) {
						ArrayList list = (ArrayList) PrefsStore.get("key_video_list", false);
						if (list != null && !list.isEmpty()) {
							videoList = list;
							if (currentVideo != null) {
								// Re-finds the playing video in the new list; if it is absent,
								// currentIndex keeps its old value.
								for (int i = 0; i < videoList.size(); i++) {
									if (currentVideo.getId() == ((Video) videoList.get(i)).getId()) {
										currentIndex = i;
										break;
									}
								}
							}
							LogUtil.log(TAG, "--->>> 更新数据：" + videoList.size() + " 进入类型：" + fromType + " 和当前下标：" + currentIndex);
						}
					}
				}
			}
		}
		// Sticky, so the system may recreate the service with a null intent, which the check above
		// ignores.
		return START_STICKY;
	}

	/**
	 * The position is written into the Video object through setPlayCount, and onPrepared later
	 * reads it back with getPlayCount to seek. It is also stored in the play history and
	 * persisted.
	 */
	private void saveProgress(int currentPosition) {
		LogUtil.log(TAG, "--->>> 保存最近播放时长");
		if (currentVideo != null) {
			currentVideo.setPlayCount(currentPosition);
			PlayHistoryManager.getInstance().savePlayPosition(currentVideo.getId(), currentPosition);
			DataSaver.getInstance().save();
		}
	}

	// 更新视频列表数据
	public static void updateVideoList(Context context, ArrayList videoList, int fromType) {
		Intent intent = new Intent(context, VideoPlayService.class);
		intent.setAction("action_update_items");
		intent.putExtra("key_from_type", fromType);
		PrefsStore.put("key_video_list", videoList);
		context.startService(intent);
	}

	// 改变当前播放的视频
	private void changeVideo(Video videoItem) {
		LogUtil.log(TAG, "--->>> changeVideo 更换当前播放的视频文件");
		// Items with id -1 are treated as placeholders and never played. The player is rebuilt on
		// surfaceHolder, so the float view must already exist.
		if (videoItem != null && videoItem.getId() != -1) {
			currentVideo = videoItem;
			MyApplication.instance.releaseMediaPlayer();
			MyApplication.instance.initMediaPlayer(surfaceHolder, this);

			startPlayback();
		}
	}

	/**
	 * Player creation happens here, so playback for a new window starts only once its surface is
	 * ready.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.log(TAG, "--->>> surfaceCreated");
		// 初始化媒体管理类
		scheduleHideControls();
		MyApplication.instance.releaseMediaPlayer();
		MyApplication.instance.initMediaPlayer(surfaceHolder, this);

		startPlayback();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Resets the saved position to 0 so the finished video restarts from the beginning. If no
	 * valid next item exists, the window closes.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.log(TAG, "--->>> onCompletion 播放完毕");
		VideoPlayer videoPlayer = MyApplication.instance.getMediaPlayer();
		if (videoPlayer != null && videoPlayer.isAvailable()) {
			saveProgress(0); // 播放完毕，进度归0
		}
		Video videoItem = nextVideo();
		if (videoItem != null) {
			changeVideo(videoItem);
		} else {
			closeFloatView();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.log(TAG, "--->>> onPrepared 准备播放");
		updateVideoSize();
		// Pauses any other playback the app's serviceManager reports, so that only one plays at a
		// time.
		if (MyApplication.instance.serviceManager.isPlaying()) {
			MyApplication.instance.serviceManager.pause();
		}

		if (currentVideo != null) {
			if (fromType != 2) {
				PlayHistoryManager.getInstance().saveLastPlayTime(currentVideo.getId(), System.currentTimeMillis());
				DataSaver.getInstance().save();
			}

			VideoPlayer videoPlayer = MyApplication.instance.getMediaPlayer();
			if (videoPlayer != null && videoPlayer.isAvailable()) {
				int previousPlayCount = currentVideo.getPlayCount();
				// Seeks to the position stored by saveProgress; negative values become 0. The
				// display is attached before start.
				videoPlayer.mediaPlayer.seekTo(previousPlayCount <= 0 ? 0 : previousPlayCount);
				videoPlayer.mediaPlayer.setDisplay(surfaceHolder);
				videoPlayer.start();
			}
		}
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogUtil.log(TAG, "--->>> onError 播放错误：" + what + ":" + extra);
		closeFloatView();
		AndroidUtil.showToast(context, R.string.video_error);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log(TAG, "--->>> onDestroy");
		instance = null;
		if (homeWatcher != null) {
			context.unregisterReceiver(homeWatcher);
		}
		closeFloatView();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// A drag moves the window; movement of 6 px or less on each axis counts as a tap, which
		// toggles the controls.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchOffsetX = motionEvent.getX();
			touchOffsetY = motionEvent.getY();
			downX = motionEvent.getRawX();
			downY = motionEvent.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			layoutParams.x = (int) (motionEvent.getRawX() - touchOffsetX);
			// Subtracts the status bar height because the window's y is measured below the status
			// bar while raw y is measured from the screen top.
			layoutParams.y = (int) (motionEvent.getRawY() - statusBarHeight - touchOffsetY);
			windowManager.updateViewLayout(floatView, layoutParams);

			// Once the finger has moved past the tap threshold, visible controls are hidden by
			// toggling.
			if (isTapGesture(motionEvent) || !areControlsVisible()) {
				break;
			}
			toggleControls();
			break;
		case MotionEvent.ACTION_UP:
			if (!isTapGesture(motionEvent)) {
				// After a drag the controls get a fresh auto hide delay instead of being toggled.
				scheduleHideControls();
				break;
			}
			toggleControls();
			break;
		}
		return true;
	}

	@Override
	public void onPlayStateChanged(boolean isPlaying) {
		LogUtil.log(TAG, "--->>> onPlayState 播放状态：" + isPlaying);
		// playButton is only assigned in createFloatView, so this needs the window to have been
		// created.
		playButton.setImageDrawable(getResources().getDrawable(isPlaying ? R.drawable.video_stop_selector : R.drawable.video_play_selector));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.log(TAG, "--->>> onConfigurationChanged");
		if (windowManager != null && layoutParams != null && floatView != null) {
			// Re-centres the window. The width and height read in onCreate are swapped in
			// landscape, e.g. a 1080 px width with a 720 px window gives x = 540 - 360 = 180 in
			// portrait.
			if (AndroidUtil.isLandscape(context)) {
				layoutParams.x = screenHeight / 2 - floatWidth / 2;
				layoutParams.y = screenWidth / 2 - floatHeight / 2;
			} else {
				layoutParams.x = screenWidth / 2 - floatWidth / 2;
				layoutParams.y = screenHeight / 2 - floatHeight / 2;
			}
			windowManager.updateViewLayout(floatView, layoutParams);
			updateVideoSize();
		}
	}

	/**
	 * Shows both bars unless both are already visible. Showing them schedules an auto hide, and
	 * hiding them cancels any pending one.
	 */
	final void toggleControls() {
		boolean isControlsVisible = areControlsVisible();
		titleLayout.setVisibility(isControlsVisible ? View.GONE : View.VISIBLE);
		bottomLayout.setVisibility(isControlsVisible ? View.GONE : View.VISIBLE);
		if (isControlsVisible) {
			cancelHideControls();
		} else {
			scheduleHideControls();
		}
	}

	/**
	 * Advances with wraparound, e.g. with 3 items index 2 becomes 0. It recurses to skip entries
	 * that are null or have id -1, and returns null for an empty or null list.
	 */
	private Video nextVideo() {
		Video videoItem;
		if (videoList != null && videoList.size() > 0) {
			currentIndex++;
			if (currentIndex > videoList.size() - 1) {
				currentIndex = 0;
			}
			videoItem = (Video) videoList.get(currentIndex);
			if (videoItem == null || videoItem.getId() == -1) {
				videoItem = nextVideo();
			}
		} else {
			videoItem = null;
		}
		return videoItem;
	}

	private boolean isTapGesture(MotionEvent motionEvent) {
		float tapMoveCount = 6F;
		return Math.abs(motionEvent.getRawX() - downX) < tapMoveCount && Math.abs(motionEvent.getRawY() - downY) < tapMoveCount;
	}

	/**
	 * Mirror of nextVideo: index 0 wraps to the last item, and invalid entries are skipped by
	 * recursion.
	 */
	private Video previousVideo() {
		Video videoItem;
		if (videoList != null && videoList.size() > 0) {
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = videoList.size() - 1;
			}
			videoItem = (Video) videoList.get(currentIndex);
			if (videoItem == null || videoItem.getId() == -1) {
				videoItem = previousVideo();
			}
		} else {
			videoItem = null;
		}
		return videoItem;
	}

	/**
	 * Letterboxes the video inside the window. For a 720x405 window and a 640x480 video, the video
	 * ratio is below the window ratio, so the height becomes 405 and the width about 540. Equal
	 * ratios keep the window size, and an unknown video size gives 0x0.
	 */
	private void updateVideoSize() {
		VideoPlayer videoPlayer = MyApplication.instance.getMediaPlayer();
		if (videoPlayer != null && videoPlayer.isAvailable()) {
			RelativeLayout.LayoutParams surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			int windowWidth = floatWidth;
			int windowHeight = floatHeight;
			int videoWidth = videoPlayer.mediaPlayer != null ? videoPlayer.mediaPlayer.getVideoWidth() : 0;
			int videoHeight = videoPlayer.mediaPlayer != null ? videoPlayer.mediaPlayer.getVideoHeight() : 0;
			int[] videoSize = {windowWidth, windowHeight};
			if (videoWidth > 0 && videoHeight > 0) {
				float windowRatio = (float) windowWidth / (float) windowHeight;
				float videoRatio = (float) videoWidth / (float) videoHeight;

				if (videoRatio > windowRatio) {
					int fitWidth = windowWidth;
					int fitHeight = (int) (videoHeight / (videoWidth / (float) fitWidth));
					videoSize[0] = fitWidth;
					videoSize[1] = fitHeight;
				} else if (videoRatio < windowRatio) {
					int fitHeight = windowHeight;
					int fitWidth = (int) (videoWidth / (videoHeight / (float) fitHeight));
					videoSize[0] = fitWidth;
					videoSize[1] = fitHeight;
				}
			} else {
				videoSize[0] = 0;
				videoSize[1] = 0;
			}
			surfaceParams.width = videoSize[0];
			surfaceParams.height = videoSize[1];
			surfaceView.setLayoutParams(surfaceParams);
		}
	}

	private void createFloatView() {
		LogUtil.log(TAG, "--->>> createFloatView");

		// Removes any previous window so that a repeated start does not stack overlays.
		if (windowManager != null && floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}

		layoutParams = new WindowManager.LayoutParams();
		// From Android O, overlays over other apps must use TYPE_APPLICATION_OVERLAY; older
		// versions use TYPE_PHONE.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}

		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		// NOT_FOCUSABLE leaves key input to whatever is beneath the overlay, and KEEP_SCREEN_ON
		// holds the display awake while the window is shown.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Top-left gravity makes layoutParams.x and y absolute offsets, which onTouch and the
		// centring code rely on.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = floatWidth;
		layoutParams.height = floatHeight;
		if (AndroidUtil.isLandscape(context)) {
			layoutParams.x = screenHeight / 2 - floatWidth / 2;
			layoutParams.y = screenWidth / 2 - floatHeight / 2;
		} else {
			layoutParams.x = screenWidth / 2 - floatWidth / 2;
			layoutParams.y = screenHeight / 2 - floatHeight / 2;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		floatView = (RelativeLayout) inflater.inflate(R.layout.float_layout, null);

		floatView.findViewById(R.id.float_content).setOnTouchListener(this);
		surfaceView = (SurfaceView) floatView.findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Registering the callback makes surfaceCreated start the player once the window is added.
		surfaceHolder.addCallback(this);

		titleLayout = (RelativeLayout) floatView.findViewById(R.id.title_float_layout);
		titleLayout.findViewById(R.id.title_float_close).setOnClickListener(this);
		titleLayout.findViewById(R.id.title_float_full).setOnClickListener(this);

		bottomLayout = (RelativeLayout) floatView.findViewById(R.id.bottom_float_layout);
		bottomLayout.findViewById(R.id.bottom_float_previous).setOnClickListener(this);
		bottomLayout.findViewById(R.id.bottom_float_next).setOnClickListener(this);
		playButton = (ImageView) bottomLayout.findViewById(R.id.bottom_float_play);
		playButton.setOnClickListener(this);
		windowManager.addView(floatView, layoutParams);
	}

	/**
	 * True only when both the title bar and the bottom bar are visible.
	 */
	private boolean areControlsVisible() {
		return titleLayout.getVisibility() == View.VISIBLE && bottomLayout.getVisibility() == View.VISIBLE;
	}

	private void startPlayback() {
		LogUtil.log(TAG, "--->>> 开始播放");
		VideoPlayer videoPlayer = MyApplication.instance.getMediaPlayer();
		if (currentVideo != null && videoPlayer != null && videoPlayer.isAvailable()) {
			// Listeners are set on each call because the underlying player is recreated before
			// every playback.
			videoPlayer.mediaPlayer.setOnPreparedListener(this);
			videoPlayer.mediaPlayer.setOnCompletionListener(this);
			videoPlayer.mediaPlayer.setOnErrorListener(this);

			// Reads the file through its descriptor. Any failure, such as a missing path, closes
			// the window and shows an error toast.
			try {
				File file = new File(currentVideo.getPath());
				FileInputStream fis = new FileInputStream(file);
				videoPlayer.reset();
				videoPlayer.mediaPlayer.setDataSource(fis.getFD());
				videoPlayer.mediaPlayer.prepareAsync();
			} catch (Exception e) {
				LogUtil.log(TAG, "--->>> Exception 播放异常");
				if (LogUtil.debug) {
					e.printStackTrace();
				}
				closeFloatView();
				AndroidUtil.showToast(context, R.string.video_error);
			}
		}
	}

	private void scheduleHideControls() {
		// Cancelling first keeps at most one pending hide, which fires 6000 ms after the last
		// call.
		cancelHideControls();
		handler.postDelayed(hideRunnable, 6000);
	}

	public void cancelHideControls() {
		handler.removeCallbacks(hideRunnable);
	}

	/**
	 * Also ends the service, so later actions need a new start. The shared player is released
	 * whether or not it was playing.
	 */
	public void closeFloatView() {
		LogUtil.log(TAG, "--->>> 关闭悬浮窗");

		VideoPlayer videoPlayer = MyApplication.instance.getMediaPlayer();
		if (videoPlayer != null && videoPlayer.isAvailable()) {
			saveProgress(videoPlayer.getCurrentPosition());
			if (videoPlayer.isPlaying()) {
				videoPlayer.stop();
			}
		}
		MyApplication.instance.releaseMediaPlayer();

		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
		stopSelf();
	}

	public static VideoPlayService getInstance() {
		return instance;
	}

}
