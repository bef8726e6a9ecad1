/*
 * Loads the library's songs into allSongs and filters them in memory on every edit of the search
 * field. The list is rebuilt when the data load finishes, when a QueueChangedEvent marks the song
 * lists as changed, and on each keystroke. Matching is a case-insensitive substring test on title,
 * artist and album. A tapped row starts playback of the visible results from that song, and may
 * also open the player screen, depending on a setting. A theme change recolours the field and
 * rebuilds the rows.
 */
package fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bus.Subscribe;
import app.drawable.MediaSetUtil;
import app.player.AudioController;
import app.player.common.AppSettings;
import app.theme.Theme;
import data.MediaLibrary;
import event.QueueChangedEvent;
import util.KeyboardUtil;

/**
 * Music search: the songs of the library whose title, artist or album contains the typed text,
 * filtered as the user types. A tap plays the found songs from the tapped one.
 */
public class SearchFragment extends BaseFragment {

    private EditText searchEdit;
    private TextView emptyView;
    private SongAdapter adapter;
    private MediaSet songsSet;
    /**
     * The unfiltered songs from the last load. Each filter() call scans all of them.
     */
    private final List<MediaItem> allSongs = new ArrayList<>();
    private Theme theme;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_search;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The set passed to the player as the source of the queue. The query in loadData() also
        // uses it.
        songsSet = MediaSetUtil.createSongsSet(activity, 0);
        rootView.findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hide(searchEdit, activity);
                goBack();
            }
        });
        searchEdit = rootView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again after every change, so results follow the text without a search
                // button.
                filter();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // The search key only hides the keyboard and consumes the action, because results
                // are already current. Other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hide(searchEdit, activity);
                    return true;
                }
                return false;
            }
        });
        emptyView = rootView.findViewById(R.id.search_empty);
        RecyclerView recyclerView = rootView.findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SongAdapter(inflater);
        recyclerView.setAdapter(adapter);
        reloadData();
    }

    /** Loads every song of the library off the main thread. */
    @Override
    protected Object loadData(Object param) {
        return MediaLibrary.queryItems(0, songsSet, true);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // The old songs are cleared first, so a result that is not a List leaves nothing to match.
        // filter() then applies the text already typed, so a reload during a search refreshes the
        // visible results.
        allSongs.clear();
        if (result instanceof List) {
            allSongs.addAll((List<MediaItem>) result);
        }
        filter();
    }

    /** Reloads when the library's song lists changed. */
    @Subscribe
    public void onMusicListChanged(QueueChangedEvent event) {
        // A reload needs both checks to pass. Other queue events leave the loaded songs as they
        // are.
        if (event.isQueueChanged() && event.affectsSet(-1)) {
            reloadData();
        }
    }

    /** Shows the songs matching the typed text; nothing is shown while the text is empty. */
    private void filter() {
        // The text is trimmed and lowercased in the default locale, and contains() lowercases each
        // field the same way. For example, "  Blue " becomes "blue" and matches the title "Blue
        // Moon" or the artist "BLUES".
        String keyword = searchEdit.getText().toString().trim().toLowerCase(Locale.getDefault());
        List<MediaItem> found = new ArrayList<>();
        // Empty text gives an empty list and hides the empty view, so a blank field shows a blank
        // screen rather than a "nothing found" message.
        if (!TextUtils.isEmpty(keyword)) {
            for (MediaItem item : allSongs) {
                if (contains(item.getTitle(), keyword) || contains(item.getArtist(), keyword)
                        || contains(item.getAlbum(), keyword)) {
                    found.add(item);
                }
            }
        }
        // A new list is built on every pass and replaces the adapter's list.
        adapter.setItems(found);
        emptyView.setVisibility(!TextUtils.isEmpty(keyword) && found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String text, String keyword) {
        // Fields that are null never match.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(keyword);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // The theme is kept for rows bound later, even before the views exist.
        this.theme = theme;
        // searchEdit is set only once initViews() has run; before that there is nothing to
        // recolour. notifyDataSetChanged() rebinds the rows so they pick up the new colours.
        if (searchEdit != null && theme != null) {
            searchEdit.setTextColor(theme.getItemTextColor());
            searchEdit.setHintTextColor(theme.getHintColor());
            emptyView.setTextColor(theme.getItemTextExtraColor());
            adapter.notifyDataSetChanged();
        }
    }

    private void play(MediaItem item) {
        KeyboardUtil.hide(searchEdit, activity);
        // The player gets its own copy of the visible results, so the queue holds only the songs
        // that matched.
        List<MediaItem> list = new ArrayList<>(adapter.items);
        // The last argument is 1 when the player screen is opened and 2 when it is not.
        if (AppSettings.getInstance().isAutoOpenPlayer()) {
            AudioController.getInstance().playFromSet(songsSet, list, item, 1);
            AndroidUtil.start(activity, MusicPlayActivity.class);
        } else {
            AudioController.getInstance().playFromSet(songsSet, list, item, 2);
        }
    }

    /** Two-line rows: the title, then artist and album. */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {
        private final LayoutInflater inflater;
        /**
         * Starts empty, so the list can be counted and drawn before the first filter.
         */
        private List<MediaItem> items = new ArrayList<>();

        SongAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(inflater.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            // Pixel sizes are cut by the int cast, not rounded: at density 2.625, 16dp becomes 42
            // and 10dp becomes 26.
            int padding = (int) (16 * density);
            row.setPadding(padding, (int) (10 * density), padding, (int) (10 * density));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(inflater.getContext());
            title.setTextSize(16);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(title);
            TextView detail = new TextView(inflater.getContext());
            detail.setTextSize(13);
            detail.setSingleLine(true);
            detail.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(detail);
            return new SongHolder(row, title, detail);
        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            MediaItem item = items.get(position);
            // The holder remembers its song so that a click plays the song bound last.
            holder.item = item;
            holder.title.setText(item.getTitle());
            String artist = item.getArtist() != null ? item.getArtist() : "";
            String album = item.getAlbum() != null ? item.getAlbum() : "";
            // A null artist or album counts as empty. An artist "A" with album "B" shows "A - B";
            // with no album, the row shows only "A".
            holder.detail.setText(TextUtils.isEmpty(album) ? artist : artist + " - " + album);
            // While no theme has arrived, the rows keep the TextView default colours.
            if (theme != null) {
                holder.title.setTextColor(theme.getItemTextColor());
                holder.detail.setTextColor(theme.getItemTextExtraColor());
            }
        }
    }

    private class SongHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView detail;
        MediaItem item;

        SongHolder(View itemView, TextView title, TextView detail) {
            super(itemView);
            this.title = title;
            this.detail = detail;
            // One listener per holder, set once. It reads the item field at click time, so
            // rebinding needs no new listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // item is null until the first bind, and a click before then does nothing.
            if (item != null) {
                play(item);
            }
        }
    }
}
