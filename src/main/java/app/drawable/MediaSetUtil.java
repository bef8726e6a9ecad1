/*
 * Builds the special media sets shown in the library, each marked by a fixed id, and turns sets
 * into display text, icons and JSON. The icon helpers pick day or night drawables from the current
 * theme, and the count helpers join a number with a localized word. fromJson and toJson convert
 * the stored fields in both directions.
 */
package app.drawable;

import android.content.Context;

import com.prisario.mediaplayer.entity.MediaSet;
import com.mine.videoplayer.R;

import util.AppContext;
import util.Logger;
import app.theme.ThemeManager;

import java.io.File;

import org.json.JSONObject;

public abstract class MediaSetUtil {

    private static String formatAlbumCount(int count) {
        // Uses the app-wide context to pick the plural form for count, e.g. 3 gives "3 " followed
        // by the album plural for three.
        return count + " " + AppContext.getInstance().getContext().getResources().getQuantityString(R.plurals.plurals_album, count);
    }

    public static MediaSet createFavoriteSet(Context context, int sourceType) {
        // Source type 0 gets id 1, which getSetIcon maps to the favorite icon; any other source
        // type gets id 3, which falls to the playlist icon.
        MediaSet set = new MediaSet(sourceType == 0 ? 1 : 3, context.getString(R.string.my_favorite), 0);
        set.setSourceType(sourceType);
        return set;
    }

    public static String buildCountText(Context context, int subFolderCount, int videoCount, boolean isEmpty) {
        String result;
        // An empty directory takes priority over the counts. Examples: (0, 0) gives "0 " plus the
        // single video word; (0, 4) gives "4 " plus the multi video word; (2, 0) gives only the
        // subfolders; (1, 5) gives "1 <single subfolder>, 5 <multi video>".
        if (isEmpty) {
            return context.getString(R.string.file_manager_directory_is_empty);
        }
        if (subFolderCount == 0 && videoCount == 0) {
            return "0 " + context.getString(R.string.file_manager_single_video_file);
        } else if (subFolderCount == 0) {
            return formatVideoFileCount(context, videoCount);
        } else {
            if (videoCount == 0) {
                result = formatSubfolderCount(context, subFolderCount);
            } else {
                result = formatSubfolderCount(context, subFolderCount) + ", " + formatVideoFileCount(context, videoCount);
            }
        }
        return result;
    }

    public static MediaSet createSongsSet(Context context, int sourceType) {
        // Id -1 matches the music icon in getSetIcon.
        MediaSet set = new MediaSet(-1, context.getString(R.string.songs), 0);
        set.setSourceType(sourceType);
        return set;
    }

    /**
     * Source type 0 picks the lyric icon and any other value the subtitle icon, each in the
     * theme's day or night variant.
     */
    public static int getLrcOrSubtitleIcon(int sourceType) {
        int res;
        boolean isLight = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        if (sourceType == 0) {
            res = isLight ? R.drawable.vector_icon_lrc_day : R.drawable.vector_icon_lrc_night;
        } else {
            res = isLight ? R.drawable.vector_icon_subtitle_day : R.drawable.vector_icon_subtitle_night;
        }
        return res;
    }

    public static MediaSet createMostPlaySet(Context context) {
        return new MediaSet(-11, context.getString(R.string.most_play), 0);
    }

    public static String getSongCountText(int count) {
        return formatSongCount(count);
    }

    public static String getSetTitle(MediaSet item) {
        String result;
        String countText = getSongCountText(item.getCount());
        // Only id -4, which has the singer icon in getSetIcon, adds the album count, giving
        // "<albums> | <songs>"; other sets show the song count alone.
        if (item.getId() == -4) {
            String albumText = formatAlbumCount(item.getAlbumCount());
            return albumText + " | " + countText;
        } else {
            result = countText;
        }
        return result;
    }

    public static int getSetIcon(int id) {
        int res;
        boolean isLight = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // Any id without a case, such as 3 or -100, falls to the playlist icon.
        switch (id) {
            case -11:
                res = isLight ? R.drawable.ic_mostplay_day : R.drawable.ic_mostplay_night;
                break;
            case -8:
                res = isLight ? R.drawable.vector_icon_genres_day : R.drawable.vector_icon_genres_night;
                break;
            case -6:
                res = isLight ? R.drawable.vector_icon_folder_day : R.drawable.vector_icon_folder_night;
                break;
            case -5:
                res = isLight ? R.drawable.vector_icon_albums_day : R.drawable.vector_icon_albums_nigth;
                break;
            case -4:
                res = isLight ? R.drawable.vector_icon_singer_day : R.drawable.vector_icon_singer_night;
                break;
            case -3:
                res = isLight ? R.drawable.ic_recentadd_day : R.drawable.ic_recentadd_night;
                break;
            case -2:
                res = isLight ? R.drawable.ic_recentplay_day : R.drawable.ic_recentplay_night;
                break;
            case -1:
                res = isLight ? R.drawable.vector_icon_music_day : R.drawable.vector_icon_music_night;
                break;
            case 1:
                res = isLight ? R.drawable.ic_favorite_day : R.drawable.ic_favorite_night;
                break;
            default:
                res = isLight ? R.drawable.ic_playlist_day : R.drawable.ic_playlist_night;
                break;
        }
        return res;
    }

