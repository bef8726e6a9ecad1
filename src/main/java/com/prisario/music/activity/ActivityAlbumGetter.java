/*
 * Lets the user pick an album cover from images found online. bindView takes the AlbumData handed
 * over through ArgumentStore, sets up the toolbar, the grid and a description whose tail links to
 * the search URL, then shows a cancelable "searching" dialog and starts a background thread. That
 * thread builds the URL through AlbumApi, fetches it with OkHttp, parses the body into a list of
 * image URLs, and posts back to the grid. On the UI thread this dismisses the dialog, fills the
 * grid or shows a toast, and toggles the empty text. Tapping an image hands its URL and the album
 * to ArtworkUtil.saveCover, then leaves the screen.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mediaplayer.entity.AlbumData;
import com.prisario.music.activity.base.BaseActivity;
import com.mine.videoplayer.R;

import app.theme.Theme;
import app.theme.ThemeManager;

import util.ArgumentStore;
import util.IoUtils;
import util.ListUtil;
import util.NetworkUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtil;

import artwork.ArtworkUtil;

import albumart.AlbumApi;
import albumart.AlbumApiImpl;
import image.ImageLoader;

import dialog.DialogUtil;

import app.bus.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.List;

public class ActivityAlbumGetter extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Set in bindView, and read later by the worker thread and onItemClick; if it is null, the
     * activity finishes before either can run.
     */
    private AlbumData album;
    private GridView albumGrid;
    /**
     * Stays null until a request returns a list, and the empty-text check relies on that.
     */
    private AlbumImageAdapter adapter;

    /**
     * 创建 API 客户端
     */
    private AlbumApi createApiClient() {
        // A fresh client per call, so buildDescription and the worker thread each use their own.
        return new AlbumApiImpl();
    }

    /**
     * 请求专辑图片列表，专门处理网络请求 返回: List<String> - 图片URL列表，位于子线程
     */
    private List requestAlbums(String title, String artist, AlbumApi apiClient) {
        // Offline returns null without touching the network, and the caller handles this like any
        // failed request.
        if (!NetworkUtil.isNetworkAvailable(this)) { // 网络不可用
            return null;
        }
        try {
            String url = apiClient.buildUrl(title, artist);
            // execute() blocks until the response arrives, so this method must run off the main
            // thread; bindView calls it only from its worker thread.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            Response response = client.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    // A non-successful HTTP status skips parsing and falls through to return null.
                    return apiClient.parse(IoUtils.toStream(response.body().byteStream()));
                }
            } finally {
                // Closes the response on every path, including after parse() or if it throws.
                response.close();
            }
        } catch (Exception e) {
            // Any failure here, such as URL building, IO or parsing, is swallowed and reported to
            // the caller as null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 构建说明文字，后半段设置为超链接
     */
    private CharSequence buildDescription() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        String description = getString(R.string.net_picture_description_1);
        String linkText = getString(R.string.net_picture_description_2);
        // The link text is appended after the description, so both spans start at
        // description.length(); with a 10-char description and 4-char link they cover 10 to 14.
        SpannableString span = new SpannableString(description + linkText);

        // 设置超链接
        AlbumApi apiClient = createApiClient();
        // The link opens the same URL the worker thread requests for this album.
        URLSpan urlSpan = new URLSpan(apiClient.buildUrl(album.getName(), album.getArtist()));
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(theme.getAccentColor());
        span.setSpan(urlSpan, description.length(), description.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(textColorSpan, description.length(), description.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    protected void bindView(View view, Bundle savedInstance) {
        // The album comes in through ArgumentStore under "AlbumData"; if it is missing there is
        // nothing to search for, so the screen closes at once.
        album = (AlbumData) ArgumentStore.get("AlbumData", false);
        if (album == null) {
            finish();
            return;
        }

        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.album_from_net);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        albumGrid = findViewById(R.id.grid);
        // Four columns in portrait, six otherwise; onConfigurationChanged keeps the same mapping
        // on rotation.
        albumGrid.setNumColumns(ScreenUtils.isPortrait(this) ? 4 : 6);
        albumGrid.setOnItemClickListener(this);

        TextView albumGetterDescription = (TextView) findViewById(R.id.album_getter_description);
        albumGetterDescription.setText(buildDescription());
        // Without LinkMovementMethod the URLSpan would be drawn but taps would not open it.
        albumGetterDescription.setMovementMethod(LinkMovementMethod.getInstance());

        DialogUtil.Builder builder = DialogUtil.Builder.create(this);
        builder.message = getString(R.string.searching);
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        // The dialog stays up until the posted result handler or onDestroy dismisses it.
        builder.autoDismiss = false;
        builder.onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back while searching leaves the whole screen, not just the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        };
        DialogUtil.show(this, builder);

        final TextView emptyText = (TextView) findViewById(R.id.empty_text);
        Thread thread = new Thread() {
            @Override
            public void run() {
                final AlbumApi apiClient = createApiClient();
                final List albums = requestAlbums(album.getName(), album.getArtist(), apiClient);

                // Posting to the grid moves the result handling onto the UI thread, where views
                // may be touched.
                albumGrid.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismiss();
                        // Null covers being offline, an unsuccessful response and any exception.
                        if (albums == null) {
                            ToastUtil.show(ActivityAlbumGetter.this, R.string.get_net_data_failed);
                        } else {
                            adapter = new AlbumImageAdapter(albums, getLayoutInflater());
                            albumGrid.setAdapter(adapter);
                        }
                        // The empty text shows both after a failure (adapter still null) and for a
                        // successful but empty list.
                        emptyText.setVisibility(adapter == null || adapter.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (albumGrid != null) {
            // Landscape gives 6 columns and anything else gives 4, matching the choice made in
            // bindView.
            albumGrid.setNumColumns(ScreenUtils.isLandscape(newConfig) ? 6 : 4);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and closes a search dialog that may still be open before the
        // base teardown.
        EventBus.getInstance().unregister(this);
        DialogUtil.dismiss();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has items only after the adapter was set, so the adapter is non-null here.
        String imagePath = adapter.getItem(position);
        ArtworkUtil.saveCover(album, imagePath);
        onBackPressed();
    }

    /**
     * Backed by the raw list from AlbumApi.parse, whose elements are cast to String as image URLs.
     */
    private class AlbumImageAdapter extends BaseAdapter {

        private List items;
        private LayoutInflater inflater;

        AlbumImageAdapter(List items, LayoutInflater inflater) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return (String) items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // The item layout's root view is cast to ImageView below, so that layout must be a
                // bare ImageView.
                view = inflater.inflate(R.layout.activity_album_getter_item, null);
            }
            // Loads the URL into the cell, passing vector_icon_music as the default drawable.
            ImageLoader.loadImage((ImageView) view, getItem(position), R.drawable.vector_icon_music);
            return view;
        }
    }

}
