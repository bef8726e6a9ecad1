/*
 * Plays videos through the shared PlayerController in a draggable overlay window, and registers
 * itself as that controller's prepared, error, completion and state listener. onCreate builds and
 * attaches the window, hooks up the buttons and touch layer, and registers a receiver for
 * list-refresh broadcasts. onStartCommand loads the list and position from the intent and
 * DataHolder. It then either resizes the surface for a player that was handed over already loaded,
 * or starts the current item. The player callbacks resume saved positions, move to the next item
 * on completion, or close the window on error. The static currentVideo, videoType and instance
 * fields are shared outside this class, and positions go to VideoListCache or to ProgressStore
 * depending on videoType.
 */
package com.prisario.videoplayer.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.q;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prisario.videoplayer.activity.VideoPlayActivity;
import com.prisario.videoplayer.cache.VideoListCache;
import com.prisario.videoplayer.entity.VideoItem;
import com.prisario.videoplayer.mode.PlayHistoryManager;
import com.prisario.videoplayer.mode.PlayerCompletionListener;
import com.prisario.videoplayer.mode.PlayerController;
import com.prisario.videoplayer.mode.PlayerErrorListener;
import com.prisario.videoplayer.mode.PlayerPreparedListener;
import com.prisario.videoplayer.mode.PlayerStateListener;
import com.prisario.videoplayer.mode.record.ProgressStore;
import com.lb.library.DataHolder;
import util.DensityUtil;
import com.lb.library.ScreenUtil;
import util.ToastUtil;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 用MP在悬浮窗中播放视频
 */