    public static String getSetName(MediaSet item) {
        // Sets with id -6 hold a path as their name, so only the last segment is shown, e.g.
        // "/storage/Movies" gives "Movies".
        if (item.getId() == -6) {
            return new File(item.getName()).getName();
        } else {
            return item.getName();
        }
    }

    public static MediaSet createRecentAddSet(Context context, int sourceType) {
        MediaSet set = new MediaSet(-3, context.getString(R.string.recent_add), 0);
        // This is the only set built here that also gets a description, and it uses the same text
        // as the name.
        set.setDescription(context.getString(R.string.recent_add));
        set.setSourceType(sourceType);
        return set;
    }

    public static MediaSet createRecentPlaySet(Context context, int sourceType) {
        MediaSet set = new MediaSet(-2, context.getString(R.string.recent_play), 0);
        set.setSourceType(sourceType);
        return set;
    }

    public static MediaSet createUsbSet(Context context, String path) {
        // The USB set carries a path and keeps its default source type.
        MediaSet set = new MediaSet(-100, context.getString(R.string.usb_device), 0);
        set.setPath(path);
        return set;
    }

    public static String formatSongCount(int count) {
        return count + " " + AppContext.getInstance().getContext().getResources().getQuantityString(R.plurals.plurals_song, count);
    }

    public static String formatSubfolderCount(Context context, int count) {
        int res;
        // Counts below 2, including 0, use the singular word; 2 and above use the plural.
        res = count < 2 ? R.string.file_manager_single_subfolder : R.string.file_manager_multi_subfolder;
        return count + " " + context.getString(res);
    }

    public static MediaSet createDownloadSet(Context context) {
        MediaSet set = new MediaSet(-20, context.getString(R.string.download), 0);
        // The download set is fixed to source type 1, whatever the caller.
        set.setSourceType(1);
        return set;
    }

    public static int getFolderIcon(boolean isFolder, boolean isLocalFile) {
        boolean isLight = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        if (isFolder) {
            return isLight ? R.drawable.vector_default_folder_icon : R.drawable.vector_default_folder_icon_night;
        }
        return isLight ? R.drawable.video_vector_default_frame_square_night : R.drawable.video_vector_default_frame_square;
    }

    public static int getFrameIcon(boolean isDirectory, boolean isFile, boolean isLocalFile) {
        int resId;
        boolean isLight = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // Directories are checked first; a non-file entry marked local gets the USB icon;
        // everything else gets the square frame.
        if (isDirectory) {
            resId = isLight ? R.drawable.vector_default_folder_icon : R.drawable.vector_default_folder_icon_night;
        } else if (!isFile && isLocalFile) {
            resId = isLight ? R.drawable.vector_usb_default : R.drawable.vector_usb_default_white;
        } else {
            resId = isLight ? R.drawable.video_vector_default_frame_square_night : R.drawable.video_vector_default_frame_square;
        }
        return resId;
    }

    public static String formatVideoFileCount(Context context, int count) {
        int res;
        res = count < 2 ? R.string.file_manager_single_video_file : R.string.file_manager_multi_video_file;
        return count + " " + context.getString(res);
    }

    public static int getDefaultCover(int sourceType) {
        boolean isLight = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        // Source type 3 gets the bookmark icon in both themes.
        return sourceType == 3 ? R.drawable.effect_browser_icon_bookmark_select : (isLight ? R.drawable.video_vector_default_frame_square_night : R.drawable.video_vector_default_frame_square);
    }

    public static MediaSet fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Missing fields fall back to defaults: id 0, an empty name, a null description and
            // album path, and zero for the counts and album id. Invalid JSON returns null.
            MediaSet item = new MediaSet(object.optInt("id"));
            item.setName(object.optString("name", ""));
            item.setDescription(object.optString("des", null));
            item.setAlbumId(object.optLong("album_id", 0L));
            item.setAlbumNetPath(object.optString("album_net_path", null));
            item.setCount(object.optInt("music_count", 0));
            item.setAlbumCount(object.optInt("album_count", 0));
            return item;
        } catch (Exception e) {
            Logger.d("MusicSetUtil", e);
            return null;
        }
    }

    public static String toJson(MediaSet item) {
        String json = null;
        try {
            JSONObject object = new JSONObject();
            object.put("id", item.getId());
            object.put("name", item.getName());
            // JSONObject.put with a null value removes the key, so a null description or album
            // path is left out, and fromJson reads it back as null.
            object.put("des", item.getDescription());
            object.put("album_id", item.getAlbumId());
            object.put("album_net_path", item.getAlbumNetPath());
            object.put("music_count", item.getCount());
            object.put("album_count", item.getAlbumCount());
            // On any exception the error is logged and null is returned.
            json = object.toString();
        } catch (Exception e) {
            Logger.d("MusicSetUtil", e);
        }
        return json;
    }
}
