/*
 * Batch-edit screen for one media set: it lists the set's items with checkboxes and applies
 * bottom-bar actions to the current selection. The actions are play, enqueue, add to playlist,
 * favourite and more; their labels and behaviour change for the hidden set (-14) and for set 1.
 * bindView reads the set and an optional preselected item from the intent, builds the toolbar,
 * adapter and buttons, then calls loadData. loadDataInBackgroundThread supplies the item list and
 * onDataLoaded hands it to the adapter. Queue-change events trigger the same reload. Each finished
 * action clears the selection through resetSelection.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapters.SelectableAdapter;
import ui.theme.SelectionListener;

import app.player.AudioController;

import app.bus.Subscribe;

import com.prisario.base.activity.BDialogFragment;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import executor.BackgroundExecutor;
import data.MediaLibrary;

import app.dialog.DeleteDialog;

import display.MediaDisplayEvent;

import app.hidden.HiddenMediaUtil;

import java.util.ArrayList;
import java.util.List;

import dialog.DialogUtil;

import menu.MediaMenu;

import app.main.MainControlFragment;

import event.QueueChangedEvent;

import player2.PlayerManager;

import dialog.DialogUtil;

import selection.MediaSelection;

import app.drawable.ShareUtils;

import sort.SortHelper;

import app.theme.Theme;

import util.ColorUtil;
import util.ColorUtil2;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

import ui.video.VideoToAudioFragment;

import app.video.dialog.VideoDialogs;

import widget.EmptyViewHelper;

/**
 * Serves as the single click handler for the select-all icon and every bottom button, and receives
 * selection-count callbacks from the adapter.
 */
public class ActivityEdit extends BaseActivity implements View.OnClickListener, SelectionListener {
    private ImageView selectAllView;
    private Toolbar toolbar;
    private MusicRecyclerView recyclerView;
    private SelectableAdapter adapter;
    private EmptyViewHelper emptyLayout;
    private MediaSet mediaSet;
    private com.prisario.mediaplayer.entity.MediaItem mediaItem;
    /**
     * True only when the set id is 1. It switches the favourite button to a remove dialog and the
     * more button to sharing.
     */
    private boolean isPlaylist;
    /**
     * Limits the scroll to the preselected item to the first load, so reloads after queue changes
     * keep the user's scroll position.
     */
    private boolean firstLoad = true;

