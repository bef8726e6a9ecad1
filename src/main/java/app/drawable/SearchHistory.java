package app.drawable;

import android.text.TextUtils;

import com.prisario.mediaplayer.entity.SearchInfo;

import app.player.AudioController;
import data.SearchInfoDao;
import event.SearchInfoAddedEvent;
import event.SearchInfoRemovedEvent;
import executor.BackgroundExecutor;
import util.MainThreadExecutor;

/**
 * The video search history. A search screen notes its keyword with add(); the keyword is stored
 * only when save() confirms it (the user opened a result), and release() forgets an unconfirmed
 * keyword when the screen closes. Stored and deleted entries are announced to the open screens
 * as SearchInfoAddedEvent / SearchInfoRemovedEvent.
 */
public final class SearchHistory {
    private static final SearchHistory instance = new SearchHistory();
    private String pendingKeyword;

    private SearchHistory() {
    }

    public static SearchHistory getInstance() {
        return instance;
    }

    /** Notes the keyword of the current search (blank keywords are ignored). */
    public synchronized void add(String keyword) {
        if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
            pendingKeyword = keyword.trim();
        }
    }

    /** Stores the noted keyword, if any, and announces it. */
    public void save() {
        final String keyword;
        synchronized (this) {
            keyword = pendingKeyword;
            pendingKeyword = null;
        }
        if (keyword == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final SearchInfo info = SearchInfoDao.insert(keyword);
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().postCustomEvent(new SearchInfoAddedEvent(info));
                    }
                });
            }
        });
    }

    /** Deletes the entry and announces it. */
    public void delete(final SearchInfo info) {
        if (info == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SearchInfoDao.delete(info);
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        AudioController.getInstance().postCustomEvent(new SearchInfoRemovedEvent(info));
                    }
                });
            }
        });
    }

    /** Forgets a keyword that was noted but not saved. */
    public synchronized void release() {
        pendingKeyword = null;
    }
}
