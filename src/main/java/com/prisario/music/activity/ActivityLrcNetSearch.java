/*
 * Lets the user look up lyrics for one media item on a remote lyric service and save one hit as
 * that item's lyric file. bindView reads the item and an optional starting keyword from the
 * intent; search clears the list and calls loadData, whose background step builds the query URL
 * from the keyword plus the item's title and artist, fetches it with OkHttp and parses the JSON
 * array into LyricResult entries. onDataLoaded copies those into the shared results list that
 * ResultAdapter draws from. Tapping a row writes the lyric on a background executor, then binds
 * the file through ActivityLyricList.bindFile and closes the screen on the UI thread.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.lyric.LyricFileHelper;
import executor.BackgroundExecutor;
import hostconfig.HostSettings;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.ToastUtil;

/**
 * Searches the lyric server for a keyword and saves the chosen lyric next to the song, bound to
 * it. The server answers GET {base}/lyrics/search?keyword=..&title=..&artist=.. with a JSON array
 * of objects holding "title", "artist" and "lrc" (the lyric text); its base URL is the "lyrics"
 * setting of HostSettings.
 */
public class ActivityLrcNetSearch extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Read once in bindView; the background search and saveLyric both read its title, artist and
     * path, so every later step assumes it is non-null.
     */
    private MediaItem mediaItem;
    private EditText keywordEdit;
    private TextView stateText;
    private View progressView;
    /**
     * Filled by search and onDataLoaded; ResultAdapter and onItemClick index into it directly, so
     * a row position is always an index into this list.
     */
    private final List<LyricResult> results = new ArrayList<>();
    private ResultAdapter adapter;

    /**
     * The extras "music" and "keyword" are the keys bindView reads back; a null or empty keyword
     * opens the screen without starting a search.
     */
    public static void start(Context context, MediaItem mediaItem, String keyword) {
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("music", mediaItem);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        // Without an item there is nothing to search for or save to, so the screen ends before any
        // view or listener is wired.
        mediaItem = getIntent().getParcelableExtra("music");
        if (mediaItem == null) {
            AndroidUtil.end(this);
            return;
        }
        findViewById(R.id.lrc_search_back).setOnClickListener(this);
        findViewById(R.id.lrc_search_go).setOnClickListener(this);
        keywordEdit = findViewById(R.id.lrc_search_keyword);
        keywordEdit.setOnEditorActionListener(this);
        stateText = findViewById(R.id.lrc_search_state);
        progressView = findViewById(R.id.lrc_search_progress);
        ListView listView = findViewById(R.id.lrc_search_list);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        String keyword = getIntent().getStringExtra("keyword");
        keywordEdit.setText(keyword);
        // Only a non-empty starting keyword triggers a search at once; otherwise the user types
        // one and presses go or the keyboard's search key.
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

    /**
     * Emptying the list before the request keeps hits from the previous keyword from being tapped
     * while the new request runs.
     */
    private void search(String keyword) {
        progressView.setVisibility(View.VISIBLE);
        stateText.setText(R.string.searching);
        results.clear();
        adapter.notifyDataSetChanged();
        loadData(keyword);
    }

    /**
     * Runs the search; returns the results, or null when the server could not be reached.
     */
    @Override
    protected Object loadDataInBackgroundThread(Object param) {
        // The param is cast to String because search passes the keyword to loadData.
        // appendQueryParameter encodes each value, so a keyword such as "love & me" stays one
        // parameter instead of splitting the query at the ampersand.
        String url = Uri.parse(HostSettings.getBaseUrl(HostSettings.SERVICE_LYRICS) + "/lyrics/search").buildUpon()
                .appendQueryParameter("keyword", (String) param)
                .appendQueryParameter("title", mediaItem.getTitle())
                .appendQueryParameter("artist", mediaItem.getArtist())
                .build().toString();
        // A new client per search with 10 s connect and 15 s read timeouts, so an unreachable
        // server ends in the failure state rather than leaving the spinner up.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        // try-with-resources closes the response on every path; a non-2xx status or missing body
        // returns null, which onDataLoaded shows as a failed search.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // The body must be a top-level JSON array of objects; anything else throws a
            // JSONException that the catch below turns into null.
            JSONArray array = new JSONArray(response.body().string());
            List<LyricResult> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Entries with a missing or empty "lrc" are dropped since there is nothing to
                // save; missing title or artist become "". Example:
                // [{"title":"A","lrc":""},{"title":"B","lrc":"[00:01]x"}] yields one result, B
                // with artist "".
                String lrc = object.optString("lrc", "");
                if (!TextUtils.isEmpty(lrc)) {
                    list.add(new LyricResult(object.optString("title", ""), object.optString("artist", ""), lrc));
                }
            }
            return list;
        } catch (Exception e) {
            // Network, IO and JSON errors all map to null, the same as an unsuccessful response,
            // so the screen shows one failure text for all of them.
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object param, Object result) {
        // On null the list stays empty as search left it; on an empty list the no-result tip
        // shows, otherwise the state text is cleared so only the list is visible.
        progressView.setVisibility(View.GONE);
        if (result == null) {
            stateText.setText(R.string.lyric_search_failed);
            return;
        }
        results.clear();
        results.addAll((List<LyricResult>) result);
        adapter.notifyDataSetChanged();
        stateText.setText(results.isEmpty() ? getString(R.string.no_search_result_tips) : "");
    }

    /**
     * Writes the chosen lyric next to the song and binds it.
     */
    private void saveLyric(final LyricResult result) {
        // The file write runs off the UI thread; the outcome is posted back with runOnUiThread
        // because toasts and ending the activity need the UI thread. A failed write binds nothing
        // and keeps the screen open so another hit can be tried.
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String path = LyricFileHelper.getLyricPath(mediaItem, mediaItem.getPath());
                final boolean written = LyricFileHelper.write(result.lrc, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (written) {
                            // false selects the lyric binding; bindFile stores it and then posts
                            // LyricFinishedEvent.
                            ActivityLyricList.bindFile(mediaItem, path, false);
                            ToastUtil.show(ActivityLrcNetSearch.this, R.string.succeed);
                            AndroidUtil.end(ActivityLrcNetSearch.this);
                        } else {
                            ToastUtil.show(ActivityLrcNetSearch.this, R.string.save_lyric_failed);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter shows results in list order, so the clicked position indexes results
        // directly.
        saveLyric(results.get(position));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search key goes through the same path as the go button, empty-keyword
        // check included; other actions return false so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onClick(findViewById(R.id.lrc_search_go));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lrc_search_back) {
            AndroidUtil.end(this);
        } else if (v.getId() == R.id.lrc_search_go) {
            // Trimmed, so a keyword of only spaces counts as empty and shows the input error toast
            // without sending a request.
            String keyword = keywordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                ToastUtil.show(this, R.string.equalizer_edit_input_error);
            } else {
                search(keyword);
            }
        }
    }

    /**
     * One search hit.
     */
    private static class LyricResult {
        final String title;
        final String artist;
        /**
         * Never empty: loadDataInBackgroundThread only builds a result when the lyric text is
         * non-empty.
         */
        final String lrc;

        LyricResult(String title, String artist, String lrc) {
            this.title = title;
            this.artist = artist;
            this.lrc = lrc;
        }
    }

    /**
     * Adapter over results; ids are positions, so they carry no meaning across searches.
     */
    private class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView when given and otherwise inflate the platform two-line item,
            // title in text1 and artist in text2.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            LyricResult result = results.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(result.title);
            ((TextView) view.findViewById(android.R.id.text2)).setText(result.artist);
            return view;
        }
    }
}