    /**
     * The set and item travel as the "set" and "music" extras that bindView reads back. A null
     * item means nothing is preselected.
     */
    public static void start(Context context, MediaSet mediaSet, com.prisario.mediaplayer.entity.MediaItem mediaItem) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", mediaSet);
        intent.putExtra("music", mediaItem);
        context.startActivity(intent);
    }

    /**
     * Clears both the select-all icon state and the adapter's selection. It is called after play,
     * enqueue, a favourite add, and a successful playlist pick.
     */
    public void resetSelection() {
        selectAllView.setSelected(false);
        adapter.clearSelection();
    }

    @Override
    public void onSelectionCountChanged(int count) {
        // The icon shows selected only when every row is selected. The count > 0 check keeps an
        // empty list from matching, because 0 == 0 would otherwise light it. With 5 rows, a count
        // of 5 lights it and 4 does not.
        selectAllView.setSelected(count > 0 && count == adapter.getItemCount());
        // Only a count of exactly 1 uses the singular string; 0 and 2 or more use the plural.
        toolbar.setTitle((count == 1) ? getString(R.string.select_music, count) : getString(R.string.select_musics, count));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Theme hook: each recognised tag is styled here and reports true, and any other tag goes
        // to the base class.
        if ("selectAll".equals(tag)) {
            int x;
            int y;
            // When primary and accent are the same colour, the two-state tint is primary then
            // extra text colour. Otherwise it is extra text colour then accent.
            if (theme.getPrimaryColor() == theme.getAccentColor()) {
                x = theme.getPrimaryColor();
                y = theme.getItemTextExtraColor();
            } else {
                x = theme.getItemTextExtraColor();
                y = theme.getAccentColor();
            }
            ColorStateList colorStateList = ColorUtil2.createColorStateList(x, y);
            ImageViewCompat.setImageTintList(((ImageView) view), colorStateList);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            if (theme.isLightTheme() && theme.isDefaultTheme()) {
                // The divider is tinted only in the default light theme. Every other theme leaves
                // its background as the layout set it.
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, ColorUtil.createPressedSelector(0, theme.getPressedColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            // The same three-colour list becomes text colour for labels and image tint for icons.
            // Other view types are left unstyled but still count as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil2.createColorStateList(theme.getItemTextExtraColor(), theme.getItemTextExtraColor(),
                        theme.getPrimaryColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil2.createColorStateList(theme.getItemTextExtraColor(), theme.getItemTextExtraColor(),
                        theme.getPrimaryColor()));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Subscribe
    public void onMediaDisplayChanged(MediaDisplayEvent event) {
        // 4 shows the music controller, 3 the video controller
        switch (event.getDisplay().getState()) {
            case 4:
                findViewById(R.id.music_controller_container).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                // Returning here skips the last line, so the video container stays visible. The
                // music case and default fall through to hide it.
                return;
            default:
                findViewById(R.id.music_controller_container).setVisibility(View.GONE);
                break;
        }
        findViewById(R.id.video_controller_container).setVisibility(View.GONE);
    }

    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // Events that do not report a queue change are ignored, so no reload runs.
        if (event.isQueueChanged()) {
            loadData();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // A missing "set" extra falls back to a set with id -1. That value is neither the playlist
        // nor the hidden case, and the adapter's last argument becomes false.
        mediaSet = (MediaSet) getIntent().getParcelableExtra("set");
        if (mediaSet == null) {
            mediaSet = new MediaSet(-1);
        }
        isPlaylist = mediaSet.getId() == 1;
        mediaItem = getIntent().getParcelableExtra("music");
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The select-all icon is inflated into the toolbar itself, pinned to the end and
        // vertically centred.
        View selectAll = getLayoutInflater().inflate(R.layout.layout_select_all, null);
        ActionBar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        toolbar.addView(selectAll, layoutParams);
        selectAllView = selectAll.findViewById(R.id.main_info_selectall);
        selectAllView.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        // The final flag is true only for positive set ids.
        adapter = new SelectableAdapter(recyclerView, getLayoutInflater(), mediaSet, mediaSet.getId() > 0);
        adapter.setSelectionListener(this);
        // Selection is applied before the adapter is attached. Scrolling to the item waits until
        // onDataLoaded knows its position.
        if (mediaItem != null) {
            adapter.selectItem(mediaItem);
        }
        recyclerView.setAdapter(adapter);
        emptyLayout = new EmptyViewHelper(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        emptyLayout.setEmptyText(getString(R.string.no_music_enqueue));
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_favourite).setOnClickListener(this);

        // set -14 holds the locked (hidden) media
        if (mediaSet.getId() == -14) {
            ((ImageView) findViewById(R.id.main_info_add_image)).setImageResource(R.drawable.vector_menu_safe2);
            ((TextView) findViewById(R.id.main_info_add_text)).setText(R.string.video_unlock);
            ((ImageView) findViewById(R.id.main_info_favourite_image)).setImageResource(R.drawable.vector_title_delete);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.video_delete);
            ((ImageView) findViewById(R.id.main_info_more_image)).setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        } else if (isPlaylist) {
            ((ImageView) findViewById(R.id.main_info_favourite_image)).setImageResource(R.drawable.vector_editor_remove);
            ((TextView) findViewById(R.id.main_info_favourite_text)).setText(R.string.remove);
            ((ImageView) findViewById(R.id.main_info_more_image)).setImageResource(R.drawable.vector_editor_share);
            ((TextView) findViewById(R.id.main_info_more_text)).setText(R.string.share);
        }

        // Controller fragments are added only on a fresh start. After recreation the fragment
        // manager restores them, and replacing them again would build new instances.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_controller_container, new MainControlFragment(), MainControlFragment.class.getName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName())
                    .commit();
        }
        // Applies the player's current display state once at bind time, so the controller
        // containers are correct before any later event.
        onMediaDisplayChanged(MediaDisplayEvent.create(PlayerManager.getInstance().getListener()));
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected Object loadDataInBackgroundThread(Object oldData) {
        // The hidden set is read from HiddenMediaUtil and sorted when SortHelper returns a sorter;
        // a null sorter keeps the fetched order. Every other set is queried from MediaLibrary.
        if (mediaSet.getId() == -14) {
            List<com.prisario.mediaplayer.entity.MediaItem> dataList = HiddenMediaUtil.getHiddenMusic(true);
            SortHelper sorter = SortHelper.get(0, -14);
            if (sorter != null) {
                sorter.sort(dataList);
            }
            return dataList;
        }
        return MediaLibrary.queryItems(0, mediaSet, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the add-to-playlist picker. Only RESULT_OK clears the
        // selection, so a cancelled pick keeps it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            resetSelection();
        }
    }

    @Override
    public void onClick(View v) {
        // The selection is copied at click time, so resetSelection after an action does not alter
        // the list that was passed on.
        ArrayList<com.prisario.mediaplayer.entity.MediaItem> list = new ArrayList<>(adapter.getSelectedItems());
        switch (v.getId()) {
            case R.id.main_info_selectall:
                // Ignored on an empty list, so the icon cannot toggle on with nothing to select.
                if (adapter.getItemCount() == 0) {
                    break;
                }
                // The icon's new state drives the adapter: selecting selects all rows, deselecting
                // clears them.
                v.setSelected(!v.isSelected());
                adapter.selectAll(v.isSelected());
                break;
            case R.id.main_info_play:
                // Each action button needs at least one selected item. With none, it shows a toast
                // and returns before touching the selection.
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtil.show(this, getString(R.string.edit_play_tips,
                        list.size()));
                AudioController.getInstance().playListWithMode(list, 0, 5);
                resetSelection();
                break;
            case R.id.main_info_enqueue:
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                }
                ToastUtil.show(this, getString(R.string.enqueue_msg_count, list.size()));
                AudioController.getInstance().addAllToQueue(list);
                resetSelection();
                break;
            case R.id.main_info_add:
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                }
                // For the hidden set this button means unhide and opens a dialog instead of the
                // playlist picker. The selection is not reset here.
                if (mediaSet.getId() == -14) {
                    VideoDialogs.showUnhideMediaDialog(this, list, 0);
                    return;
                }
                // request code 1 is handled in onActivityResult
                ActivityPlaylistSelect.startWithList(this, list, 1);
                break;
            case R.id.main_info_more:
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                }
                // The playlist and hidden sets share the selection directly. Other sets open a
                // MediaMenu anchored to the button.
                if (isPlaylist || mediaSet.getId() == -14) {
                    ShareUtils.share(this, list);
                    break;
                }
                new MediaMenu(this, mediaSet, list).show(v);
                break;
            case R.id.main_info_favourite:
                if (list.isEmpty()) {
                    ToastUtil.show(this, R.string.select_musics_empty);
                    return;
                }
                BDialogFragment dialog;
                // Hidden set: delete dialog type 1 with the items only. Set 1: type 2, which also
                // carries the set. Any other set adds the items as favourites with no dialog.
                if (mediaSet.getId() == -14) {
                    dialog = DeleteDialog.newInstance(
                            1,
                            new MediaSelection().setItems(list));
                } else if (isPlaylist) {
                    dialog = DeleteDialog.newInstance(
                            2,
                            new MediaSelection().setMediaSet(mediaSet).setItems(list));
                } else {
                    addToPlaylist(list);
                    return;
                }
                // The dialog is shown without a tag.
                dialog.show(getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Runs the add on the background executor behind a loading dialog. It adds the items to set 1,
     * flags them, pushes the updated items to AudioController and signals a list change. It then
     * returns to the UI thread for the result. For example, 3 selected items with 2 already
     * present make addToSet return 1, which is greater than 0, so the success toast shows.
     */
    private void addToPlaylist(List<com.prisario.mediaplayer.entity.MediaItem> list) {
        showProgressDialog();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean add = MediaLibrary.addToSet(1, list) > 0;
                for (com.prisario.mediaplayer.entity.MediaItem media : list) {
                    // Every item is flagged, even when addToSet added none.
                    media.setFavorite(1);
                }
                AudioController.getInstance().updateAllItems(list);
                AudioController.getInstance().notifyMusicListChanged();

                // Toasts, dialog dismissal and selection reset touch views, so they are posted
                // back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ActivityEdit.this, add ? R.string.succeed : R.string.list_contains_music);
                        dismissProgressDialog();
                        resetSelection();
                    }
                });
            }
        });
    }

    @Override
    protected void onDataLoaded(Object oldData, Object newData) {
        // The cast depends on loadDataInBackgroundThread returning a List of MediaItem on both of
        // its paths.
        List<com.prisario.mediaplayer.entity.MediaItem> dataList = (List<com.prisario.mediaplayer.entity.MediaItem>) newData;
        adapter.setItems(dataList);
        if (firstLoad) {
            firstLoad = false;
            if (mediaItem != null) {
                // indexOf matches by equals. Index 0 is skipped because the list already starts
                // there, and -1 (not found) is skipped too.
                int index = dataList.indexOf(mediaItem);
                if (index > 0) {
                    recyclerView.scrollToPosition(index);
                }
            }
        }
        // An empty result closes the screen. For example, after the last item is removed, the
        // reload finds nothing and the activity finishes.
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
            finish();
        } else {
            emptyLayout.hideEmpty();
        }
    }

    private void showProgressDialog() {
        DialogUtil.showLoading(this, getString(R.string.common_waiting));
    }

    private void dismissProgressDialog() {
        DialogUtil.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog from addToPlaylist so it does not outlive the activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}
