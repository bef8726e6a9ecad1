/*
 * Reads and writes MediaDatabase for every list the app shows. Item queries go through rawItems or
 * a join and end in readItems and readItem, which map columns by name and add a favourite count.
 * Item writes are built by toValues. The set id chooses the list: negative ids are views derived
 * from mediatbl (recent, artist, album, genre, folder, hidden folder and others), and positive ids
 * are playlist rows in settbl, with 1 and 3 being the favourites. Each multi-row write runs in its
 * own transaction, and ordering is mostly done in Java after the query, with comparators picked
 * from saved settings.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.VideoBookmark;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.hidden.HiddenMediaUtil;
import app.player.common.AppSettings;
import app.player.common.MediaItemUtils;
import app.player.common.VideoPreferences;
import app.query.FolderSetLoader;
import app.sort.GenreSetComparator;
import app.sort.MusicCountSetComparator;
import folder.sort.MusicFolderAmountSort;
import folder.sort.MusicFolderDateSort;
import folder.sort.MusicFolderNameSort;
import folder.sort.VideoFolderAmountSort;
import folder.sort.VideoFolderDateSort;
import folder.sort.VideoFolderNameSort;
import model.DateGroup;
import playlist.TrackLimitUtil;
import sort.AmountComparator;
import sort.BaseMediaSetComparator;
import sort.DateComparator;
import sort.MediaSetComparator;
import sort.NameComparator;
import sort.SortHelper;
import storage.StorageUtils;
import util.AppContext;

/**
 * The app's media library: songs, videos, folders, albums, artists, genres, playlists,
 * favourites, play history, bookmarks and folder flags, kept in {@link MediaDatabase}. The
 * scanner fills it from the system media store; every list screen reads it here.
 *
 * <p>Media type 0 is music and 1 is video. Set ids follow {@link MediaSet}. Calls run on the
 * calling thread, so screens call them from their background loaders.
 */
public final class MediaLibrary {

    /** A folder with files added within this time is marked as recent. */
    private static final long RECENT_FOLDER_WINDOW = 7L * 24 * 60 * 60 * 1000;
    /** How many entries the recently added, recently played and most played lists hold. */
    private static final int HISTORY_LIMIT = 100;

    /**
     * Selects every item column plus the number of favourites lists (set 1 or 3) holding the item.
     * readItem uses it to set the favourite value, so any value above 0 marks a favourite.
     */
    private static final String ITEM_COLUMNS = "m.*, (SELECT COUNT(*) FROM setitemtbl f"
            + " WHERE f.media_id = m._id AND f.set_id IN (1, 3)) AS favorite";

    private MediaLibrary() {
    }

    /**
     * Every call returns the helper's shared writable connection; nothing in this class closes it.
     */
    private static SQLiteDatabase db() {
        return MediaDatabase.get();
    }

    private static Context context() {
        return AppContext.getInstance().getContext();
    }

    // ---------------------------------------------------------------- items

    /**
     * The items of a set.
     *
     * @param type 0 music, 1 video
     * @param set  the list; null stands for all items
     * @param sort true to apply the saved order; recently played, most played and the saved play
     *             list always keep their own order
     */
    public static List<MediaItem> queryItems(int type, MediaSet set, boolean sort) {
        // A null set takes the default branch with -1, which lists every visible item of the type.
        int setId = set == null ? -1 : set.getId();
        List<MediaItem> items;
        // visibleWhere has a single placeholder, the type. Queries that add a condition use
        // args(type, value), which binds the type first and the value second.
        String visible = visibleWhere(type);
        String[] visibleArgs = {String.valueOf(type)};
        switch (setId) {
            case -14:
                // -14 is the private folder, read through HiddenMediaUtil instead of mediatbl.
                items = type == 1 ? HiddenMediaUtil.getHiddenVideos(false) : HiddenMediaUtil.getHiddenMusic(false);
                break;
            case -2:
                // -2, recently played: only rows with a play time, newest play first, capped at
                // HISTORY_LIMIT.
                items = rawItems(visible + " AND m.play_time > 0 ORDER BY m.play_time DESC LIMIT "
                        + HISTORY_LIMIT, visibleArgs);
                break;
            case -3:
                // -3, recently added: newest stored date first, with no filter beyond visibility.
                items = rawItems(visible + " ORDER BY m.date DESC LIMIT " + HISTORY_LIMIT, visibleArgs);
                break;
            case -4:
                // -4, -5 and -8 match the set's name exactly against the artist, album or genres
                // column.
                items = rawItems(visible + " AND m.artist = ?", args(type, set.getName()));
                break;
            case -5:
                items = rawItems(visible + " AND m.album = ?", args(type, set.getName()));
                break;
            case -8:
                items = rawItems(visible + " AND m.genres = ?", args(type, set.getName()));
                break;
            // -6 and -21 open one folder. The set's path is used when present, else its name,
            // because folderSets keeps the full path in path and only the last segment in name. No
            // minimum-size filter applies here.
            case -6:
            case -21:
                // An opened folder shows its files even when the folder is hidden from the list.
                items = rawItems("m.show = 1 AND m.type = ? AND m.folder_path = ?",
                        args(type, set.getPath() != null ? set.getPath() : set.getName()));
                break;
            case -9:
                // -9, the saved play list, keeps the order savePlayedList wrote in playedtbl.sort.
                // Removed items and items of the other type drop out.
                items = readItems(db().rawQuery("SELECT " + ITEM_COLUMNS + " FROM " + MediaDatabase.TABLE_PLAYED
                        + " p JOIN mediatbl m ON m._id = p.media_id WHERE m.show = 1 AND m.type = ?"
                        + " ORDER BY p.sort", visibleArgs));
                break;
            case -11:
                // -11, most played: ties in play count are broken by the most recent play.
                items = rawItems(visible + " AND m.play_count > 0 ORDER BY m.play_count DESC,"
                        + " m.play_time DESC LIMIT " + HISTORY_LIMIT, visibleArgs);
                break;
            case -17:
                // -17 lists only the items in hidden folders, the reverse of the folder test in
                // visibleWhere.
                items = rawItems("m.show = 1 AND m.type = ? AND m.folder_path IN (SELECT path FROM"
                        + " foldertbl WHERE hidden = 1)", visibleArgs);
                break;
            default:
                // A positive id is a playlist: stored sort first, then insertion order. Only show
                // = 1 is checked; there is no type, folder or size filter.
                if (setId > 0) {
                    items = readItems(db().rawQuery("SELECT " + ITEM_COLUMNS + " FROM setitemtbl s"
                            + " JOIN mediatbl m ON m._id = s.media_id WHERE s.set_id = ? AND m.show = 1"
                            + " ORDER BY s.sort, s._id", new String[]{String.valueOf(setId)}));
                } else {
                    items = rawItems(visible, visibleArgs);
                }
                break;
        }
        for (MediaItem item : items) {
            // Tags each item with the list it came from, so later actions on the item can tell
            // their source set.
            item.setSourceId(setId);
        }
        // These three lists keep the SQL order, because that order is what the list shows.
        if (sort && setId != -2 && setId != -9 && setId != -11) {
            // When SortHelper returns no sorter for this type and set, the SQL order stays.
            SortHelper sorter = SortHelper.get(type, setId);
            if (sorter != null) {
                sorter.sort(items);
            }
        }
        return items;
    }

