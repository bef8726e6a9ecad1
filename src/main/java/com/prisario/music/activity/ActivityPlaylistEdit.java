/*
 * Shows a list of playlists that the user can check for deletion and reorder by dragging. start()
 * puts the list in ArgumentStore, and bindView copies it into mList, which backs the adapter.
 * mSelectList holds the checked sets and is shared by the row holders, the select-all toggle and
 * the delete button. updateTitle mirrors the selection count onto the toolbar title, the
 * select-all icon and the delete button. Deleting and saving the new order both run on
 * BackgroundExecutor, then post a QueueChangedEvent; the delete path also updates the lists on the
 * main thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.IconResources;

import app.player.common.DialogBuilderFactory;
import app.player.common.ToolbarUtils;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import executor.BackgroundExecutor;
import data.MediaLibrary;

import dialog.AlertDialogs;
import dialog.DialogUtil;

import drag.ItemMoveListener;
import drag.ItemTouchCallback;
import drag.ItemTouchViewHolder;

import event.QueueChangedEvent;

import app.drawable.MediaSetUtil;

import image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dialog.DialogUtil;

import task.DelayedTaskRunner;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.ArgumentStore;
import util.ColorUtil;
import util.DensityUtil;
import util.ListUtil;
import util.MainThreadExecutor;
import util.SelectorUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener {

   private Toolbar toolbar;
   private RecyclerView recyclerView;
   private PlaylistAdapter adapter;
   private View deleteButton;
   private ItemTouchHelper helper;
   private ImageView selectall;

   /**
    * Adapter data, raw-typed and holding MediaSet objects; each reorder or delete changes it in
    * place, and onSaveInstanceState stores it back for recreation.
    */
   private final ArrayList mList = new ArrayList();
   /**
    * Checked sets. contains, remove and removeAll all rely on MediaSet equality, so entries match
    * by equals rather than by position.
    */
   private final ArrayList mSelectList = new ArrayList();

   /**
    * One row of the list. A tap anywhere on the row toggles its selection, and a touch on the drag
    * handle starts a manual drag through the shared ItemTouchHelper.
    */
   private class PlaylistViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {

   	 ImageView drag;
   	 ImageView album;
   	 ImageView select;
   	 TextView title;
   	 TextView extra;
   	 /**
   	  * The set bound to this row most recently; onClick adds or removes exactly this object.
   	  */
   	 MediaSet itemCheck;

   	 @Override
   	 public void onItemSelected() {
   		 itemView.setAlpha(0.8f);
   	 }

   	 @Override
   	 public void onItemClear() {
   		 itemView.setAlpha(1f);
   		 // After a drop, the whole list is rebound so each row's content and check mark match the
   		 // swapped mList order.
   		 mRefreshRunnable.run();
   	 }

   	 // Refreshes the list once the RecyclerView has finished computing its layout
   	 private Runnable mRefreshRunnable = new Runnable() {
   		 @Override
   		 public void run() {
   			 // Notifying the adapter while RecyclerView computes a layout throws, so the refresh
   			 // retries every 100 ms until layout ends. removeCallbacks keeps only one pending
   			 // retry queued.
   			 if (recyclerView.isComputingLayout()) {
   				 recyclerView.removeCallbacks(this);
   				 recyclerView.postDelayed(this, 100);
   			 } else {
   				 adapter.notifyDataSetChanged();
   			 }
   		 }
   	 };

   	 public void bind(MediaSet item) {
   		 itemCheck = item;
   		 ImageLoader.load(album, item, IconResources.getListIcon(2));
   		 title.setText(item.getName());
   		 extra.setText(MediaSetUtil.getSongCountText(item.getCount()));
   		 // The check state comes from mSelectList on every bind, so a recycled row never keeps the
   		 // previous item's check mark.
   		 select.setSelected(mSelectList.contains(item));
   	 }

   	 public PlaylistViewHolder(View itemView) {
   		 super(itemView);
   		 drag = itemView.findViewById(R.id.music_item_drag);
   		 album = itemView.findViewById(R.id.music_item_album);
   		 select = itemView.findViewById(R.id.music_item_menu);
   		 title = itemView.findViewById(R.id.music_item_title);
   		 extra = itemView.findViewById(R.id.music_item_extra);
   		 itemView.setOnClickListener(this);
   		 drag.setOnTouchListener(this);
   	 }

   	 @Override
   	 public void onClick(View v) {
   		 // The icon is flipped first and its new state decides the list change; for example, an
   		 // unchecked row becomes checked and its set is appended.
   		 select.setSelected(!select.isSelected());
   		 if (select.isSelected()) {
   			 mSelectList.add(itemCheck);
   		 } else {
   			 mSelectList.remove(itemCheck);
   		 }
   		 updateTitle();
   	 }

   	 @Override
   	 public boolean onTouch(View v, MotionEvent event) {
   		 if (event.getAction() == MotionEvent.ACTION_DOWN) {
   			 // No drag starts while the item animator runs, such as during the refresh after a
   			 // drop. Returning true still claims the touch, so the row's click listener does not
   			 // toggle selection from the handle.
   			 if (!recyclerView.getItemAnimator().isRunning()) {
   				 helper.startDrag(this);
   			 }
   			 return true;
   		 }
   		 return false;
   	 }
   }

   /**
    * The list travels through ArgumentStore under this class's key instead of the Intent, so it
    * does not need to be parcelable; bindView reads it back with the same key.
    */
   public static void start(Context context, List deleteList) {
   	 ArgumentStore.put("ActivityPlaylistEdit", deleteList);
   	 context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
   }

   @Override
   protected int getLayoutId() {
   	 return R.layout.activity_playlist_edit;
   }

   @Override
   public boolean interpretTag(Theme theme, Object keyword, View value) {
   	 if ("selectAll".equals(keyword)) {
   		 int normalColor, pressColor;
   		 // When the background equals the accent, an accent tint would vanish against it, so the
   		 // icon and item-text colors are used instead.
   		 if (theme.getBackgroundColor() == theme.getAccentColor()) {
   			 normalColor = theme.getIconColor();
   			 pressColor = theme.getItemTextColor();
   		 } else {
   			 normalColor = theme.getItemTextColor();
   			 pressColor = theme.getAccentColor();
   		 }
   		 ColorStateList colorStateList = SelectorUtil.createColorStateList(normalColor, pressColor);
   		 ImageViewCompat.setImageTintList((ImageView) value, colorStateList);
   		 return true;
   	 } else if ("themeStrokeButton".equals(keyword)) {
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


   @Override
   protected void bindView(View rootView, Bundle savedInstanceState) {
   	 StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
   	 toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
   	 toolbar.setNavigationIcon(R.drawable.vector_menu_back);
   	 toolbar.setTitle("");
   	 toolbar.setNavigationOnClickListener(new View.OnClickListener() {
   		 @Override
   		 public void onClick(View v) {
   			 onBackPressed();
   		 }
   	 });
   	 ToolbarUtils.autoSizeTitle(toolbar);
   	 List arrays = (List) ArgumentStore.get("ActivityPlaylistEdit", true);
   	 // The stored sets are appended to the empty mList; if nothing was stored, the screen opens
   	 // with no rows.
   	 if (arrays != null && mList != arrays) {
   		 mList.addAll(arrays);
   	 }
   	 // The select-all control is added to the toolbar itself, pinned to the end and centered
   	 // vertically.
   	 View titleRightView = getLayoutInflater().inflate(R.layout.layout_select_all, null);
   	 Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
   	 layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
   	 toolbar.addView(titleRightView, layoutParams);
   	 selectall = titleRightView.findViewById(R.id.main_info_selectall);
   	 selectall.setOnClickListener(this);

   	 recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
   	 recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
   	 adapter = new PlaylistAdapter(getLayoutInflater());
   	 recyclerView.setAdapter(adapter);
   	 ItemTouchCallback callback = new ItemTouchCallback(null);
   	 // Long-press dragging is off, so a drag starts only from the handle's onTouch through
   	 // helper.startDrag.
   	 callback.setLongPressDragEnabled(false);
   	 helper = new ItemTouchHelper(callback);
   	 helper.attachToRecyclerView(recyclerView);

   	 deleteButton = rootView.findViewById(R.id.playlist_delete);
   	 deleteButton.setOnClickListener(this);
   	 // Sets the initial state before any selection, with a count of 0 and the delete button
   	 // unselected.
   	 updateTitle();
   }

   private void updateTitle() {
   	 int checkCount = mSelectList.size();
   	 // Select-all shows as checked only when the list is non-empty and every row is checked; for
   	 // example, 3 of 3 checks it, while 0 of 0 does not.
   	 selectall.setSelected(!mSelectList.isEmpty() && checkCount == adapter.getItemCount());
   	 // Plural text only for counts above 1; for example, 2 uses playlists_selected, while 0 and 1
   	 // use playlist_selected.
   	 toolbar.setTitle(checkCount > 1 ? getString(R.string.playlists_selected, checkCount) : getString(R.string.playlist_selected, checkCount));
   	 deleteButton.setSelected(checkCount > 0);
   }

   @Override
   public void onClick(View v) {
   	 switch (v.getId()) {
   		 case R.id.playlist_delete:
   			 if (mSelectList.isEmpty()) {
   				 ToastUtil.show(this, R.string.playlist_is_empty);
   				 return;
   			 }
   			 AlertDialogs.AlertDialogBuilder params = DialogBuilderFactory.create(this);
   			 params.title = getString(R.string.delete_playlist);
   			 params.message = getString(R.string.delete_playlist_tip);
   			 params.positiveText = getString(R.string.ok);
   			 params.negativeText = getString(R.string.cancel);
   			 params.positiveListener = new DialogInterface.OnClickListener() {
   				 @Override
   				 public void onClick(DialogInterface dialog, int which) {
   					 dialog.dismiss();
   					 showProgressDialog();
   					 // Snapshot for the worker thread, so later taps that change mSelectList
   					 // cannot alter what gets deleted.
   					 final List delList = new ArrayList<>(mSelectList);
   					 BackgroundExecutor.getExecutor().execute(new Runnable() {
   						 @Override
   						 public void run() {
   							 MediaLibrary.deleteMediaSets(delList);
   							 MainThreadExecutor.getInstance().execute(new Runnable() {
   								 @Override
   								 public void run() {
   									 dismissProgressDialog();
   									 // Back on the main thread, the deleted sets leave both lists
   									 // before the rebind, so the title count and the row count
   									 // agree.
   									 mSelectList.clear();
   									 mList.removeAll(delList);
   									 adapter.notifyDataSetChanged();
   									 updateTitle();
   									 app.bus.EventBus.getInstance().post(QueueChangedEvent.create(0, -16));
   								 }
   							 });
   						 }
   					 });
   				 }
   			 };
   			 AlertDialogs.show(this, params);
   			 break;
   		 case R.id.main_info_selectall:
   			 // Select-all toggles itself, then either copies every mList entry into the selection
   			 // or leaves it empty; the full rebind then updates every row's check mark.
   			 v.setSelected(!v.isSelected());
   			 mSelectList.clear();
   			 if (v.isSelected()) {
   				 mSelectList.addAll(mList);
   			 }
   			 adapter.notifyDataSetChanged();
   			 updateTitle();
   			 break;
   	 }
   }

   private void showProgressDialog() {
   	 DialogUtil.showLoading(this, getString(R.string.common_loading));
   }


   private void dismissProgressDialog() {
   	 DialogUtil.dismiss();
   }


   @Override
   protected void onSaveInstanceState(Bundle outState) {
   	 super.onSaveInstanceState(outState);
   	 // Stores the current, possibly reordered or shortened list under the same key, so bindView
   	 // restores it after recreation.
   	 ArgumentStore.put("ActivityPlaylistEdit", mList);
   }

   private class PlaylistAdapter extends RecyclerView.Adapter implements ItemMoveListener {

   	 private LayoutInflater mInflater;

   	 public PlaylistAdapter(LayoutInflater inflater) {
   		 mInflater = inflater;
   	 }

   	 /**
   	  * The theme is applied to the row on every bind, before its content is filled.
   	  */
   	 public void bindItem(PlaylistViewHolder holder, int position) {
   		 ThemeManager.getInstance().applyTheme(holder.itemView);
   		 holder.bind((MediaSet) mList.get(position));
   	 }

   	 @Override
   	 public int getItemCount() {
   		 return ListUtil.size(mList);
   	 }

   	 @Override
   	 public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
   		 bindItem((PlaylistViewHolder) holder, position);
   	 }

   	 @Override
   	 public long getItemId(int position) {
   		 // Ids are plain positions, so they change whenever rows are swapped.
   		 return position;
   	 }

   	 @Override
   	 public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
   		 View rowView = mInflater.inflate(R.layout.activity_playlist_edit_item, parent, false);
   		 return new PlaylistViewHolder(rowView);
   	 }

   	 @Override
   	 public void onItemMove(int fromPosition, int toPosition) {
   		 // Moves where either index is outside mList are ignored.
   		 if (ListUtil.isOutOfRange(mList, fromPosition) || ListUtil.isOutOfRange(mList, toPosition)) {
   			 return;
   		 }
   		 Collections.swap(mList, fromPosition, toPosition);
   		 // Saves the new order after dragging has settled
   		 DelayedTaskRunner.runDelayed("updateListSort", new Runnable() {
   			 @Override
   			 public void run() {
   				 // Only the list is copied; setSortIndex changes the same MediaSet objects that
   				 // mList holds. Indexes start at 1, so [A, B, C] is saved as 1, 2, 3.
   				 final List sortingList = new ArrayList<>(mList);
   				 for (int i = 0, size = sortingList.size(); i < size; i++) {
   					 ((MediaSet) sortingList.get(i)).setSortIndex(i + 1);
   				 }
   				 BackgroundExecutor.getExecutor().execute(new Runnable() {
   					 @Override
   					 public void run() {
   						 MediaLibrary.updateMediaSetSort(0, sortingList);
   						 app.bus.EventBus.getInstance().post(QueueChangedEvent.create(0, -16));
   					 }
   				 });
   			 }
   		 }, 1500);
   	 }
   }

}
