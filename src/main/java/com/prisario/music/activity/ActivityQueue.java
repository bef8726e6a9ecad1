/*
 * Hosts QueueFragment, adding it only on first creation so that after recreation the fragment
 * restored by the fragment manager is kept instead of being replaced.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.main.QueueFragment;

public class ActivityQueue extends BaseActivity {

   public static void open(Context context) {
   	 Intent intent = new Intent(context, ActivityQueue.class);
   	 context.startActivity(intent);
   }

   @Override
   protected void bindView(View rootView, Bundle savedInstanceState) {
   	 if (savedInstanceState == null) {
   		 getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new QueueFragment(), QueueFragment.class.getSimpleName()).commit();
   	 }
   }

   @Override
   protected int getLayoutId() {
   	 return R.layout.activity_play_queue;
   }
}