    /**
     * The items the user removed from the lists (the recycle bin), newest first.
     */
    public static List<MediaItem> queryDeletedVideos(int type) {
        // show = 0 marks the rows removeMedia kept when deleteRows was false.
        return rawItems("m.show = 0 AND m.type = ? ORDER BY m.date DESC", new String[]{String.valueOf(type)});
    }

    /**
     * The library id of the item with this path, or 0 when it is not in the library.
     */
    public static int queryIdByPath(String path) {
        // String.valueOf binds a null path as the text "null", which matches no real row, so the
        // result is 0.
        Cursor cursor = db().rawQuery("SELECT _id FROM mediatbl WHERE path = ?", new String[]{String.valueOf(path)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The library item stored for this path, or null.
     */
    public static MediaItem queryItemByPath(String path) {
        // Checks neither show nor type, so an item in the recycle bin is returned as well.
        List<MediaItem> items = rawItems("m.path = ?", new String[]{String.valueOf(path)});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The played videos grouped by the day they were last played, newest day first.
     */
    public static List<DateGroup> getRecentPlayGroups() {
        // Reuses the recently played list, which is newest first. The LinkedHashMap therefore
        // keeps the days newest first and the items of each day in play order.
        List<MediaItem> items = queryItems(1, new MediaSet(-2), false);
        // The day key uses the device's default time zone, so plays at 23:50 and at 00:10 land in
        // different groups.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Map<String, DateGroup> groups = new LinkedHashMap<>();
        for (MediaItem item : items) {
            String day = format.format(item.getLastPlayTime());
            DateGroup group = groups.get(day);
            if (group == null) {
                group = new DateGroup(day);
                groups.put(day, group);
            }
            group.addItem(item);
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Adds items to the library (or updates the row of an item already there by path).
     *
     * @return true when every item was written
     */
    public static boolean insertItems(List<MediaItem> items) {
        // A null or empty list returns false even though nothing failed.
        if (items == null || items.isEmpty()) {
            return false;
        }
        boolean ok = true;
        SQLiteDatabase db = db();
        // The whole batch runs in one transaction. If any statement throws, endTransaction in the
        // finally block rolls every row back.
        db.beginTransaction();
        try {
            for (MediaItem item : items) {
                ContentValues values = toValues(item);
                // The path lookup decides between update and insert. It runs on the same
                // connection, so rows inserted earlier in this batch are found.
                int id = queryIdByPath(item.getPath());
                if (id > 0) {
                    // Leaves out the fields that build up through use (last play, resume position,
                    // date added, lyrics and subtitle settings), so a rescan of a known file does
                    // not reset them.
                    for (String key : new String[]{"play_time", "start_time", "date", "lrc", "lrc_offset",
                            "lrc_position", "lrc_margin", "subtitle_path", "subtitle_title", "subtitle_offset",
                            "subtitle_size", "subtitle_color"}) {
                        values.remove(key);
                    }
                    // A rescanned file that was in the recycle bin becomes visible again.
                    values.put("show", 1);
                    db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(id)});
                } else {
                    // A new item without a date gets the insertion time, which the recently added
                    // list sorts by.
                    if (item.getDate() <= 0) {
                        values.put("date", System.currentTimeMillis());
                    }
                    id = (int) db.insert("mediatbl", null, values);
                    // Only a failed insert clears ok; the result of an update is not checked.
                    ok &= id > 0;
                }
                if (id > 0) {
                    // Writes the row id back into the caller's item object.
                    item.setId(id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ok;
    }

    /**
     * Writes the stored fields of each item back to its row (found by id, or by path for items
     * without one). A newer last-play time counts as one more play.
     */
    public static void updateMediaItems(List<MediaItem> items) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MediaItem item : items) {
                // An item without an id is found by its path; an item unknown to the library is
                // skipped.
                int id = item.getId() > 0 ? item.getId() : queryIdByPath(item.getPath());
                if (id <= 0) {
                    continue;
                }
                String[] idArg = {String.valueOf(id)};
                // Reads the play time stored before this write, so the count step below can
                // compare the old value with the new one.
                long storedPlayTime = 0;
                Cursor cursor = db.rawQuery("SELECT play_time FROM mediatbl WHERE _id = ?", idArg);
                try {
                    if (cursor.moveToFirst()) {
                        storedPlayTime = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
                ContentValues values = toValues(item);
                // Unlike insertItems, every field of toValues is written, play history included,
                // plus the item's show value.
                values.put("show", item.getShow());
                db.update("mediatbl", values, "_id = ?", idArg);
                // The count goes up only for a later play time. For example, with 1000 stored, an
                // item carrying 2000 adds one play; writing 2000 again adds none.
                if (item.getLastPlayTime() > storedPlayTime) {
                    db.execSQL("UPDATE mediatbl SET play_count = play_count + 1 WHERE _id = ?", idArg);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes items out of the library.
     *
     * @param deleteRows true when the files are gone (deleted or hidden): the rows and their
     *                   playlist entries are removed; false keeps the rows in the recycle bin
     */
    public static void removeMedia(List<MediaItem> items, boolean deleteRows) {
        if (items == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MediaItem item : items) {
                int id = item.getId() > 0 ? item.getId() : queryIdByPath(item.getPath());
                if (id <= 0) {
                    continue;
                }
                String[] idArg = {String.valueOf(id)};
                if (deleteRows) {
                    // Also removes the item from playlists and from the saved play list, so no
                    // entry refers to a deleted row.
                    db.delete("mediatbl", "_id = ?", idArg);
                    db.delete(MediaDatabase.TABLE_SET_ITEM, "media_id = ?", idArg);
                    db.delete(MediaDatabase.TABLE_PLAYED, "media_id = ?", idArg);
                } else {
                    ContentValues values = new ContentValues();
                    // The row stays, with show set to 0; queryDeletedVideos lists such rows.
                    values.put("show", 0);
                    db.update("mediatbl", values, "_id = ?", idArg);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves the items of a renamed folder to its new path.
     */
    public static void renameFolderPath(String oldFolderPath, String newFolderPath) {
        if (oldFolderPath == null || newFolderPath == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Only rows directly in the old folder are moved; files in its subfolders keep their
            // old paths.
            Cursor cursor = db.rawQuery("SELECT _id, path FROM mediatbl WHERE folder_path = ?", new String[]{oldFolderPath});
            try {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Keeps the file's own name. For example, /a/old/x.mp4 with the new path
                    // /a/new becomes /a/new/x.mp4.
                    String name = new File(cursor.getString(1)).getName();
                    values.put("path", newFolderPath + File.separator + name);
                    values.put("folder_path", newFolderPath);
                    db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
                }
            } finally {
                cursor.close();
            }
            ContentValues folder = new ContentValues();
            folder.put("path", newFolderPath);
            // Moves the folder's flag row to the new path; nothing changes when the folder had no
            // flag row.
            db.update(MediaDatabase.TABLE_FOLDER, folder, "path = ?", new String[]{oldFolderPath});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the subtitle offset of an item.
     *
     * @param size the subtitle text size to store as well, or -1 to keep the stored one
     */
    public static void updateSubtitleOffset(int mediaId, int offset, int size) {
        ContentValues values = new ContentValues();
        values.put("subtitle_offset", offset);
        // A negative size leaves the stored subtitle size as it is.
        if (size >= 0) {
            values.put("subtitle_size", size);
        }
        db().update("mediatbl", values, "_id = ?", new String[]{String.valueOf(mediaId)});
    }

    public static void saveSubtitlePath(int mediaId, String path) {
        ContentValues values = new ContentValues();
        values.put("subtitle_path", path);
        db().update("mediatbl", values, "_id = ?", new String[]{String.valueOf(mediaId)});
    }

    /**
     * Keeps the list the video player plays from, read back as set -9.
     */
    public static void savePlayedList(List<MediaItem> items) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Replaces the whole saved list each time; a null list simply empties it.
            db.delete(MediaDatabase.TABLE_PLAYED, null, null);
            if (items != null) {
                int sort = 0;
                for (MediaItem item : items) {
                    // Items not found in the library are left out. sort advances only on an
                    // insert, so the stored numbers stay consecutive.
                    int id = item.getId() > 0 ? item.getId() : queryIdByPath(item.getPath());
                    if (id > 0) {
                        ContentValues values = new ContentValues();
                        values.put("media_id", id);
                        values.put("sort", sort++);
                        db.insert(MediaDatabase.TABLE_PLAYED, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- sets

    /**
     * Derived sets of the library.
     *
     * @param setId -4 artists, -5 albums, -8 genres, -6 the visible folders, 4 every folder with
     *              its hidden flag, -17 the hidden folders, -16 the playlists
     * @param sort  true to apply the saved order
     */
    public static List<MediaSet> queryMediaSets(int type, int setId, boolean sort) {
        List<MediaSet> sets;
        switch (setId) {
            case -4:
                // Artist, album and genre lists come from grouping visible items and are sorted by
                // their own saved settings. They return here, so sortFolders never sees them.
                sets = groupSets(type, -4, "m.artist");
                if (sort) {
                    sortSets(sets, AppSettings.getInstance().getArtistSort(), AppSettings.getInstance().isArtistSortReverse());
                }
                return sets;
            case -5:
                sets = groupSets(type, -5, "m.album");
                if (sort) {
                    sortSets(sets, AppSettings.getInstance().getAlbumSort(), AppSettings.getInstance().isAlbumSortReverse());
                }
                return sets;
            case -8:
                sets = groupSets(type, -8, "m.genres");
                if (sort) {
                    sortSets(sets, AppSettings.getInstance().getGenreSort(), AppSettings.getInstance().isGenreSortReverse());
                }
                return sets;
            case -6:
                // f.hidden is NULL for folders without a flag row, and IFNULL counts those folders
                // as visible.
                sets = folderSets(type, "IFNULL(f.hidden, 0) = 0");
                break;
            case 4:
                // 4 lists every folder whatever its flag; each set carries its own hidden flag.
                sets = folderSets(type, null);
                break;
            case -17:
                sets = folderSets(type, "IFNULL(f.hidden, 0) = 1");
                break;
            case -16:
                // -16 hands over to the playlist query, with the favourites included.
                return queryMediaSets(type, true, sort);
            default:
                return new ArrayList<>();
        }
        if (sort) {
            // Folder lists use the saved folder order of the media type of their first set.
            sortFolders(sets);
        }
        return sets;
    }

    /**
     * The playlists of a media type.
     *
     * @param withFavorite false leaves the favourites list out
     * @param sort         true to apply the saved playlist order (music); otherwise the user's
     *                     own arrangement
     */
    public static List<MediaSet> queryMediaSets(int type, boolean withFavorite, boolean sort) {
        // The amount joins mediatbl with show = 1, so items in the recycle bin are not counted.
        // Rows come out in the user's arranged order.
        String sql = "SELECT s._id, s.name, s.des, s.date, s.sort, s.album_net_path,"
                + " (SELECT COUNT(*) FROM setitemtbl i JOIN mediatbl m ON m._id = i.media_id"
                + " WHERE i.set_id = s._id AND m.show = 1) AS amount"
                + " FROM settbl s WHERE s.type = ?"
                + (withFavorite ? "" : " AND s._id NOT IN (1, 3)")
                + " ORDER BY s.sort, s._id";
        List<MediaSet> sets = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, new String[]{String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                MediaSet set = new MediaSet(cursor.getInt(0));
                // The favourites rows store an empty name, so their name comes from a string
                // resource.
                set.setName(isFavorite(set.getId()) ? context().getString(R.string.my_favorite) : cursor.getString(1));
                set.setDescription(cursor.getString(2));
                set.setDate(cursor.getLong(3));
                set.setSortIndex(cursor.getInt(4));
                set.setAlbumNetPath(cursor.getString(5));
                set.setCount(cursor.getInt(6));
                set.setSourceType(type);
                sets.add(set);
            }
        } finally {
            cursor.close();
        }
        // Only music playlists are reordered by the setting; video playlists keep the stored
        // order.
        if (sort && type == 0) {
            BaseMediaSetComparator comparator;
            String key = AppSettings.getInstance().getPlaylistSort();
            if ("name".equals(key)) {
                comparator = new NameComparator();
            } else if ("date".equals(key)) {
                comparator = new DateComparator();
            } else if ("amount".equals(key)) {
                comparator = new AmountComparator();
            } else {
                // Any other key falls back to MediaSetComparator.
                comparator = new MediaSetComparator();
            }
            comparator.setAscending(!AppSettings.getInstance().isPlaylistSortReverse());
            comparator.sort(sets);
        }
        return sets;
    }

    /**
     * The albums of one artist.
     */
    public static List<MediaSet> queryExtraItems(int type, String artist, boolean sort) {
        // Groups by album inside one artist: the artist is bound as the argument of the extra
        // condition.
        List<MediaSet> sets = groupSets(type, -5, "m.album", "m.artist = ?", artist);
        if (sort) {
            sortSets(sets, AppSettings.getInstance().getAlbumSort(), AppSettings.getInstance().isAlbumSortReverse());
        }
        return sets;
    }

    /**
     * The folder set (with the given id) of one folder path; empty when the folder holds no
     * videos.
     */
    public static List<MediaSet> queryFolders(int setId, String folderPath) {
        return new FolderSetLoader(setId, folderPath).load();
    }

    /**
     * An album (-5), artist (-4) or genre (-8) set looked up by its name, with its counts; the key
     * itself when the library has no such set.
     */
    public static MediaSet findMediaSet(MediaSet key) {
        // Any id other than -4 or -8 is matched as an album.
        String column = key.getId() == -4 ? "m.artist" : key.getId() == -8 ? "m.genres" : "m.album";
        // Always searches music (type 0). When nothing matches, the key itself is returned, so the
        // caller never gets null.
        List<MediaSet> sets = groupSets(0, key.getId(), column, column + " = ?", key.getName());
        return sets.isEmpty() ? key : sets.get(0);
    }

    /**
     * The text shown for a set: the names of the special lists, else the set's own label.
     */
    public static String getDisplayName(MediaSet set) {
        Context context = context();
        switch (set.getId()) {
            case 1:
            case 3:
                return context.getString(R.string.my_favorite);
            case -1:
                return context.getString(R.string.songs);
            case -2:
                return context.getString(R.string.recent_play);
            case -3:
                return context.getString(R.string.recent_add);
            case -11:
                return context.getString(R.string.most_play);
            case -20:
                return context.getString(R.string.download);
            case -100:
                return context.getString(R.string.usb_device);
            default:
                return set.getLabel();
        }
    }

    /**
     * The artwork of a set: the picture chosen for it, else the first artwork among its items.
     */
    public static String findAlbumArtwork(MediaSet set) {
        // Playlists keep their picture in settbl; derived sets keep it in artworktbl under the set
        // id and artworkKey.
        if (set.getId() > 0) {
            String path = stringQuery("SELECT album_net_path FROM settbl WHERE _id = ?", String.valueOf(set.getId()));
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        } else {
            String path = stringQuery("SELECT path FROM artworktbl WHERE set_type = ? AND name = ?",
                    String.valueOf(set.getId()), artworkKey(set));
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        // Falls back to the first item with artwork, in SQL order, querying the set as music.
        for (MediaItem item : queryItems(0, set, false)) {
            if (!TextUtils.isEmpty(item.getArtwork())) {
                return item.getArtwork();
            }
        }
        return null;
    }

    /**
     * Artwork rows name a folder set by its path and any other set by its name.
     */
    private static String artworkKey(MediaSet set) {
        // String.valueOf turns a null name into "null", so reads and writes still agree on one key
        // in that case.
        return String.valueOf(set.getId() == -6 && set.getPath() != null ? set.getPath() : set.getName());
    }

    /**
     * Stores the artwork chosen for a set (null removes it).
     */
    public static void saveSetArtwork(MediaSet set, String path) {
        // A positive id updates the playlist row, and a null path clears the picture there.
        if (set.getId() > 0) {
            ContentValues values = new ContentValues();
            values.put("album_net_path", path);
            db().update(MediaDatabase.TABLE_SET, values, "_id = ?", new String[]{String.valueOf(set.getId())});
        } else if (path == null) {
            db().delete(MediaDatabase.TABLE_ARTWORK, "set_type = ? AND name = ?",
                    new String[]{String.valueOf(set.getId()), artworkKey(set)});
        } else {
            ContentValues values = new ContentValues();
            values.put("set_type", set.getId());
            values.put("name", artworkKey(set));
            values.put("path", path);
            // Replace on conflict overwrites an earlier picture for the same set type and name.
            db().insertWithOnConflict(MediaDatabase.TABLE_ARTWORK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Stores the artwork chosen for songs (null removes it).
     */
    public static void saveItemArtwork(List<MediaItem> items, String path) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MediaItem item : items) {
                ContentValues values = new ContentValues();
                values.put("album_pic", path);
                // Items are matched by id only.
                db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(item.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when an item or a set still shows the picture at this path.
     */
    public static boolean isArtworkUsed(String path) {
        // Adds up three counts; the picture is in use when any of the three tables still refers to
        // it.
        return count("SELECT COUNT(*) FROM mediatbl WHERE album_pic = ?", path)
                + count("SELECT COUNT(*) FROM artworktbl WHERE path = ?", path)
                + count("SELECT COUNT(*) FROM settbl WHERE album_net_path = ?", path) > 0;
    }

    /**
     * Orders folder sets by the saved folder order of their media type.
     */
    public static void sortFolders(List<MediaSet> sets) {
        if (sets == null || sets.size() < 2) {
            return;
        }
        // The media type comes from the first set, so a mixed list is ordered with the settings of
        // that set's type.
        boolean video = sets.get(0).getSourceType() == 1;
        String key;
        boolean reverse;
        if (video) {
            key = VideoPreferences.getInstance().getFolderSortStyle();
            reverse = VideoPreferences.getInstance().isFolderSortReverse();
        } else {
            key = AppSettings.getInstance().getFolderSort();
            reverse = AppSettings.getInstance().isFolderSortReverse();
        }
        BaseMediaSetComparator comparator;
        if ("video_folder_date".equals(key)) {
            comparator = new VideoFolderDateSort();
        } else if ("video_folder_amount".equals(key)) {
            comparator = new VideoFolderAmountSort();
        } else if ("music_folder_date".equals(key)) {
            comparator = new MusicFolderDateSort();
        } else if ("music_folder_amount".equals(key)) {
            comparator = new MusicFolderAmountSort();
        } else {
            // Any other key orders by name, using the comparator for the list's media type.
            comparator = video ? new VideoFolderNameSort() : new MusicFolderNameSort();
        }
        comparator.setAscending(!reverse);
        comparator.sort(sets);
    }

    /**
     * Hides a folder from the lists or shows it again.
     */
    public static boolean setFolderVisible(boolean visible, String folderPath) {
        if (folderPath == null) {
            return false;
        }
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put("hidden", visible ? 0 : 1);
        // Updates an existing flag row and inserts one only when none was changed. Since path is
        // the primary key, each folder keeps at most one row.
        if (db.update(MediaDatabase.TABLE_FOLDER, values, "path = ?", new String[]{folderPath}) == 0) {
            values.put("path", folderPath);
            // Returns false only when that insert fails.
            return db.insert(MediaDatabase.TABLE_FOLDER, null, values) != -1;
        }
        return true;
    }

    // ---------------------------------------------------------------- playlists

    /**
     * Creates a playlist at the end of the playlist order.
     */
    public static MediaSet createMediaSet(String name, int type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("name", name);
        long now = System.currentTimeMillis();
        values.put("date", now);
        // The next index after the highest of this type puts the new playlist last. For example,
        // sorts 0, 2 and 5 give 6, and no playlists give 1.
        int sort = count("SELECT IFNULL(MAX(sort), 0) + 1 FROM settbl WHERE type = ?", String.valueOf(type));
        values.put("sort", sort);
        long id = db().insert(MediaDatabase.TABLE_SET, null, values);
        MediaSet set = new MediaSet((int) id, name, 0);
        set.setDate(now);
        set.setSortIndex(sort);
        set.setSourceType(type);
        return set;
    }

    /**
     * True when a playlist of this type already has the name (letter case ignored).
     */
    public static boolean isNameExist(String name, int type) {
        // COLLATE NOCASE on the comparison makes "Rock" match "rock"; SQLite folds only ASCII
        // letters this way.
        return count("SELECT COUNT(*) FROM settbl WHERE type = ? AND name = ? COLLATE NOCASE",
                String.valueOf(type), name) > 0;
    }

    public static void renameMediaSet(int type, MediaSet set, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The type in the condition leaves a set of another type unchanged.
        db().update(MediaDatabase.TABLE_SET, values, "_id = ? AND type = ?",
                new String[]{String.valueOf(set.getId()), String.valueOf(type)});
    }

    /**
     * Deletes playlists and their entries; the favourites lists stay.
     */
    public static void deleteMediaSets(List<MediaSet> sets) {
        if (sets == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MediaSet set : sets) {
                // Derived sets (id 0 or below) and the two favourites lists are skipped.
                if (set.getId() <= 0 || isFavorite(set.getId())) {
                    continue;
                }
                String[] idArg = {String.valueOf(set.getId())};
                db.delete(MediaDatabase.TABLE_SET, "_id = ?", idArg);
                // Removes the entries as well, so no rows of the deleted set remain in setitemtbl.
                db.delete(MediaDatabase.TABLE_SET_ITEM, "set_id = ?", idArg);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the playlist order the user arranged (each set's sort index).
     */
    public static void updateMediaSetSort(int type, List<MediaSet> sets) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MediaSet set : sets) {
                ContentValues values = new ContentValues();
                // Stores whatever sort index the caller put on each set; the caller assigns the
                // new order.
                values.put("sort", set.getSortIndex());
                db.update(MediaDatabase.TABLE_SET, values, "_id = ? AND type = ?",
                        new String[]{String.valueOf(set.getId()), String.valueOf(type)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the given order of a playlist's items.
     */
    public static void updateMediaSetItems(int setId, List<MediaItem> items) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                // The sort value is the list index: 0 for the first item, 1 for the next, and so
                // on.
                values.put("sort", i);
                db.update(MediaDatabase.TABLE_SET_ITEM, values, "set_id = ? AND media_id = ?",
                        new String[]{String.valueOf(setId), String.valueOf(items.get(i).getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds items at the top or the end of a playlist, as the add position setting says, until the
     * playlist size limit is reached; items already on it are skipped.
     *
     * @return how many items were added
     */
    public static int addToSet(int setId, List<MediaItem> items) {
        // Only playlists, which have positive ids, take items.
        if (items == null || items.isEmpty() || setId <= 0) {
            return 0;
        }
        int added = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            String set = String.valueOf(setId);
            // The number of items already held, used for the size-limit check.
            int held = count("SELECT COUNT(*) FROM setitemtbl WHERE set_id = ?", set);
            // With add position 0 the new items go on top, starting below the current minimum by
            // the number of items. For example, a minimum of 0 and 3 items gives -3, -2, -1.
            // Otherwise numbering starts one past the current maximum.
            int sort = AppSettings.getInstance().getAddMusicPosition() == 0
                    ? count("SELECT IFNULL(MIN(sort), 0) FROM setitemtbl WHERE set_id = ?", set) - items.size()
                    : count("SELECT IFNULL(MAX(sort), 0) + 1 FROM setitemtbl WHERE set_id = ?", set);
            long now = System.currentTimeMillis();
            for (MediaItem item : items) {
                // Stops at the first item that would pass the limit; later items are not tried.
                if (!TrackLimitUtil.canAdd(held + added, 1)) {
                    break;
                }
                int id = item.getId() > 0 ? item.getId() : queryIdByPath(item.getPath());
                if (id <= 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("set_id", setId);
                values.put("media_id", id);
                values.put("sort", sort);
                values.put("date", now);
                // For an item already on the list, the unique (set_id, media_id) pair makes the
                // insert return -1. Neither added nor sort moves in that case.
                if (db.insertWithOnConflict(MediaDatabase.TABLE_SET_ITEM, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    added++;
                    sort++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * Adds items to several playlists.
     *
     * @return true when at least one item was added somewhere
     */
    public static boolean addItemsToSets(List<MediaItem> items, List<MediaSet> sets) {
        int added = 0;
        if (sets != null) {
            for (MediaSet set : sets) {
                // Each set is filled on its own, so a full playlist does not stop the others.
                added += addToSet(set.getId(), items);
            }
        }
        return added > 0;
    }

    /**
     * Takes items off a list: a playlist, the play history (-2, -11) or the saved play list
     * (-9).
     *
     * @return true when something was removed
     */
    public static boolean removeFromSet(int setId, List<MediaItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        int removed = 0;
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MediaItem item : items) {
                int id = item.getId() > 0 ? item.getId() : queryIdByPath(item.getPath());
                // An item with no id and no library row by path gets id 0, which matches nothing.
                String[] args = {String.valueOf(setId), String.valueOf(id)};
                if (setId > 0) {
                    removed += db.delete(MediaDatabase.TABLE_SET_ITEM, "set_id = ? AND media_id = ?", args);
                } else if (setId == -9) {
                    // -9 takes the item out of the saved play list by media id alone.
                    removed += db.delete(MediaDatabase.TABLE_PLAYED, "media_id = ?", new String[]{args[1]});
                } else if (setId == -2 || setId == -11) {
                    ContentValues values = new ContentValues();
                    // Clearing both the play time and the count takes the item off both recently
                    // played and most played.
                    values.put("play_time", 0);
                    values.put("play_count", 0);
                    // Any other negative id removes nothing.
                    removed += db.update("mediatbl", values, "_id = ?", new String[]{args[1]});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return removed > 0;
    }

    /**
     * Drops the entries of a playlist whose files no longer exist.
     */
    public static void syncPlaylist(MediaSet set) {
        List<MediaItem> gone = new ArrayList<>();
        // Reads the playlist unsorted. Streams and items without a path are never treated as gone.
        for (MediaItem item : queryItems(set.getSourceType(), set, false)) {
            if (!item.isStream() && !TextUtils.isEmpty(item.getPath()) && !new File(item.getPath()).exists()) {
                gone.add(item);
            }
        }
        if (!gone.isEmpty()) {
            removeFromSet(set.getId(), gone);
        }
    }

    // ---------------------------------------------------------------- bookmarks

    public static boolean insertBookmark(VideoBookmark bookmark) {
        ContentValues values = bookmarkValues(bookmark);
        long id = db().insert(MediaDatabase.TABLE_BOOKMARK, null, values);
        // The bookmark gets the new row id, or -1 when the insert failed.
        bookmark.setId((int) id);
        return id != -1;
    }

    /**
     * The bookmarks of one video, in play order.
     */
    public static List<VideoBookmark> queryBookmarks(String path) {
        List<VideoBookmark> bookmarks = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT _id, path, name, position, create_time FROM bookmarktbl"
                + " WHERE path = ? ORDER BY position", new String[]{String.valueOf(path)});
        try {
            while (cursor.moveToNext()) {
                VideoBookmark bookmark = new VideoBookmark();
                bookmark.setId(cursor.getInt(0));
                bookmark.setPath(cursor.getString(1));
                bookmark.setName(cursor.getString(2));
                bookmark.setPosition(cursor.getInt(3));
                bookmark.setCreateTime(cursor.getLong(4));
                bookmarks.add(bookmark);
            }
        } finally {
            cursor.close();
        }
        return bookmarks;
    }

    public static void updateBookmark(VideoBookmark bookmark) {
        db().update(MediaDatabase.TABLE_BOOKMARK, bookmarkValues(bookmark), "_id = ?",
                new String[]{String.valueOf(bookmark.getId())});
    }

    public static void deleteBookmark(VideoBookmark bookmark) {
        db().delete(MediaDatabase.TABLE_BOOKMARK, "_id = ?", new String[]{String.valueOf(bookmark.getId())});
    }

    private static ContentValues bookmarkValues(VideoBookmark bookmark) {
        ContentValues values = new ContentValues();
        values.put("path", bookmark.getPath());
        values.put("name", bookmark.getName());
        values.put("position", bookmark.getPosition());
        values.put("create_time", bookmark.getCreateTime());
        return values;
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isFavorite(int setId) {
        // Ids 1 and 3 are the two rows MediaDatabase.onCreate makes.
        return setId == 1 || setId == 3;
    }

    /**
     * The condition of items shown in the lists of a media type: not removed, not in a hidden
     * folder and, for video, above the minimum file size (or of unknown size). Its one argument is the type.
     */
    private static String visibleWhere(int type) {
        String where = "m.show = 1 AND m.type = ? AND (m.folder_path IS NULL OR m.folder_path NOT IN"
                + " (SELECT path FROM foldertbl WHERE hidden = 1))";
        // For video the minimum size is read on every call, and a negative value is treated as 0.
        if (type == 1) {
            // A size of 0 means the media store did not know it; such files stay listed.
            where += " AND (m.size = 0 OR m.size > " + Math.max(0L, MediaItemUtils.getMinFileSize()) + ")";
        }
        return where;
    }

    private static String[] args(int type, String value) {
        // String.valueOf binds a null value as the text "null" instead of passing null to the
        // query.
        return new String[]{String.valueOf(type), String.valueOf(value)};
    }

    /**
     * where is appended as it is, so it may end with ORDER BY and LIMIT, as queryItems uses it.
     */
    private static List<MediaItem> rawItems(String where, String[] args) {
        return readItems(db().rawQuery("SELECT " + ITEM_COLUMNS + " FROM mediatbl m WHERE " + where, args));
    }

    /**
     * Reads and closes a cursor over mediatbl rows (optionally with a "favorite" column).
     */
    static List<MediaItem> readItems(Cursor cursor) {
        List<MediaItem> items = new ArrayList<>();
        try {
            // An empty result returns before any column lookup.
            if (!cursor.moveToFirst()) {
                return items;
            }
            // Column indexes are looked up once per cursor rather than once per row.
            Map<String, Integer> columns = new HashMap<>();
            for (String name : cursor.getColumnNames()) {
                columns.put(name, cursor.getColumnIndex(name));
            }
            do {
                items.add(readItem(cursor, columns));
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return items;
    }

    private static MediaItem readItem(Cursor c, Map<String, Integer> col) {
        MediaItem item = new MediaItem();
        // Every mediatbl column must be in the cursor: col.get returns null for an absent name,
        // and unboxing that null throws.
        item.setId(c.getInt(col.get("_id")));
        item.setLocalId(c.getInt(col.get("o_id")));
        item.setMediaType(c.getInt(col.get("type")));
        item.setTitle(c.getString(col.get("title")));
        item.setPath(c.getString(col.get("path")));
        item.setDuration(c.getInt(col.get("duration")));
        item.setSize(c.getLong(col.get("size")));
        item.setDate(c.getLong(col.get("date")));
        item.setDateModified(c.getLong(col.get("date_modified")));
        item.setDateTaken(c.getLong(col.get("date_taken")));
        item.setWidth(c.getInt(col.get("width")));
        item.setHeight(c.getInt(col.get("height")));
        item.setAlbumId(c.getLong(col.get("album_id")));
        item.setAlbum(c.getString(col.get("album")));
        item.setArtwork(c.getString(col.get("album_pic")));
        item.setAlbumNetPath(c.getString(col.get("album_net_path")));
        item.setArtist(c.getString(col.get("artist")));
        item.setYear(c.getInt(col.get("year")));
        item.setGenre(c.getString(col.get("genres")));
        item.setTrack(c.getInt(col.get("track")));
        item.setLastPlayTime(c.getLong(col.get("play_time")));
        item.setPlayPosition(c.getInt(col.get("start_time")));
        item.setShow(c.getInt(col.get("show")));
        item.setSourceType(c.getInt(col.get("media_from")));
        item.setAudioDelay(c.getFloat(col.get("audio_sync_offset")));
        item.setAudioTrack(c.getInt(col.get("audio_track_index")));
        item.setDecoder(c.getLong(col.get("decode_type")));
        item.setSourcePath(c.getString(col.get("source_path")));
        item.setUrl(c.getString(col.get("url")));
        item.setRingtone(c.getInt(col.get("ringtone")) != 0);
        item.setLrcPath(c.getString(col.get("lrc")));
        item.setLrcOffset(c.getInt(col.get("lrc_offset")));
        item.setLrcPosition(c.getInt(col.get("lrc_position")));
        item.setLrcMargin(c.getInt(col.get("lrc_margin")));
        item.setSubtitlePath(c.getString(col.get("subtitle_path")));
        item.setSubtitleTitle(c.getString(col.get("subtitle_title")));
        item.setSubtitleOffset(c.getInt(col.get("subtitle_offset")));
        item.setSubtitleSize(c.getInt(col.get("subtitle_size")));
        item.setSubtitleColor(c.getInt(col.get("subtitle_color")));
        // Only queries built from ITEM_COLUMNS have this column; for other cursors the favourite
        // value is left unset.
        Integer favorite = col.get("favorite");
        if (favorite != null) {
            item.setFavorite(c.getInt(favorite));
        }
        return item;
    }

    /**
     * The stored fields of an item as a mediatbl (or hide_media_tbl) row, without id and show.
     */
    public static ContentValues toValues(MediaItem item) {
        ContentValues v = new ContentValues();
        v.put("o_id", item.getLocalId());
        v.put("type", item.getMediaType());
        v.put("title", item.getTitle());
        v.put("path", item.getPath());
        // The folder path is the parent directory, so /sdcard/Movies/a.mp4 gives /sdcard/Movies;
        // folder lists group by it. play_count is not written either, so updates with these values
        // keep the stored count.
        v.put("folder_path", item.getPath() == null ? null : new File(item.getPath()).getParent());
        v.put("duration", item.getDuration());
        v.put("size", item.getSize());
        v.put("date", item.getDate());
        v.put("date_modified", item.getDateModified());
        v.put("date_taken", item.getDateTaken());
        v.put("width", item.getWidth());
        v.put("height", item.getHeight());
        v.put("album_id", item.getAlbumId());
        v.put("album", item.getAlbum());
        v.put("album_pic", item.getArtwork());
        v.put("album_net_path", item.getAlbumNetPath());
        v.put("artist", item.getArtist());
        v.put("year", item.getYear());
        v.put("genres", item.getGenre());
        v.put("track", item.getTrack());
        v.put("play_time", item.getLastPlayTime());
        v.put("start_time", item.getPlayPosition());
        v.put("media_from", item.getSourceType());
        v.put("audio_sync_offset", item.getAudioDelay());
        v.put("audio_track_index", item.getAudioTrack());
        v.put("decode_type", item.getDecoder());
        v.put("source_path", item.getSourcePath());
        v.put("url", item.getUrl());
        v.put("ringtone", item.isRingtone() ? 1 : 0);
        v.put("lrc", item.getLrcPath());
        v.put("lrc_offset", item.getLrcOffset());
        v.put("lrc_position", item.getLrcPosition());
        v.put("lrc_margin", item.getLrcMargin());
        v.put("subtitle_path", item.getSubtitlePath());
        v.put("subtitle_title", item.getSubtitleTitle());
        v.put("subtitle_offset", item.getSubtitleOffset());
        v.put("subtitle_size", item.getSubtitleSize());
        v.put("subtitle_color", item.getSubtitleColor());
        return v;
    }

    /**
     * Album, artist or genre sets of the visible items, grouped by one column.
     */
    private static List<MediaSet> groupSets(int type, int setId, String column) {
        return groupSets(type, setId, column, null, null);
    }

    private static List<MediaSet> groupSets(int type, int setId, String column, String extraWhere, String extraArg) {
        // Each group row holds the name, item count, distinct album count, largest album id,
        // newest date, the greatest artist, the total size and any artwork chosen for this set id
        // and name. column and setId go into the SQL text itself, so only the fixed column names
        // the callers use belong here.
        String sql = "SELECT " + column + ", COUNT(m._id), COUNT(DISTINCT m.album), MAX(m.album_id),"
                + " MAX(m.date), MAX(m.artist), SUM(m.size), (SELECT a.path FROM artworktbl a"
                + " WHERE a.set_type = " + setId + " AND a.name = " + column + ")"
                + " FROM mediatbl AS m WHERE " + visibleWhere(type) + " AND " + column + " IS NOT NULL"
                + (extraWhere == null ? "" : " AND " + extraWhere)
                + " GROUP BY " + column;
        // With no extra condition the type is the only argument. Otherwise the extra value is
        // bound second, matching its place after visibleWhere.
        String[] args = extraWhere == null ? new String[]{String.valueOf(type)} : args(type, extraArg);
        List<MediaSet> sets = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Every set gets the derived id (-4, -5 or -8) with the grouped value as its name,
                // so sets of one kind are told apart by name.
                MediaSet set = new MediaSet(setId, cursor.getString(0), cursor.getInt(1));
                set.setAlbumCount(cursor.getInt(2));
                set.setAlbumId(cursor.getLong(3));
                set.setDate(cursor.getLong(4));
                // Only albums keep the artist as a description, which the "artist" album order
                // compares.
                if (setId == -5) {
                    set.setDescription(cursor.getString(5));
                }
                set.setSize(cursor.getLong(6));
                set.setAlbumNetPath(cursor.getString(7));
                set.setSourceType(type);
                sets.add(set);
            }
        } finally {
            cursor.close();
        }
        return sets;
    }

    /**
     * Folder sets: one per folder holding items of the type, with count, newest date, total size,
     * a cover file and the folder flags.
     *
     * @param folderWhere an extra condition on the joined foldertbl row (alias f), or null
     */
    private static List<MediaSet> folderSets(int type, String folderWhere) {
        // The cover is the newest visible file of the same type in the folder. The hidden flag
        // comes from the left-joined foldertbl row, 0 when there is none. Hidden folders are not
        // excluded here; folderWhere decides that.
        String sql = "SELECT m.folder_path, COUNT(m._id), MAX(m.date), SUM(m.size), MAX(m.album_id),"
                + " (SELECT x.path FROM mediatbl x WHERE x.folder_path = m.folder_path AND x.show = 1"
                + " AND x.type = m.type ORDER BY x.date DESC LIMIT 1),"
                + " IFNULL(f.hidden, 0), (SELECT a.path FROM artworktbl a"
                + " WHERE a.set_type = -6 AND a.name = m.folder_path)"
                + " FROM mediatbl m LEFT JOIN foldertbl f ON f.path = m.folder_path"
                + " WHERE m.show = 1 AND m.type = ? AND m.folder_path IS NOT NULL"
                + (type == 1 ? " AND (m.size = 0 OR m.size > " + Math.max(0L, MediaItemUtils.getMinFileSize()) + ")" : "")
                + (folderWhere == null ? "" : " AND " + folderWhere)
                + " GROUP BY m.folder_path";
        Context context = context();
        List<String> roots = new ArrayList<>();
        // Storage roots as strings, so a folder whose path equals a root is marked as a root.
        for (Object root : StorageUtils.getStorageVolumes(context)) {
            roots.add(String.valueOf(root));
        }
        // A folder whose newest item was added 3 days ago is recent; one whose newest item is 8
        // days old is not.
        long recentSince = System.currentTimeMillis() - RECENT_FOLDER_WINDOW;
        List<MediaSet> sets = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, new String[]{String.valueOf(type)});
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // The name is the folder's own name (what a rename edits); the path locates it.
                MediaSet set = new MediaSet(-6, new File(path).getName(), cursor.getInt(1));
                set.setPath(path);
                set.setDate(cursor.getLong(2));
                set.setSize(cursor.getLong(3));
                set.setAlbumId(cursor.getLong(4));
                set.setCoverPath(cursor.getString(5));
                set.setHidden(cursor.getInt(6) != 0);
                set.setAlbumNetPath(cursor.getString(7));
                set.setRecent(set.getDate() > recentSince);
                set.setRoot(roots.contains(path));
                set.setSdCard(StorageUtils.isInSecondaryStorage(context, path));
                set.setSourceType(type);
                sets.add(set);
            }
        } finally {
            cursor.close();
        }
        return sets;
    }

    /**
     * Orders album, artist and genre sets by a saved key ("title"/"album"/"artist"/"genres" by
     * name, "year", counts, "max(date)" by newest item).
     */
    private static void sortSets(List<MediaSet> sets, String key, boolean reverse) {
        Comparator<MediaSet> comparator;
        // "count(musictbl._id)" is accepted as the same key as "music_count".
        if ("music_count".equals(key) || "count(musictbl._id)".equals(key)) {
            comparator = new MusicCountSetComparator()::compareSets;
        } else if ("album_count".equals(key)) {
            // Album count and date keys put the largest or newest first and break ties by name.
            comparator = (a, b) -> b.getAlbumCount() != a.getAlbumCount()
                    ? Integer.compare(b.getAlbumCount(), a.getAlbumCount()) : compareNames(a, b);
        } else if ("max(date)".equals(key)) {
            comparator = (a, b) -> b.getDate() != a.getDate() ? Long.compare(b.getDate(), a.getDate()) : compareNames(a, b);
        } else if ("artist".equals(key) && !sets.isEmpty() && sets.get(0).getId() == -5) {
            comparator = (a, b) -> {
                int c = String.valueOf(a.getDescription()).compareToIgnoreCase(String.valueOf(b.getDescription()));
                return c != 0 ? c : compareNames(a, b);
            };
        } else {
            // Any other key orders with GenreSetComparator.
            comparator = new GenreSetComparator()::compareSets;
        }
        // Reverse flips the whole comparator, tie-breaks included.
        Collections.sort(sets, reverse ? Collections.reverseOrder(comparator) : comparator);
    }

    private static int compareNames(MediaSet a, MediaSet b) {
        return new GenreSetComparator().compareSets(a, b);
    }

    /**
     * Returns the first column of the first row as an int, or 0 when there is no row. It serves
     * both counts and computed sort numbers.
     */
    private static int count(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String stringQuery(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            // null both when there is no row and when the value is NULL.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
