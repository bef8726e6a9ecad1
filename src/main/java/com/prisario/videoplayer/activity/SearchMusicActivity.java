/*
 * Searches the music list. onCreate loads the full list for the MusicFolder it builds from
 * FavouriteManager into allMusic and copies it into musicList, which MusicListAdapter displays.
 * Each text change rebuilds musicList from allMusic by a case-insensitive match on title or album,
 * then shows or hides the empty layout. onTaskFinished reloads allMusic and reapplies any stored
 * keyword, so a refreshed library keeps the current filter. The adapter's selected row is the
 * current track's index in musicList. The activity is in NightModeManager's listener list from
 * onCreate until onDestroy.
 */
package com.prisario.videoplayer.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.entity.MusicFolder;
import com.prisario.videoplayer.entity.MusicItem;
import com.prisario.videoplayer.view.CustomEditText;
import com.prisario.videoplayer.view.SearchActionListener;
import com.lb.library.AndroidUtil;
import util.DeviceUtil;
import com.mine.videoplayer.R;

import core.player.module.adapter.MusicListAdapter;
import core.player.module.manager.NightModeManager;
import core.player.module.manager.SkinManager;
import core.player.module.manager.SkinVisibilityListener;
import core.player.module.manager.data.FavouriteManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class SearchMusicActivity extends BaseActivity implements View.OnClickListener, SearchActionListener, TextWatcher, SkinVisibilityListener {
    private CustomEditText searchEdit;
    private LinearLayout emptyLayout;
    private LinearLayoutManager layoutManager;
    private MusicListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Filtered list shown by the adapter. The same instance is handed to the adapter and is always
     * cleared and refilled in place.
     */
    private ArrayList musicList = new ArrayList();
    /**
     * Unfiltered source list. onTaskFinished clears and refills it rather than replacing it.
     */
    private ArrayList allMusic;
    /**
     * Last search text, trimmed and lowercased. It stays null until the first text change, and
     * onTaskFinished relies on that to tell whether a search has run.
     */
    private String keyword;
    private MusicFolder musicFolder;
    private LinearLayout titleLayout;
    private LinearLayout titleLayoutParent;
    private FrameLayout bodyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.clearFlags(67108864);
            window.setStatusBarColor(0);
            window.getDecorView().setSystemUiVisibility(1280);
        }
        initStatusBar();
        // The same folder object is used both to load the list and to build the adapter, so both
        // refer to the same collection.
        this.musicFolder = new MusicFolder(-1, getString(R.string.music), 0);
        this.allMusic = FavouriteManager.getInstance().getMusicList(this.musicFolder);
        this.musicList.clear();
        this.musicList.addAll(this.allMusic);
        findViewById(R.id.music_search_back).setOnClickListener(this);
        this.searchEdit = (CustomEditText) findViewById(R.id.music_search_edit);
        this.emptyLayout = (LinearLayout) findViewById(R.id.music_search_empty);
        ((TextView) this.emptyLayout.findViewById(R.id.empty_text)).setText(R.string.no_audio_file_tips_main);
        ((ImageView) this.emptyLayout.findViewById(R.id.empty_image)).setImageResource(R.drawable.vector_list_none);
        this.searchEdit.addTextChangedListener(this);
        this.searchEdit.setListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.music_recycler_view);
        this.layoutManager = new LinearLayoutManager(this, 1, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new MusicListAdapter(this, this.musicFolder, this.musicList, this.app, getListHelper(), false);
        // indexOf returns -1 when the current track is not in the list, and that -1 is passed to
        // the adapter unchanged.
        this.adapter.setSelectedPosition(this.musicList.indexOf(getController().getCurrentMusic()));
        this.recyclerView.setAdapter(this.adapter);
        this.emptyLayout.setVisibility(this.musicList.size() > 0 ? 8 : 0);
        this.titleLayout = (LinearLayout) findViewById(R.id.music_search_title_layout);
        this.titleLayoutParent = (LinearLayout) findViewById(R.id.music_search_title_layout_parent);
        this.bodyLayout = (FrameLayout) findViewById(R.id.music_search_body_layout);
        applyTheme(MyApplication.appHelper.isNightMode());
        NightModeManager manager = NightModeManager.getInstance();
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }
    }

    @Override
    protected void onDestroy() {
        NightModeManager manager = NightModeManager.getInstance();
        if (manager.listeners.contains(this)) {
            manager.listeners.remove(this);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskFinished() {
        ArrayList allmusic = FavouriteManager.getInstance().getMusicList(this.musicFolder);
        this.allMusic.clear();
        this.allMusic.addAll(allmusic);
        // With no search yet, the whole reloaded list is shown. Otherwise the filter runs again on
        // the reloaded list; trimming and lowercasing the stored keyword again leaves it
        // unchanged.
        if (this.keyword == null) {
            this.musicList.clear();
            this.musicList.addAll(this.allMusic);
            this.adapter.setData(this.musicList);
            this.adapter.setSelectedPosition(this.musicList.indexOf(getController().getCurrentMusic()));
            this.emptyLayout.setVisibility(this.musicList.size() > 0 ? 8 : 0);
        } else {
            onTextChanged(this.keyword, 0, 0, 0);
        }
    }

    @Override
    public void onMusicChanged(MusicItem music) {
        this.adapter.setSelectedPosition(this.musicList.indexOf(music));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            // Locale.CHINA fixes the lowercasing rules whatever the device locale is. The keyword
            // and each title and album use the same locale, so they compare alike.
            this.keyword = s.toString().trim().toLowerCase(Locale.CHINA);
            // A query that is empty after trimming restores the full list.
            if ("".equals(this.keyword)) {
                this.musicList.clear();
                this.musicList.addAll(this.allMusic);
            } else {
                this.musicList.clear();
                Iterator it = this.allMusic.iterator();
                while (it.hasNext()) {
                    MusicItem video = (MusicItem) it.next();
                    String videoName = video.getTitle();
                    String videoAlbum = video.getAlbum();
                    // An item with a null title or a null album is skipped, even if the other
                    // field would match. Example: the keyword "love" keeps a track titled
                    // "Lovesong" or one from the album "Love Hits".
                    if (videoName != null && videoAlbum != null && (videoName.toLowerCase(Locale.CHINA).contains(this.keyword) || videoAlbum.toLowerCase(Locale.CHINA).contains(this.keyword))) {
                        this.musicList.add(video);
                    }
                }
            }
            this.adapter.setData(this.musicList);
            this.emptyLayout.setVisibility(this.musicList.size() > 0 ? 8 : 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onSearchAction(boolean isFinish) {
        // When isFinish is true, the screen closes. Otherwise the text is cleared, which fires
        // onTextChanged with an empty string and restores the full list.
        DeviceUtil.hideSoftInput(this.searchEdit, this);
        if (isFinish) {
            onBackPressed();
        } else {
            this.searchEdit.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before ending, so it is not left open after the screen goes.
        DeviceUtil.hideSoftInput(this.searchEdit, this);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_search_back) {
            onBackPressed();
        }
    }

    /**
     * Changes only the title bars and the body background; list rows are not repainted here.
     */
    @Override
    public void applyTheme(boolean isNight) {
        FrameLayout frameLayout;
        int i;
        if (isNight) {
            NightModeManager.getInstance().applyTitleParentColor(this.titleLayoutParent);
            NightModeManager.getInstance().applyTitleColor((ViewGroup) this.titleLayout);
            frameLayout = this.bodyLayout;
            i = -14803167;
        } else {
            SkinManager.getInstance().applyTitleParentColor(this.titleLayoutParent);
            SkinManager.getInstance().applyTitleColor(this.titleLayout);
            frameLayout = this.bodyLayout;
            i = -986896;
        }
        frameLayout.setBackgroundColor(i);
    }
}
