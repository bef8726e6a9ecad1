/*
 * Search screen that hosts the search fragment above a main control bar and a video bar. The three
 * fragments are added only when there is no saved state. onMediaDisplayChanged shows one bar or
 * neither based on the display state: 3 shows the video bar, 4 the main bar, and anything else
 * hides both. It runs for each subscribed event and once at startup, using the player's current
 * listener.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import app.main.MainControlFragment;
import fragment.SearchFragment;

import display.MediaDisplayEvent;

import player2.PlayerManager;

import ui.video.VideoToAudioFragment;

public class ActivitySearch extends BaseActivity {

   @Subscribe
   public void onMediaDisplayChanged(MediaDisplayEvent event) {
   	 switch (event.getDisplay().getState()) {
   		 case 3:
   			 findViewById(R.id.main_control_container).setVisibility(View.GONE);
   			 findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
   			 break;
   		 case 4:
   			 findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
   			 findViewById(R.id.video_controller_container).setVisibility(View.GONE);
   			 break;
   		 default:
   			 findViewById(R.id.main_control_container).setVisibility(View.GONE);
   			 findViewById(R.id.video_controller_container).setVisibility(View.GONE);
   			 break;
   	 }
   }

   public static void open(Context context) {
   	 AndroidUtil.start(context, ActivitySearch.class);
   }

   @Override
   protected void bindView(View rootView, Bundle bundle) {
   	 if (bundle == null) {
   		 getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).replace(R.id.main_control_container, new MainControlFragment(), MainControlFragment.class.getName()).replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName()).commit();
   	 }
   }

   @Override
   protected int getLayoutId() {
   	 return R.layout.activity_search;
   }

   @Override
   protected void onContentViewReady() {
   	 super.onContentViewReady();
   	 onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
   }
}
