/*
 * Loads the hidden media of one type from hide_media_tbl and turns each row into a MediaItem
 * marked hidden. It overrides three CursorListLoader hooks: a full SELECT filtered by the type
 * given to the constructor, a null projection, and parseCursor. parseCursor resolves every column
 * index once, then maps row after row into the list it was given.
 */
package media.hidden;

import android.database.Cursor;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

import loader.CursorListLoader;

public class HiddenMediaCursorQuery extends CursorListLoader {

    /**
     * Media type filter, fixed at construction and written into the SQL.
     */
    private int mediaType;

    public HiddenMediaCursorQuery(int type) {
        mediaType = type;
    }

    @Override
    protected String[] getProjection() {
        // A null projection returns all columns, and parseCursor looks up each column by name.
        return null;
    }

    @Override
    protected String getSql() {
        // A complete SELECT statement. mediaType is an int,
        // so it is appended as a plain number.
        return "select * from hide_media_tbl where type = " + mediaType;
    }

    @Override
    protected List parseCursor(Cursor cursor, List itemList) {
        // An empty cursor skips everything, and the list comes back unchanged. Results are
        // appended to the caller's list rather than to a new one.
        if (cursor.moveToFirst()) {
            // Each index is looked up by name once, before the loop, so the per-row reads don't
            // repeat the lookup.
            int colId = cursor.getColumnIndex("_id");
            int colIdSource = cursor.getColumnIndex("o_id");
            int colDuration = cursor.getColumnIndex("duration");
            int colSize = cursor.getColumnIndex("size");
            int colTitle = cursor.getColumnIndex("title");
            int colPath = cursor.getColumnIndex("path");
            int colPlayTime = cursor.getColumnIndex("play_time");
            int colDateAdded = cursor.getColumnIndex("date");
            int colType = cursor.getColumnIndex("type");
            int colStartTime = cursor.getColumnIndex("start_time");
            int colWidth = cursor.getColumnIndex("width");
            int colHeight = cursor.getColumnIndex("height");
            int colMediaFrom = cursor.getColumnIndex("media_from");
            int colShow = cursor.getColumnIndex("show");
            int colAudioSyncOffset = cursor.getColumnIndex("audio_sync_offset");
            int colAudioIndex = cursor.getColumnIndex("audio_track_index");
            int colDecode = cursor.getColumnIndex("decode_type");
            int colDataCopy = cursor.getColumnIndex("source_path");
            int colAlbumId = cursor.getColumnIndex("album_id");
            int colAlbum = cursor.getColumnIndex("album");
            int colAlbumPic = cursor.getColumnIndex("album_pic");
            int colArtist = cursor.getColumnIndex("artist");
            int colYear = cursor.getColumnIndex("year");
            int colGenre = cursor.getColumnIndex("genres");
            int colRingtone = cursor.getColumnIndex("ringtone");
            int colLrcUri = cursor.getColumnIndex("lrc");
            int colLrcOffset = cursor.getColumnIndex("lrc_offset");
            int colLrcPosition = cursor.getColumnIndex("lrc_position");
            int colLrcMargin = cursor.getColumnIndex("lrc_margin");
            int colTrack = cursor.getColumnIndex("track");
            do {
                MediaItem item = new MediaItem();
                // _id becomes the item id and o_id becomes the local id.
                item.setId(cursor.getInt(colId));
                item.setLocalId(cursor.getInt(colIdSource));
                item.setMediaType(cursor.getInt(colType));
                item.setDuration(cursor.getInt(colDuration));
                item.setSize(cursor.getLong(colSize));
                item.setTitle(cursor.getString(colTitle));
                item.setPath(cursor.getString(colPath));
                item.setDate(cursor.getLong(colDateAdded));
                item.setLastPlayTime(cursor.getLong(colPlayTime));
                item.setWidth(cursor.getInt(colWidth));
                item.setHeight(cursor.getInt(colHeight));
                // audio_sync_offset is read as a float and decode_type as a long.
                item.setAudioDelay(cursor.getFloat(colAudioSyncOffset));
                item.setAudioTrack(cursor.getInt(colAudioIndex));
                item.setDecoder(cursor.getLong(colDecode));
                // The stored show value is read here but replaced with 0 a few lines below, so
                // every returned item has show 0 as well as hidden true.
                item.setShow(cursor.getInt(colShow));
                item.setPlayPosition(cursor.getInt(colStartTime));
                item.setSourceType(cursor.getInt(colMediaFrom));
                item.setAlbumId(cursor.getLong(colAlbumId));
                item.setAlbum(cursor.getString(colAlbum));
                item.setArtwork(cursor.getString(colAlbumPic));
                item.setArtist(cursor.getString(colArtist));
                item.setYear(cursor.getInt(colYear));
                // ringtone is stored as an int; any non-zero value counts as true.
                item.setRingtone(cursor.getInt(colRingtone) != 0);
                item.setGenre(cursor.getString(colGenre));
                item.setLrcPath(cursor.getString(colLrcUri));
                item.setLrcOffset(cursor.getInt(colLrcOffset));
                item.setLrcPosition(cursor.getInt(colLrcPosition));
                item.setLrcMargin(cursor.getInt(colLrcMargin));
                item.setTrack(cursor.getInt(colTrack));
                item.setHidden(true);
                item.setShow(0);
                // source_path fills a field separate from the path read earlier.
                item.setSourcePath(cursor.getString(colDataCopy));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        return itemList;
    }
}
