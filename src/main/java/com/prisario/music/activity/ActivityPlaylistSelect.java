/*
 * Adds a list of MediaItems to the playlists the user checks. Callers hand over the items through
 * ArgumentStore with startWithList: startWithItem wraps one item, and startWithSet first queries a
 * set's items on a background thread. The playlists load through the base class's background
 * loader into PlaylistSelectAdapter and reload on each QueueChangedEvent. addToPlaylist writes in
 * the background, then returns RESULT_OK, finishes and shows a toast on the UI thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistSelectAdapter;

import app.player.AudioController;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import executor.BackgroundExecutor;
import data.MediaLibrary;

import app.bus.Subscribe;

import event.QueueChangedEvent;

import java.util.ArrayList;
import java.util.List;

import app.theme.Theme;

import util.ArgumentStore;
import util.ColorUtil;
import util.DensityUtil;
import util.MainThreadExecutor;
import util.SelectorUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.SelectionListener {

   private PlaylistSelectAdapter adapter;
   private RecyclerView recyclerView;
   /**
    * Items to add, read from ArgumentStore in bindView and saved back in onSaveInstanceState.
    */
   private List items;
   private View addToListButton;

   /**
    * Checks that items and selected playlists are both non-empty, with a separate toast for each
    * case, before any database work runs.
    */
   private void addToPlaylist() {
   	 if (items == null || items.isEmpty()) {
   		 ToastUtil.show(this, R.string.select_musics_empty);
   		 return;
   	 }
   	 // Copies the selection so the background write does not depend on later adapter changes.
   	 final List sets = new ArrayList(adapter.getSelected());
   	 if (sets.isEmpty()) {
   		 ToastUtil.show(this, R.string.select_playlist_empty);
   		 return;
   	 }
   	 BackgroundExecutor.getExecutor().execute(new Runnable() {
   		 @Override
   		 public void run() {
   			 // A false result leads to the list_contains_music toast instead of succeed.
   			 final boolean res = MediaLibrary.addItemsToSets(items, sets);
   			 // If the selection contains a set equal to new MediaSet(1), every item is marked
   			 // favorite and pushed to AudioController. Equality here comes from MediaSet.equals.
   			 if (sets.contains(new MediaSet(1))) {
   				 for (MediaItem item : (List<MediaItem>) items) {
   					 item.setFavorite(1);
   				 }
   				 AudioController.getInstance().updateAllItems(items);
   			 }
   			 runOnUiThread(new Runnable() {
   				 @Override
   				 public void run() {
   					 // The result only reaches callers that used startActivityForResult, meaning
   					 // startWithList with a non-zero code.
   					 setResult(RESULT_OK, new Intent());
   					 finish();
   					 AudioController.getInstance().notifyMusicListChanged();
   					 ToastUtil.show(ActivityPlaylistSelect.this, !res ? R.string.list_contains_music : R.string.succeed);
   				 }
   			 });
   		 }
   	 });
   }

   public static void startWithItem(final Activity activity, final MediaItem item) {
   	 ArrayList list = new ArrayList(1);
   	 list.add(item);
   	 startWithList(activity, list, 0);
   }

   public static void startWithSet(final Activity activity, final MediaSet set) {
   	 // The item query runs off the main thread, and the screen starts on the main thread once the
   	 // list exists.
   	 BackgroundExecutor.getExecutor().execute(new Runnable() {
   		 @Override
   		 public void run() {
   			 final List list = MediaLibrary.queryItems(0, set, true);
   			 MainThreadExecutor.getInstance().execute(new Runnable() {
   				 @Override
   				 public void run() {
   					 startWithList(activity, list, 0);
   				 }
   			 });
   		 }
   	 });
   }

   public static void startWithList(Activity activity, List list, int code) {
   	 Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
   	 ArgumentStore.put("ActivityPlaylistSelect", list);
   	 // A code of 0 means no result is wanted; startWithItem and startWithSet always pass 0.
   	 if (code != 0) {
   		 activity.startActivityForResult(intent, code);
   	 } else {
   		 activity.startActivity(intent);
   	 }
   }

   public void onSetSelected(MediaSet set) {
   	 adapter.toggle(set);
   }

   @Override
   public void onSelectionCountChanged(int count) {
   	 // Selecting the button switches it to the filled look built by themeStrokeButton, and it
   	 // stays outlined while nothing is checked.
   	 addToListButton.setSelected(count > 0);
   }

   @Override
   public boolean interpretTag(Theme theme, Object keyword, View value) {
   	 if ("themeStrokeButton".equals(keyword)) {
   		 int radius = DensityUtil.dp2px(value.getContext(), 4);
   		 Drawable normal = ColorUtil.createStrokeDrawable(radius, DensityUtil.dp2px(value.getContext(), 1.5f), theme.getAccentColor(), theme.getPressedColor());
   		 Drawable press = ColorUtil.createRoundDrawable(theme.getAccentColor(), theme.getPressedColor(), radius);
   		 StateListDrawable selector = new StateListDrawable();
   		 selector.addState(SelectorUtil.STATE_SELECTED, press);
   		 selector.addState(SelectorUtil.STATE_NORMAL, normal);
   		 selector.setState(SelectorUtil.STATE_NORMAL);
   		 ViewUtils.setBackground(value, selector);
   		 ((TextView) value).setTextColor(SelectorUtil.createColorStateList(theme.getAccentColor(), Color.WHITE));
   		 return true;
   	 }
   	 return super.interpretTag(theme, keyword, value);
   }

   @Subscribe
   public void onMusicListChanged(QueueChangedEvent event) {
   	 // Reloads the playlist rows whenever the queue or lists change elsewhere.
   	 loadData();
   }

   @Override
   public void onThemeChanged(Theme theme) {
   	 super.onThemeChanged(theme);
   }

   @Override
   protected void bindView(View rootView, Bundle savedInstanceState) {
   	 items = (List) ArgumentStore.get("ActivityPlaylistSelect", true);
   	 // With no items there is nothing to add, so the screen closes before any views are set up.
   	 if (items == null) {
   		 onBackPressed();
   		 return;
   	 }
   	 StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
   	 Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
   	 toolbar.setNavigationIcon(R.drawable.vector_menu_back);
   	 toolbar.setTitle(R.string.add_to_list);
   	 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
   		 @Override
   		 public void onClick(View v) {
   			 onBackPressed();
   		 }
   	 });
   	 recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
   	 adapter = new PlaylistSelectAdapter(getLayoutInflater());
   	 adapter.setSelectionListener(this);
   	 recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
   	 recyclerView.setAdapter(adapter);
   	 addToListButton = rootView.findViewById(R.id.add_to_list);
   	 addToListButton.setOnClickListener(new View.OnClickListener() {
   		 @Override
   		 public void onClick(View v) {
   			 addToPlaylist();
   		 }
   	 });
   	 loadData();
   }

   @Override
   protected int getLayoutId() {
   	 return R.layout.activity_playlist_select;
   }

   @Override
   protected Object loadDataInBackgroundThread(Object params) {
   	 return MediaLibrary.queryMediaSets(0, true, true);

   }

   @Override
   protected void onDataLoaded(Object loadParams, Object result) {
   	 // adapter is null when bindView returned early for missing items, so a late result is
   	 // dropped.
   	 if (adapter != null) {
   		 adapter.setData((List) result);
   	 }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
   	 super.onSaveInstanceState(outState);
   	 ArgumentStore.put("ActivityPlaylistSelect", items);
   }
}
