/*
 * Opens the detail screen for one playlist, plus two control bars whose visibility follows the
 * player's display state. getMediaSetFromIntent tries a JSON extra first, then the parcelable that
 * start() puts in, then a generated songs set, so a set is always returned. On first creation
 * bindView installs the playlist fragment and both control fragments. It then applies window
 * insets and syncs the bars with the player's current state, and onMediaDisplayChanged reapplies
 * that sync on every later event.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.bus.Subscribe;

import app.main.AlbumDetailFragment;
import app.main.MainControlFragment;
import app.main.PlaylistFragment;

import app.drawable.MediaSetUtil;
import app.drawable.WindowInsetsHelper;

import display.MediaDisplayEvent;

import player2.PlayerManager;

import ui.video.VideoToAudioFragment;

public class ActivityPlaylistMusic extends BaseActivity {

   private MediaSet mediaSet;

   public static void start(Context context, MediaSet album) {
   	 Intent intent = new Intent(context, ActivityPlaylistMusic.class);
   	 intent.putExtra("KEY_MUSIC_SET", album);
   	 context.startActivity(intent);
   }

   @Override
   protected int getLayoutId() {
   	 return R.layout.activity_album_music;
   }

   /**
    * Fallback order: JSON data only when the type extra is "music_set"; if that fails or is
    * absent, the "KEY_MUSIC_SET" parcelable; otherwise MediaSetUtil.createSongsSet.
    */
   private MediaSet getMediaSetFromIntent(Intent intent) {
   	 String type = intent.getStringExtra("extra_type");
   	 String data = intent.getStringExtra("extra_data");
   	 MediaSet set = null;
   	 if ("music_set".equals(type)) {
   		 set = MediaSetUtil.fromJson(data);
   	 }
   	 if (set == null) {
   		 set = intent.getParcelableExtra("KEY_MUSIC_SET");
   	 }
   	 if (set == null) {
   		 set = MediaSetUtil.createSongsSet(this, 0);
   	 }
   	 return set;
   }

   @Subscribe
   public void onMediaDisplayChanged(MediaDisplayEvent event) {
   	 // State 3 shows only the video bar, state 4 only the main bar, and any other state hides
   	 // both.
   	 switch (event.getDisplay().getState()) {
   		 case 3:
   			 findViewById(R.id.main_control_container).setVisibility(View.GONE);
   			 findViewById(R.id.video_control_container).setVisibility(View.VISIBLE);
   			 break;
   		 case 4:
   			 findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
   			 findViewById(R.id.video_control_container).setVisibility(View.GONE);
   			 break;
   		 default:
   			 findViewById(R.id.main_control_container).setVisibility(View.GONE);
   			 findViewById(R.id.video_control_container).setVisibility(View.GONE);
   			 break;
   	 }
   }

   @Override
   protected void bindView(View rootView, Bundle savedInstanceState) {
   	 WindowInsetsHelper.applyToViewIds(rootView, false, R.id.main_fragment_container);
   	 // Fragments are only added with no saved state; after recreation the fragment manager
   	 // restores them, and replacing them would create duplicates.
   	 if (savedInstanceState == null) {
   		 mediaSet = getMediaSetFromIntent(getIntent());
   		 getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, PlaylistFragment.newInstance(mediaSet), AlbumDetailFragment.class.getSimpleName()).replace(R.id.main_control_container, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).replace(R.id.video_control_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getSimpleName()).commit();
   	 }

   	 rootView.findViewById(R.id.root).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
   		 @Override
   		 public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
   			 // The root takes the left, right and bottom system insets as padding, leaving the top
   			 // at 0. The insets are returned unconsumed so child views still receive them.
   			 v.setPadding(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
   			 return insets;
   		 }
   	 });

   	 // Builds an event from the player's current listener, so the bars are correct at once instead
   	 // of waiting for the next display change.
   	 onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
   	 resetFloatingViewState();
   }

}