public class VideoMPlayService extends Service implements SurfaceHolder.Callback,
                                                          View.OnClickListener,
                                                          View.OnTouchListener,
                                                          PlayerErrorListener,
                                                          PlayerPreparedListener,
                                                          PlayerCompletionListener,
														  PlayerStateListener{
	/**
	 * Index of currentVideo in videoList; switchVideo wraps it at both ends, and it is passed on
	 * to the full-screen activity.
	 */
	private int listPosition;
	/**
	 * 1 keeps resume positions inside the cached list items; any other value keeps them in
	 * ProgressStore and allows play-time records.
	 */
	public static int videoType = 0;
	/**
	 * May become null when switchVideo runs on an empty list.
	 */
	public static VideoItem currentVideo;
	/**
	 * Controls whether previous/next buttons show and whether play times are recorded; it is true
	 * when the intent lacks the extra.
	 */
	boolean isLocal;
	private boolean isInitialized = false;
	private boolean isFinished = false;
	private WindowManager windowManager;
	public  FrameLayout floatView;
	private WindowManager.LayoutParams layoutParams;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private FrameLayout touchLayer;
	private FrameLayout controllerLayer;
	private ImageView previousButton;
	ImageView playButton;
	private ImageView nextButton;
	FrameLayout topLayout;
	LinearLayout bottomLayout;
	Handler handler = new Handler();
	/**
	 * Replaced from DataHolder in onStartCommand and pruned by the refresh receiver, which reaches
	 * it through package access.
	 */
	ArrayList videoList = new ArrayList();
	/**
	 * The down and move values decide whether a touch is a drag.
	 */
	private float downRawX, downRawY, moveRawX, moveRawY, upRawX, upRawY;
	/**
	 * Overlay size in pixels, fixed in onCreate at four fifths of the screen width with a 16:9
	 * height.
	 */
	private int floatWidth, floatHeight;
	/**
	 * True when playback arrives already loaded; surfaceCreated then only attaches the display and
	 * starts, without calling play.
	 */
	private boolean isFloatPlay = true;
	private VideoMPlayService$RefreshListReceiver refreshReceiver;
	private int statusBarHeight;
	/**
	 * Resume point computed in onPrepared before seeking.
	 */
	private int currentPosition;
	/**
	 * Forwarded unchanged to the full-screen activity; it is null when the intent lacks the extra.
	 */
	private String networkStream = "";

	/**
	 * Set by the close button and by failures; when it stays false, as after the full-screen
	 * button, onDestroy leaves the shared player unreleased.
	 */
	private boolean releaseOnDestroy = false;
	/**
	 * Assigned in onCreate; getInstance returns null before the first creation.
	 */
	public static VideoMPlayService instance;

	ProgressBar loadingBar;

	public static VideoMPlayService getInstance(){
		return instance;
	}
	static{
		q.l();
	}

	/**
	 * 保存视频播放时间
	 */
	private static void saveRememberDuration(VideoItem item, int duration){
		// Stores duration as the item's last position. For videoType 1, it also updates every
		// cached entry with the same id and writes the list back; otherwise it saves to
		// ProgressStore by id. History listeners are then notified. A null item is ignored.
		Log.e("mytest","--->>> saveRememberDuration 保存当前播放时长");
		if(null != item){
			item.setLastPosition(duration);
			if(videoType == 1){
				ArrayList videoItems = VideoListCache.getList();
				if(null != videoItems){
					for(Iterator iterator = videoItems.iterator();
						iterator.hasNext();){
						VideoItem video = ((VideoItem) iterator.next());
						if(video.getId() == item.getId()){
							video.setLastPosition(duration);
						}
					}
					VideoListCache.setList(videoItems);
				}
			}else{
				ProgressStore.getInstance().savePosition(item.getId(), duration);
			}
			PlayHistoryManager.getInstance().notifyDataChanged();
		}
	}

	/**
	 * Posted when playback is prepared, started or resumed, and removed on pause and close.
	 */
	public  Runnable progressUpdater = new ProgressUpdateRunnable(this);

	public void onCreate(){
		Log.e("mytest", "--->>>NetworkPlayService:onCreate");
		super.onCreate();
		Log.e("intent", "--->>>NetworkPlayService:setMPlayerListener");
		// Callbacks from the shared controller reach this service until unregisterPlayerListeners
		// clears them.
		PlayerController.getInstance().setPreparedListener(this);
		PlayerController.getInstance().setErrorListener(this);
		PlayerController.getInstance().setCompletionListener(this);
		PlayerController.getInstance().setStateListener(this);
		layoutParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication()
				.getSystemService(getApplication().WINDOW_SERVICE);
		// Below API 26 the overlay uses TYPE_SYSTEM_ALERT; from 26 on, apps must use
		// TYPE_APPLICATION_OVERLAY.
		if(Build.VERSION.SDK_INT < 26) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input still goes to the app underneath; the screen stays on while
		// the overlay shows.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Top-left gravity makes x and y plain offsets from the screen corner, which the drag code
		// assumes.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Stays 0 when the system dimension is missing; onTouch subtracts it from the raw touch Y.
		int statueHeightId = getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
		if (statueHeightId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(statueHeightId);
		}
		// E.g. a 1080-pixel-wide screen gives width 864 and height 864*9/16 = 486.
		floatWidth = ScreenUtil.getScreenWidth(getApplication()) * 4 / 5;
		floatHeight = floatWidth * 9 / 16;
		layoutParams.x = DensityUtil.dp2px(this, 6f);
		layoutParams.y = DensityUtil.dp2px(this, 60f);
		layoutParams.width = floatWidth;
		layoutParams.height = floatHeight;
		floatView = (FrameLayout) LayoutInflater.from(getApplication())
				.inflate(R.layout.layout_network_float, null);
		windowManager.addView(floatView, layoutParams);
		floatView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		floatView.findViewById(R.id.network_float_close).setOnClickListener(this);
		floatView.findViewById(R.id.network_float_full).setOnClickListener(this);
		previousButton = (ImageView) floatView.findViewById(R.id.network_float_previous);
		previousButton.setOnClickListener(this);
		playButton = (ImageView) floatView.findViewById(R.id.network_float_play);
		playButton.setOnClickListener(this);
		nextButton = (ImageView) floatView.findViewById(R.id.network_float_next);
		nextButton.setOnClickListener(this);
		topLayout = (FrameLayout) floatView.findViewById(R.id.top_layout);
		bottomLayout = (LinearLayout) floatView.findViewById(R.id.bottom_layout);

		loadingBar = (ProgressBar) floatView.findViewById(R.id.loading_progress_bar);
		loadingBar.setVisibility(View.VISIBLE);
		surfaceView = (SurfaceView) floatView
				.findViewById(R.id.network_float_surface_view);
		touchLayer = (FrameLayout) floatView.findViewById(R.id.float_touch_event);
		// Every drag and tap goes through this layer, whose listener consumes all events.
		touchLayer.setOnTouchListener(this);
		controllerLayer = (FrameLayout) floatView.findViewById(R.id.float_controller);
		surfaceHolder = surfaceView.getHolder();
		// The display is only supplied in surfaceCreated, which is where handed-over playback
		// starts.
		surfaceHolder.addCallback(this);
		instance = this;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prisario.refresh.video.list");
		refreshReceiver = new VideoMPlayService$RefreshListReceiver(this);
		// The receiver stays registered until onDestroy.
		registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * Started only, never bound.
	 */
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public int onStartCommand(Intent intent,
							  int flags,
							  int startId){
		Log.e("intent", "--->>>NetworkPlayService:onStartCommand");
		// A null intent leaves all state as it was.
		if(intent != null){
			videoType = intent.getIntExtra("video_type", 0);
			listPosition = intent.getIntExtra("key_list_position", 0);
			isLocal = intent.getBooleanExtra("key_is_local", true);
			isFloatPlay = intent.getBooleanExtra("activity_float_play", false);
			networkStream = intent.getStringExtra("key_network_stream");
			Log.e("intent", "--->>>NetworkPlayService:isLocalVideo:" + isLocal);
			// A list stored under this key replaces videoList; without one, the previous list and
			// currentVideo remain.
			ArrayList videoItems = (ArrayList) DataHolder.get("kry_video_items",
					false);
			if(null != videoItems){
				videoList.clear();
				videoList.addAll(videoItems);
				if(!videoList.isEmpty()){
					// listPosition is used as given, so it must lie within the new list.
					currentVideo = (VideoItem) videoList.get(listPosition);
				}
			}
			if(isLocal){
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			}else{
				previousButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			}

			// Handover mode only resizes here and resumes in surfaceCreated; otherwise playback
			// starts now.
			if(isFloatPlay){
				adjustSurfaceSize();
			}else{
				playCurrent();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Saves the current position, cancels both pending tasks, detaches the overlay once by nulling
	 * floatView, and stops the service. Callers decide separately whether the player gets
	 * released.
	 */
	public final void close(){
		saveRememberDuration(currentVideo, PlayerController.getInstance().getCurrentPosition());
		if(hideControllerTask != null){
			handler.removeCallbacks(hideControllerTask);
		}
		if(progressUpdater != null){
			handler.removeCallbacks(progressUpdater);
		}
		if(floatView != null){
			windowManager.removeView(floatView);
			floatView = null;
		}
		stopSelf();
	}

	public void onDestroy(){
		super.onDestroy();
		if(releaseOnDestroy){
			// Only after close or failure; after a full-screen handover the player keeps its
			// state.
			PlayerController.getInstance().release();
		}
		unregisterReceiver(refreshReceiver);
	}

	public void surfaceCreated(SurfaceHolder holder){
		try {
			PlayerController.getInstance().setDisplay(holder);
			// In handover mode the player already holds a video, so setting the display and
			// starting is enough.
			if(isFloatPlay){
				PlayerController.getInstance().start();
				handler.post(progressUpdater);
				recordPlayTime();
			}else{
				// Local items are played again here now that a display exists; network items rely
				// on the play call from onStartCommand.
				if(isLocal){
					PlayerController.getInstance().setDisplay(holder);
					playCurrent();
				}
			}
		} catch (Exception e) {
			// Any exception from the controller is treated as a failed playback and closes the
			// window.
			onPlayFailed();
		}

	}

	public void surfaceChanged(SurfaceHolder holder,
			int format,
			int width,
			int height){
		Log.e("mytest", "--->>>NetworkPlayService:---surfaceChangedMPlayer:" + PlayerController.getInstance().isPlaying());
	}

	public void surfaceDestroyed(SurfaceHolder holder){
	}

	/**
	 * 切换视频
	 * @param isNext
	 */
	private void switchVideo(boolean isNext, boolean isComplete) {
		// Pauses and saves the current position, using 0 after completion so the finished video
		// restarts next time. It then steps listPosition with wraparound, e.g. size 3: next from 2
		// gives 0, previous from 0 gives 2. Forward skips null items and ids of -1, while backward
		// skips only nulls. An empty list yields a null currentVideo.
		VideoItem video;
		if(PlayerController.getInstance() != null) {
			if(PlayerController.getInstance().isPlaying()){
				PlayerController.getInstance().pause();
			}
			if(!isComplete) {
				saveRememberDuration(currentVideo, PlayerController.getInstance().getCurrentPosition());
			}else{
				saveRememberDuration(currentVideo, 0);
			}
		}
		if (isNext) {
			while (true) {
				if (videoList == null || videoList.isEmpty()) {
					video = null;
					break;
				} else {
					listPosition++;
					if (listPosition >= videoList.size()) {
						listPosition = 0;
					}
					video = (VideoItem) videoList.get(listPosition);
					if(video != null && video.getId() != -1) {
						break;
					}
				}
			}
		} else {
			while (true){
				if (videoList == null || videoList.isEmpty()) {
					video = null;
					break;
				}
				listPosition--;
				if (listPosition < 0){
					listPosition = videoList.size() - 1;
				}
				video = (VideoItem) videoList.get(listPosition);
				if(video != null){
					break;
				}
			}
		}
		currentVideo = video;
		playCurrent();
	}

	/**
	 * 按视频宽高比调节SurfaceView宽高
	 */
	private void adjustSurfaceSize() {
		// Landscape videos fill the whole overlay. Others keep the overlay height and scale the
		// width by the aspect ratio, e.g. a 720x1280 video in a 486-high overlay gets width
		// 720*486/1280 = 273. Equal sides take the second branch. The controller bars are then
		// shown and their hide timer restarted.
		Log.e("mytest", "--->>>NetworkPlayService:float setSurfaceViewSize");
		if (PlayerController.getInstance() != null) {
			Log.e("mytest","width:"+PlayerController.getInstance().getVideoWidth()+"---height:"+PlayerController.getInstance().getVideoHeight());
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView
					.getLayoutParams();
			if (PlayerController.getInstance().getVideoWidth() > PlayerController.getInstance().getVideoHeight()) {
				params.width = floatWidth;
				params.height = floatHeight;
			} else {
				params.height = floatHeight;
				params.width = PlayerController.getInstance().getVideoWidth() * floatHeight
						/ PlayerController.getInstance().getVideoHeight();
			}
		}
		topLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		showControllers();
	}

	/**
	 * 开始播放视频
	 */
	private void playCurrent(){
		// The resume seek happens later, in onPrepared.
		PlayerController.getInstance().play(currentVideo);
		recordPlayTime();
	}

	private void showControllers() {
		// Cancelling first leaves at most one pending hide, which runs 3000 ms after the last
		// call.
		cancelHideControllers();
		handler.postDelayed(hideControllerTask, 3000);
	}

	/**
	 * Field initializers finish at construction, so this is set before any callback can schedule
	 * or remove it.
	 */
	private Runnable hideControllerTask = new HideControllerRunnable(this);

	private void cancelHideControllers() {
		handler.removeCallbacks(hideControllerTask);
	}

	private void recordPlayTime() {
		// Only local items outside videoType 1 get a timestamp keyed by id; currentVideo must be
		// non-null here.
		if (isLocal && videoType != 1) {
			ProgressStore.getInstance().savePlayTime(currentVideo.getId(), System.currentTimeMillis());
			PlayHistoryManager.getInstance().notifyDataChanged();
		}
	}

	public void onClick(View v){
		switch (v.getId()){
			case R.id.network_float_close:
				// releaseOnDestroy is set after close() but still takes effect, since onDestroy
				// runs after stopSelf, once this handler has returned.
				close();
				unregisterPlayerListeners();
				releaseOnDestroy = true;
				break;
			case R.id.network_float_full:
			    // The player is paused and detached but not released, so the activity can take it
			    // over with the same list via DataHolder and the position via extras.
			    if(PlayerController.getInstance().isPlaying()){
			        PlayerController.getInstance().pause();
				}
				unregisterPlayerListeners();
				Intent intent = new Intent(VideoMPlayService.this,VideoPlayActivity.class);
				intent.putExtra("service_full_screen",true);
				intent.putExtra("video_type",videoType);
				intent.putExtra("key_list_position",listPosition);
				intent.putExtra("key_is_local",isLocal);
				intent.putExtra("key_network_stream",networkStream);
				DataHolder.put("kry_video_items",videoList);
				// A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				close();
			    break;
			case R.id.network_float_previous:
				switchVideo(false,false);
				break;
			case R.id.network_float_play:
			// Toggles play/pause together with the progress updater; the button's selected state
			// then mirrors isPlaying.
			if(PlayerController.getInstance() != null){
				if(PlayerController.getInstance().isPlaying()) {
					PlayerController.getInstance().pause();
					handler.removeCallbacks(progressUpdater);
				}else{
					PlayerController.getInstance().start();
					handler.post(progressUpdater);
				}
			}
			playButton.setSelected(PlayerController.getInstance().isPlaying());
			break;
			case R.id.network_float_next:
				switchVideo(true,false);
				break;
		}
	}

	/**
	 * Moving 10 px or more on either axis from the down point counts as a drag, and the window is
	 * then centred on the finger. E.g. a finger at (500, 900) with an 864x486 overlay and a 63 px
	 * status bar gives x 68 and y 594. Down cancels hiding; up shows the bars and restarts the
	 * timer. Every event is consumed.
	 */
	public boolean onTouch(View v,
			MotionEvent event){
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN :
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				cancelHideControllers();
				break;
			case MotionEvent.ACTION_MOVE :
				moveRawX = event.getRawX();
				moveRawY = event.getRawY();
				if (Math.abs(moveRawX - downRawX) >= 10
						|| Math.abs(moveRawY - downRawY) >= 10) {
					layoutParams.x = (int) event.getRawX() - (floatWidth / 2);
					layoutParams.y = (int) event.getRawY() - (floatHeight / 2)
							- statusBarHeight;
					windowManager.updateViewLayout(floatView, layoutParams);
				}
				break;
			case MotionEvent.ACTION_CANCEL :
				break;
			case MotionEvent.ACTION_UP :
				upRawX = event.getRawX();
				upRawY = event.getRawY();
				topLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				showControllers();
				break;
		}
		return true;
	}

	/**
	 * Clears all four callbacks on the shared controller so it stops calling this service.
	 */
	private static void unregisterPlayerListeners() {
		PlayerController.getInstance().setPreparedListener((PlayerPreparedListener) null);
		PlayerController.getInstance().setErrorListener((PlayerErrorListener) null);
		PlayerController.getInstance().setCompletionListener((PlayerCompletionListener) null);
		PlayerController.getInstance().setStateListener((PlayerStateListener) null);
	}

	/**
	 * For local items, reads the saved position from the item when videoType is 1, otherwise from
	 * ProgressStore. It resumes only for durations above 20000 with a position above 0, winding
	 * positions past 10000 back by 5000: 60000 becomes 55000, 8000 stays 8000. Anything else seeks
	 * to 0.
	 */
	@Override
	public final void onPrepared() {
		Log.e("mytest", "--->>>NetworkPlayService:onPrepared");
		handler.post(progressUpdater);
		adjustSurfaceSize();
		if (isLocal) {
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			if(videoType == 1){
				currentPosition = currentVideo.getLastPosition();
			}else{
				currentPosition = ProgressStore.getInstance().getPosition(currentVideo.getId());
			}
			if(currentVideo.getDuration() > 20000  && currentPosition > 0){
				if(currentPosition > 10000){
					currentPosition -= 5000;
				}
				currentVideo.setLastPosition(currentPosition);
				PlayerController.getInstance().seekTo(currentPosition);
				ToastUtil.show(this, R.string.played_location);
			}else{
				PlayerController.getInstance().seekTo(0);
			}
		} else {
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
		// Marks the button as playing and reapplies the window layout after the resize.
		playButton.setSelected(true);
		windowManager.updateViewLayout(floatView, layoutParams);
	}
	@Override
	public final void onCompletion() {
		// Moves to the next item and saves position 0 for the finished one.
		switchVideo(true, true);
		
	}
	/**
	 * 播放出错时提示并关闭悬浮窗
	 */
	@Override
	public final void onPlayFailed() {
		Toast.makeText(this, R.string.video_error, Toast.LENGTH_SHORT).show();
		close();
		unregisterPlayerListeners();
		releaseOnDestroy = true;
		
	}
	@Override
	public final void onError(int what, int extra) {
		// The pair (-38, 0) is ignored without closing; any other error shows a toast, closes the
		// window and marks the player for release.
		if (what == -38 && extra == 0) {
		    return;
		}
		Toast.makeText(this, R.string.video_error, Toast.LENGTH_SHORT).show();
		close();
		unregisterPlayerListeners();
		releaseOnDestroy = true;
	}


}
