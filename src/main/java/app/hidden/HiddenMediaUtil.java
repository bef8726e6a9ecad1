/*
 * Static helpers that hide, unhide, delete, rename and move media files, and keep the hidden-item
 * records in step with the media library, the player queues and the system media store. Most
 * operations wrap each MediaItem in a TaskItem subclass, configure a MediaOperation and submit it
 * to TaskRunner. In that flow, onDismiss prepares target paths or refreshes snapshots, onResult
 * updates records for each item that succeeded, and onComplete shows a toast and notifies
 * listeners. Hidden items come from two places: a JSON file under hideDir that is read and
 * rewritten whole, and MediaCache. listIndex 0 selects the music file and any other value the
 * video file; in queue updates, 1 goes to PlayerController and anything else to AudioController.
 */
package app.hidden;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import app.media.MediaCache;
import data.MediaLibrary;

import app.player.AudioController;
import app.player.ItemUpdater;
import app.player.MediaItemComparator;
import app.player.PlayerController;

import app.player.common.MediaItemUtils;
import app.player.common.RequestCodes;
import app.player.common.VideoPreferences;

import app.task.model.MediaOperation.AdCallback;
import app.ad.AdCancelListener;
import app.drawable.AdManager;
import app.drawable.ShareUtils;
import app.drawable.StoragePaths;

import app.download.DownloadDataProvider;

import event.MediaDeleteEvent;
import event.QueueChangedEvent;

import sort.SortHelper;

import app.task.MediaStoreUpdater;
import app.task.MimeTypeResolver;
import app.task.TaskRunner;

import app.task.model.BasicTaskItem;
import app.task.model.ExtendedTaskItem;
import app.task.model.MediaOperation;
import app.task.model.MediaTaskItem;
import app.task.model.ProxyTaskItem;
import app.task.model.TaskItem;

import app.task.data.DefaultFormatter;
import app.task.data.FileTaskData;
import app.task.data.TaskResultData;

import executor.BackgroundExecutor;

import util.ArgumentStore;
import util.DeviceUtil;
import util.IoUtils;
import util.ListUtil;
import util.Logger;
import util.MainHandler;
import util.PathUtil;
import util.StringUtil;
import util.ToastUtil;

import player2.PlayerManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.video.ActivityFilterDuplicate;
import com.prisario.music.activity.video.ActivityRecoverVideo;
import com.prisario.music.activity.video.LockActivity;
import com.prisario.music.activity.video.VideoFolderEditActivity;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.video.activity.ActivityDownload;
import com.mine.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, and the abstract modifier stops the class from being instantiated
 * directly.
 */
public abstract class HiddenMediaUtil {
    /**
     * Built once at class load from the external storage root. Both .hide_music and .hide_video
     * are resolved against it with new File(hideDir, name), so the trailing slash does no harm.
     */
    public static final String hideDir = Environment.getExternalStorageDirectory() + ("/VideoPlayer/Hide_File/");

    //取消隐藏
    public static void unlockMedia(final Context context, final List<MediaItem> allList, final int listIndex) {
        // Shared by both callbacks through the closure. onDismiss clears and reloads them, and
        // onResult removes an item from them and saves, so each reload reflects the entries
        // earlier items already removed.
        List<MediaItem> hiddenItems = new ArrayList<>();
        List<MediaItem> cacheItems = new ArrayList<>();
        List<TaskItem> itemList = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            MediaItem item = allList.get(i);
            TaskItem taskItem;
            // Scoped storage always uses MediaTaskItem. On legacy storage, ExtendedTaskItem is
            // used only when the current path is not external but the recorded source path is;
            // every other case gets BasicTaskItem.
            if (!DeviceUtil.isLegacyStorage())
                taskItem = new MediaTaskItem(item);
            else if (!StoragePaths.isExternalPath(item.getPath()) && StoragePaths.isExternalPath(item.getSourcePath()))
                taskItem = new ExtendedTaskItem(item);
            else
                taskItem = new BasicTaskItem(item);
            itemList.add(taskItem);
        }
        MediaOperation operation = new MediaOperation(context, itemList);
        operation.setShowProgress(true);
        //使用默认的格式化数据
        operation.setFormatter(new DefaultFormatter());
        operation.setAdCallback(new AdCallback() {
            @Override
            public void onDismiss(final Context context, TaskItem taskItem) {
                hiddenItems.clear();
                cacheItems.clear();
                // The contains and remove calls in onResult depend on MediaItem equality, so these
                // lists must hold freshly read entries rather than the caller's objects.
                hiddenItems.addAll(getHiddenItems(listIndex));
                cacheItems.addAll(getHiddenMedia(listIndex, false));
                MediaItem data = (MediaItem) taskItem.getData();
                // With no recorded source path the file goes to the DCIM folder. Otherwise it goes
                // to the directory ShareUtils derives from the source path.
                if (data.getSourcePath() == null) {
                    //更新默认路径
                    data.setTargetPath(StoragePaths.getDcimFolderPath());
                } else {
                    //更新处理后的路径
                    data.setTargetPath(ShareUtils.resolveSourceDir(data.getSourcePath()));
                }
            }

            @Override
            public void onResult(final Context context, TaskItem taskItem, boolean succeeded) {
                if (succeeded) {
                    // The task data is read as FileTaskData here but as MediaItem in onDismiss.
                    // The lookup matches the item's current path against the result's source path,
                    // which is the path the file had before the move.
                    FileTaskData resultData = (FileTaskData) taskItem.getData();
                    MediaItem findItem = findMediaByPath(allList, resultData.getSourcePath());
                    if (findItem != null) {
                        // Snapshot taken before findItem is mutated, so the queue update below
                        // receives the item with its old path and fields.
                        final MediaItem oldItem = new MediaItem(findItem);
                        if (hiddenItems.contains(findItem)) {
                            hiddenItems.remove(findItem);
                            // The hidden file is rewritten after every single item, so a failure
                            // part-way through leaves earlier items already removed from the file
                            // on disk.
                            saveHiddenFile(hiddenItems, listIndex);
                        }
                        if (cacheItems.contains(findItem)) {
                            MediaCache.remove(findItem);
                        }
                        // Example: a target of "/storage/DCIM/clip.mp4" makes a video's title
                        // "clip". Audio titles are left unchanged.
                        findItem.setPath(resultData.getTargetPath());
                        if (findItem.isVideo()) {
                            findItem.setTitle(PathUtil.getNameWithoutExtension(findItem.getPath()));
                        }
                        // Any nonzero hidden state is collapsed to 1; a state of 0 is kept.
                        if (findItem.getHiddenState() != 0) {
                            findItem.setHiddenState(1);
                        }
                        MediaLibrary.insertItems(MediaItemComparator.toMediaList(findItem));
                        ItemUpdater.UpdateResult updateResult;
                        // If the queue update returns null or reports no change, listeners are
                        // notified explicitly so their lists still refresh.
                        if (listIndex == 1) {
                            updateResult = PlayerController.getInstance().removeMusics(ListUtil.asList(oldItem));
                        } else {
                            updateResult = AudioController.getInstance().replaceQueue(ListUtil.asList(oldItem));
                        }
                        if (updateResult == null || !updateResult.isChanged()) {
                            AudioController.getInstance().notifyMusicListChanged();
                        }
                        // The media store row is written from toContentValues for the new path,
                        // and then a scan of that path is requested.
                        MediaStoreUpdater.getInstance().updateMediaStore(findItem.getPath(), toContentValues(findItem));
                        MediaItemUtils.scanMedia(context, findItem.getPath());
                    }
                }
            }
        });
        operation.setCompleteCallback(new MediaOperation.Callback() {
            @Override
            public void onComplete(List<MediaItem> mediaItems, int finalResult) {
                // Shows the error text when mediaItems is null or finalResult is zero or negative.
                // The list-changed notification is sent in both cases.
                ToastUtil.show(context, (mediaItems == null || finalResult <= 0) ? R.string.clear_hide_error : R.string.video_unlock);
                AudioController.getInstance().notifyMusicListChanged();
            }
        });
        //任务提交
        TaskRunner.getInstance().submit(operation);
    }

    /**
     * Mutates items in place and leaves persisting them to the caller. Example: fromPath "/a/old"
     * with source "/a/old/x.mp4" and toPath "/a/new" yields source "/a/new/x.mp4" and albumNetPath
     * "/a/new". TextUtils.equals tolerates null on either side.
     */
    static void updateFolderPath(List<MediaItem> items, String fromPath, String toPath) {
        for (MediaItem item : items) {
            if (TextUtils.equals(fromPath, PathUtil.getParentPath(item.getSourcePath()))) {
                item.setAlbumNetPath(toPath);
                String fileName = PathUtil.getFileName(item.getSourcePath(), true);
                item.setSourcePath(toPath + File.separator + fileName);
            }
        }
    }

    /**
     * Appends _1, _2 and so on before the extension until the path is neither an existing file nor
     * already in paths. Example: if "/v/a.mp4" and "/v/a_1.mp4" are both taken, the result is
     * "/v/a_2.mp4". A null or empty path is returned as given.
     */
    private static String uniqueFilePath(List<String> paths, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String fileExt = PathUtil.getExtension(filePath, true);
            String fileName = filePath.substring(0, filePath.length() - fileExt.length());
            filePath = fileName + fileExt;
            File file = new File(filePath);
            int index = 1;
            while (file.exists() || paths.contains(filePath)) {
                filePath = fileName + "_" + index + fileExt;
                index++;
                file = new File(filePath);
            }
        }
        return filePath;
    }

    //删除多媒体数据
    public static void deleteMedia(final Context context, final List<MediaItem> allList, final int listIndex, boolean isHide, final boolean needProgress) {
        // With needProgress, a task runs over ProxyTaskItems and reports per item. Without it,
        // only the background record cleanup in deleteMediaAndRefresh runs.
        if (needProgress) {
            List<TaskItem> taskItems = wrapAsEditItems(allList);
            MediaOperation operation = new MediaOperation(context, taskItems);
            operation.setFormatter(new DefaultFormatter());
            operation.setAdCallback(new AdCallback() {
                // Deletion needs no target path, so no preparation is done per item.
                @Override
                public void onDismiss(Context context, TaskItem taskItem) {

                }

                @Override
                public void onResult(Context context, TaskItem taskItem, boolean succeeded) {
                    if (succeeded) {
                        TaskResultData resultData = (TaskResultData) taskItem.getData();
                        MediaItem findItem = findMediaByPath(allList, resultData.getSourcePath());
                        List<MediaItem> mediaItems = MediaItemComparator.toMediaList(findItem);

                        // When isHide is set, the entry leaves the hidden file and the cache but
                        // the library is not touched. Otherwise it is removed from the library
                        // with the true flag.
                        if (findItem != null) {
                            if (isHide) {
                                List<MediaItem> items = getHiddenItems(listIndex);
                                List<MediaItem> cacheItems = getHiddenMedia(listIndex, false);
                                if (items.contains(findItem)) {
                                    items.remove(findItem);
                                    saveHiddenFile(items, listIndex);
                                }
                                if (cacheItems.contains(findItem)) {
                                    MediaCache.remove(findItem);
                                }
                            } else {
                                MediaLibrary.removeMedia(mediaItems, true);
                            }

                            ItemUpdater.UpdateResult updateResult;
                            if (listIndex == 1) {
                                updateResult = PlayerController.getInstance().removeMusics(mediaItems);
                            } else {
                                updateResult = AudioController.getInstance().replaceQueue(mediaItems);
                            }

                            if (updateResult == null || !updateResult.isChanged()) {
                                AudioController.getInstance().notifyMusicListChanged();
                            }
                        }
                    }
                }
            });
            operation.setCompleteCallback(new MediaOperation.Callback() {
                @Override
                public void onComplete(List<MediaItem> mediaItems, int finalResult) {
                    // On success, the whole allList is passed to deleteMediaAndRefresh in the
                    // background, including items whose own task failed. Then the calling screen
                    // is finished, sent an event or refreshed, depending on its type.
                    if (finalResult > 0) {
                        ToastUtil.show(context, R.string.delete_succeed);
                        BackgroundExecutor.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                deleteMediaAndRefresh(context, listIndex, allList);
                            }
                        });
                        if (context instanceof VideoPlayActivity) {
                            ((VideoPlayActivity) context).finish();
                        } else if (context instanceof ActivityFilterDuplicate) {
                            ((ActivityFilterDuplicate) context).onCustomEvent(new MediaDeleteEvent());
                        } else if (context instanceof ActivityRecoverVideo) {
                            ((ActivityRecoverVideo) context).onCustomEvent(QueueChangedEvent.create(1, -100));
                        } else if (context instanceof ActivityDownload) {
                            ((ActivityDownload) context).refreshList();
                        }
                    }
                }
            });
            TaskRunner.getInstance().submit(operation);
        } else {
            // No file task runs here. The activity's finish call is posted to the main handler
            // because this runnable runs on the executor thread.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    deleteMediaAndRefresh(context, listIndex, allList);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (context instanceof VideoPlayActivity) {
                                ((VideoPlayActivity) context).finish();
                            }
                        }
                    });
                    ToastUtil.show(context, R.string.delete_succeed);
                }
            });
        }
    }

    /**
     * listIndex 1 goes to PlayerController, anything else to AudioController. The list-changed
     * notification is always sent. Selection reset is posted because this may run off the main
     * thread.
     */
    public static void deleteMediaAndRefresh(Context context, int listIndex, List<MediaItem> allList) {
        // Acts on the list exactly as given, with the false flag, unlike the per-item removal in
        // deleteMedia, which passes true.
        MediaLibrary.removeMedia(allList, false);
        if (listIndex == 1) {
            PlayerController.getInstance().removeMusics(allList);
        } else {
            AudioController.getInstance().replaceQueue(allList);
        }
        AudioController.getInstance().notifyMusicListChanged();

        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof ActivityEdit) {
                    ((ActivityEdit) context).resetSelection();
                } else if (context instanceof VideoFolderEditActivity) {
                    ((VideoFolderEditActivity) context).cancelSelected();
                }
            }
        });
    }

    /**
     * File entries come first and cache entries after them. Items present in both sources are not
     * merged, so they can appear twice.
     */
    public static List<MediaItem> getHiddenMusic(boolean filterExist) {
        int listIndex = 0;
        List<MediaItem> musics = new ArrayList<>();
        // 获取媒体列表
        musics.addAll(getHiddenItems(listIndex));
        musics.addAll(getHiddenMedia(listIndex, filterExist));
        return musics;
    }

    /**
     * Combines the file entries with the cached entries and sorts them using
     * SortHelper.get(listIndex, -14). getHiddenMusic does not sort.
     */
    public static List<MediaItem> getHiddenVideos(boolean filterExist) {
        int listIndex = 1;
        //更改排序
        SortHelper sorter = SortHelper.get(listIndex, -14);
        List<MediaItem> videoItems = new ArrayList<>();
        // 获取媒体列表
        videoItems.addAll(getHiddenItems(listIndex));
        videoItems.addAll(getHiddenMedia(listIndex, filterExist));
        //排序
        sorter.sort(videoItems);
        return videoItems;
    }

    //转换数据
    private static ContentValues toContentValues(MediaItem item) {
        // Keys are the media store column names. The title fills both title and _display_name, and
        // the MIME type comes from the file path. Video adds width and height, audio adds album
        // fields with the album id under bucket_id, and any other type gets only the common
        // columns.
        ContentValues cv = new ContentValues();
        MimeTypeResolver.Result resolved = MimeTypeResolver.resolve(item.getPath());
        cv.put("title", item.getTitle());
        cv.put("_display_name", item.getTitle());
        cv.put("_data", item.getPath());
        cv.put("_size", item.getSize());
        cv.put("duration", item.getDuration());
        cv.put("datetaken", item.getDateTaken());
        cv.put("mime_type", resolved.mimeType);
        if (item.isVideo()) {
            cv.put("width", item.getWidth());
            cv.put("height", item.getHeight());
        } else if (item.isAudio()) {
            cv.put("bucket_id", item.getAlbumId());
            cv.put("album", item.getAlbum());
            cv.put("artist", item.getArtist());
            cv.put("year", item.getYear());
            cv.put("track", item.getTrack());
        }
        return cv;
    }

    public static List<MediaItem> getHiddenMedia(int listIndex, boolean filterExist) {
        // The entries returned by MediaCache.cache are modified in place below, so the
        // hidden-state changes stay on those objects.
        List<MediaItem> hideList = MediaCache.cache(listIndex);
        //所有隐藏的文件夹
        List<String> folders = new ArrayList<>();
        // Only the video list has hidden folders. Their paths are collected from the media sets
        // flagged hidden.
        if (listIndex == 1) {
            List<MediaSet> sets = MediaLibrary.queryMediaSets(1, 4, false);
            for (int i = 0; i < sets.size(); i++) {
                if (sets.get(i).isHidden()) {
                    folders.add(sets.get(i).getPath());
                }
            }
        }
        // Cached items whose source file sits directly in a hidden folder get hidden state 0.
        if (listIndex == 1 && !ListUtil.isEmpty(folders)) {
            for (int i = 0; i < hideList.size(); i++) {
                MediaItem item = hideList.get(i);
                if (folders.contains(new File(item.getSourcePath()).getParent())) {
                    item.setHiddenState(0);
                }
            }
        }
        List<MediaItem> readyDeleteList = new ArrayList<>();
        // When filterExist is set, ListUtil.filter is given a predicate that accepts the items
        // whose path PathUtil does not treat as a media file. The method returns hideList whether
        // or not the filter ran.
        if (filterExist) {
            ListUtil.filter(hideList, readyDeleteList, new ListUtil.Filter<MediaItem>() {
                @Override
                public boolean accept(MediaItem item) {
                    return !PathUtil.isMediaFile(item.getPath());
                }
            });
        }
        return hideList;
    }

    //读取隐藏的文件
    private static ArrayList<MediaItem> readHiddenFile(int listIndex) {
        // A missing or malformed file, or a bad record, is caught and logged. The items parsed
        // before the failure are still returned.
        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
        List<String> folders = new ArrayList<>();
        if (listIndex == 1) {
            List<MediaSet> sets = MediaLibrary.queryMediaSets(1, 4, false);
            for (int i = 0; i < sets.size(); i++) {
                if (sets.get(i).isHidden()) {
                    folders.add(sets.get(i).getPath());
                }
            }
        }

        String fileName;
        // Must choose the same file name as saveHiddenFile, because callers read through
        // getHiddenItems, edit the list and save it back.
        if (listIndex == 0) {
            fileName = ".hide_music";
        } else {
            fileName = ".hide_video";
        }
        String json = IoUtils.readText(new File(hideDir, fileName));
        try {
            JSONArray array = new JSONArray(json);
            JSONObject record;
            MediaItem item;
            for (int i = 0; i < array.length(); i++) {
                record = array.getJSONObject(i);
                item = new MediaItem();
                // A missing or non-positive _id falls back to the hashCode of path. hashCode can
                // be negative, so the fallback id is not always positive. A non-positive local_id
                // then takes the id value.
                item.setId(record.optInt("_id", 0));
                if (item.getId() <= 0 && record.optString("path", null) != null) {
                    item.setId(record.optString("path", null).hashCode());
                }
                item.setId(item.getId());
                item.setLocalId(record.optInt("local_id", 0));
                if (item.getLocalId() <= 0) {
                    item.setLocalId(item.getId());
                }
                item.setTitle(record.optString("title", "unknown"));
                item.setArtist(record.optString("artist", "unknown"));
                item.setPath(record.optString("path", "unknown"));
                item.setSize(record.optLong("size", 0L));
                item.setDuration(record.optInt("duration", 0));
                item.setAlbum(record.optString("album", "unknown"));
                item.setAlbumId(record.optLong("albumId", 0L));
                item.setGenre(record.optString("genres", "unknown"));
                // A null source path is replaced by the DCIM folder path just below, so items
                // returned from here always carry a source path.
                item.setSourcePath(record.optString("source_path", null));
                // Records without the oldHidden key default to true. saveHiddenFile always writes
                // the key.
                item.setOldHidden(record.optBoolean("oldHidden", true));
                item.setYear(record.optInt("year", 0));
                // optString without a default gives an empty string when the key is missing, not
                // null.
                item.setAlbumNetPath(record.optString("albumNetPath"));
                item.setLrcPath(record.optString("lrcPath", null));
                item.setTrack(record.optInt("track"));
                item.setDateTaken(record.optLong("dateTaken", 0L));
                item.setWidth(record.optInt("width", 0));
                item.setHeight(record.optInt("height", 0));
                // The stored key names differ from the field names: recentPlayTime maps to
                // lastPlayTime and rememberTime to playPosition. They must match saveHiddenFile
                // exactly.
                item.setLastPlayTime(record.optLong("recentPlayTime", 0L));
                item.setPlayPosition(record.optInt("rememberTime", 0));
                item.setHidden(true);
                // The media type starts as listIndex. It is overridden only for a video with
                // positive width and height, or an audio item with non-blank album and artist.
                item.setMediaType(listIndex);

                //更改原路径
                if (item.getSourcePath() == null) {
                    //更新默认路径
                    item.setSourcePath(StoragePaths.getDcimFolderPath());
                }
                if (item.isVideo() && item.getWidth() > 0 && item.getHeight() > 0) {
                    item.setMediaType(MediaItem.TYPE_VIDEO);
                } else if (item.isAudio() && !StringUtil.isBlank(item.getAlbum()) && !StringUtil.isBlank(item.getArtist())) {
                    item.setMediaType(MediaItem.TYPE_AUDIO);
                }
                //and update media type
                if (!folders.isEmpty() && item.isVideo() && item.getSourcePath() != null && folders.contains(new File(item.getSourcePath()).getParent())) {
                    item.setHiddenState(0);
                }
                // Records whose path PathUtil rejects are dropped from the result. A later
                // saveHiddenFile of this list therefore drops them from the file on disk as well.
                if (PathUtil.isMediaFile(item.getPath())) {
                    mediaItems.add(item);
                }
            }
        } catch (Exception e) {
            Logger.d("MediaSafe", e);
        }
        return mediaItems;
    }

    /**
     * Reads the file again on every call and keeps no cache, so each caller gets its own list to
     * edit.
     */
    public static List<MediaItem> getHiddenItems(int listIndex) {
        return readHiddenFile(listIndex);
    }

    /**
     * A linear scan that returns the first item whose path equals the given one, or null if none
     * matches. With duplicate paths, the earliest item wins.
     */
    private static MediaItem findMediaByPath(List<MediaItem> list, String path) {
        for (MediaItem item : list) {
            if (item.getPath().equals(path)) {
                return item;
            }
        }
        return null;
    }

    //隐藏数据,异步
    public static boolean hideMedia(final Activity activity, final List<MediaItem> allList, final int listIndex, boolean fullscreen) {
        //满足条件
        if (ShareUtils.hasPassword()
                && (ShareUtils.hasSecrecy()
                || VideoPreferences.getInstance().isQuestionSkip())) {
            // Snapshots of all hidden entries and their source paths, refreshed in onDismiss for
            // each item. uniqueFilePath checks against pathList so a new entry's recorded source
            // path does not collide with an existing one.
            final List<MediaItem> hiddenList = new ArrayList<>();
            final List<String> pathList = new ArrayList<>();
            List<TaskItem> itemList = new ArrayList<>();
            for (int i = 0; i < allList.size(); i++) {
                MediaItem item = allList.get(i);
                TaskItem taskItem;
                // Unlike unlockMedia, the legacy branch never uses ExtendedTaskItem.
                if (!DeviceUtil.isLegacyStorage())
                    taskItem = new MediaTaskItem(item);
                else
                    taskItem = new BasicTaskItem(item);
                itemList.add(taskItem);
            }
            MediaOperation operation = new MediaOperation(activity, itemList);
            operation.setFormatter(new DefaultFormatter());
            operation.setShowProgress(true);

            operation.setAdCallback(new AdCallback() {
                @Override
                public void onDismiss(Context context, TaskItem taskItem) {
                    // Storage roots are initialised before any target path is resolved for this
                    // item.
                    StoragePaths.initStorage(activity);
                    hiddenList.clear();
                    pathList.clear();
                    hiddenList.addAll(listIndex == 0 ? getHiddenMusic(false) : getHiddenVideos(false));
                    for (MediaItem item : hiddenList) {
                        pathList.add(item.getSourcePath());
                    }
                    MediaItem data = (MediaItem) taskItem.getData();
                    String targetDir;
                    // On scoped storage the target is a sibling folder of the file. On legacy
                    // storage it is a privacy path under the storage root that holds the file.
                    if (!DeviceUtil.isLegacyStorage()) {
                        targetDir = StoragePaths.getSiblingFolderPath(data.getPath());
                    } else {
                        targetDir = StoragePaths.createPrivacyFilePath(StoragePaths.findStorageRoot(context, data.getPath()));
                    }
                    data.setTargetPath(targetDir);
                }

                @Override
                public void onResult(Context context, TaskItem taskItem, boolean succeeded) {
                    if (succeeded) {
                        FileTaskData resultData = (FileTaskData) taskItem.getData();
                        MediaItem findItem = findMediaByPath(allList, resultData.getSourcePath());
                        //Consistent with flag hidden
                        findItem.setHiddenState(3);
                        // The copy keeps the pre-move path, made unique, as its source path so it
                        // can be restored later. It takes the new location as its path and goes
                        // into MediaCache, not the hidden file.
                        MediaItem hiddenItem = new MediaItem(findItem);
                        hiddenItem.setFolderId(0);
                        hiddenItem.setSourcePath(uniqueFilePath(pathList, findItem.getPath()));
                        hiddenItem.setPath(resultData.getTargetPath());
                        hiddenItem.setOldHidden(false);
                        MediaCache.add(hiddenItem);
                        //remove
                        List<MediaItem> items = MediaItemComparator.toMediaList(findItem);
                        // The visible item leaves the library and the queue. The media store gains
                        // a row for the target path and loses the one for the source path.
                        MediaLibrary.removeMedia(items, true);
                        ItemUpdater.UpdateResult updateResult;
                        if (listIndex == 1) {
                            updateResult = PlayerController.getInstance().removeMusics(items);
                        } else {
                            updateResult = AudioController.getInstance().replaceQueue(items);
                        }

                        if (updateResult == null || !updateResult.isChanged()) {
                            AudioController.getInstance().notifyMusicListChanged();
                        }
                        //插入数据
                        MediaStoreUpdater.getInstance().insertMediaStore(resultData.getTargetPath());
                        MediaStoreUpdater.getInstance().deleteMediaStore(resultData.getSourcePath());
                    }
                }
            });
            operation.setCompleteCallback(new MediaOperation.Callback() {
                @Override
                public void onComplete(List<MediaItem> mediaItems, int finalResult) {
                    ToastUtil.show(activity, (mediaItems == null || finalResult <= 0) ? R.string.hide_error : R.string.hide_success);
                }
            });
            //提交任务
            TaskRunner.getInstance().submit(operation);
            return true;
        } else {
            // This branch runs unless a password exists together with either secrecy or the
            // question-skip preference. Both stored passwords are cleared first.
            VideoPreferences.getInstance().setSafePassword("");
            VideoPreferences.getInstance().setHidePassword("");
            final Intent intent = new Intent(activity, LockActivity.class);
            //避免序列化
            ArgumentStore.put("hide_list", new ArrayList<>(allList));
            activity.startActivityForResult(intent, RequestCodes.LOCK_HIDE);
            //隐藏 - activity
            if (fullscreen) {
                AdManager.setInterstitialBlocked(true);
            }
        }
        // Returns true only when a hide task was submitted. Here the caller gets false while
        // LockActivity handles the request.
        return false;
    }

    public static void renameMedia(final Context context, final MediaItem item, final String newPath, final boolean showProgress) {
        // A one-element array, so the anonymous cancel listener can set it and onComplete can read
        // it.
        final boolean[] cancel = {false};
        List<TaskItem> itemList = new ArrayList<>();
        //设置新路径
        item.setTargetPath(newPath);
        MediaTaskItem taskItem = new MediaTaskItem(item);
        itemList.add(taskItem);

        MediaOperation operation = new MediaOperation(context, itemList).setFormatter(new DefaultFormatter());
        operation.setShowProgress(showProgress);
        operation.setCancelListener(new AdCancelListener() {
            @Override
            public void cancel() {
                cancel[0] = true;
            }
        });
        operation.setAdCallback(new AdCallback() {
            @Override
            public void onDismiss(Context context, TaskItem taskItem) {

            }

            @Override
            public void onResult(Context context, TaskItem taskItem, boolean succeeded) {
                if (succeeded) {
                    // Only the copy gets the new path and the title derived from it. The item
                    // itself keeps the old path, which keys the download record update and the
                    // player lookup below.
                    MediaItem renamed = new MediaItem(item);

                    renamed.setPath(newPath);
                    renamed.setTitle(PathUtil.getNameWithoutExtension(newPath));

                    List<MediaItem> items = MediaItemComparator.toMediaList(renamed);
                    MediaLibrary.updateMediaItems(items);
                    FileTaskData data = (FileTaskData) taskItem.getData();
                    MediaStoreUpdater.getInstance().updateMediaPath(data.getSourcePath(), newPath);
                    //更新下载记录
                    DownloadDataProvider.updateRecordPath(item.getPath(), renamed.getPath());
                    PlayerManager.getInstance().loadItem(item, new ItemUpdater.UpdateCallback<MediaItem>() {
                        @Override
                        public void update(MediaItem dest, MediaItem source) {
                            // The player's loaded entry takes every field from the renamed copy.
                            dest.copyFrom(renamed);
                        }
                    });
                    PlayerController.getInstance().notifyMusicListChanged();
                    ToastUtil.show(context, R.string.rename_success);
                }
            }
        });
        operation.setCompleteCallback(new MediaOperation.Callback() {
            @Override
            public void onComplete(List<MediaItem> mediaItems, int finalResult) {
                // A finalResult of 0 retries with the same arguments and progress forced on, as
                // long as MediaItemUtils allows a retry and the user has not cancelled. Only when
                // no retry happens is the error toast shown.
                if (finalResult == 0) {
                    if (MediaItemUtils.canRetryRename() && !cancel[0]) {
                        renameMedia(context, item, newPath, true);
                        return;
                    }
                    ToastUtil.show(context, R.string.rename_error);
                }
                super.onComplete(mediaItems, finalResult);
            }
        });
        TaskRunner.getInstance().submit(operation);
    }


    //批量移动至某个文件夹
    public static void moveMediaToFolder(final Context context, final List<MediaItem> items, final String oldFolderPath, final String newFolderPath) {
        List<TaskItem> taskItems = new ArrayList<>();
        // The hidden lists are read once, before the task starts, always for index 1, and are only
        // written back after the whole task completes.
        final List<MediaItem> hiddenItems = getHiddenItems(1);
        final List<MediaItem> hiddenCaches = getHiddenMedia(1, false);
        final List<MediaItem> temp = new ArrayList<>();
        for (MediaItem item : items) {
            // Example: newFolderPath "/v/new" and item "/v/old/a.mp4" give the target
            // "/v/new/a.mp4".
            item.setTargetPath(newFolderPath + File.separator + PathUtil.getFileName(item.getPath(), true));
            ExtendedTaskItem taskItem = new ExtendedTaskItem(item);
            taskItems.add(taskItem);
        }
        MediaOperation operation = new MediaOperation(context, taskItems).setFormatter(new DefaultFormatter());
        operation.setShowProgress(true);
        operation.setAdCallback(new AdCallback() {
            @Override
            public void onDismiss(Context context, TaskItem taskItem) {
                // mkdir creates only the last path segment, so the parent of newFolderPath must
                // already exist. The exists check makes repeated calls for each item harmless.
                File file = new File(newFolderPath);
                if (!file.exists()) {
                    //创建文件夹
                    file.mkdir();
                }
            }

            @Override
            public void onResult(Context context, TaskItem taskItem, boolean succeeded) {
                if (succeeded) {
                    FileTaskData data = (FileTaskData) taskItem.getData();
                    // Items are matched by their pre-move path. The download record, media store,
                    // library and player entry are all moved to the target path.
                    MediaItem item = findMediaByPath(items, data.getSourcePath());
                    //更新下载记录
                    DownloadDataProvider.updateRecordPath(item.getPath(), data.getTargetPath());
                    temp.add(item);
                    final MediaItem update = new MediaItem(item);
                    update.setPath(data.getTargetPath());
                    MediaStoreUpdater.getInstance().updateMediaPath(data.getSourcePath(), data.getTargetPath());
                    MediaLibrary.updateMediaItems(MediaItemComparator.toMediaList(update));
                    PlayerController.getInstance().updateItem(item, new ItemUpdater.UpdateCallback<MediaItem>() {
                        @Override
                        public void update(MediaItem dest, MediaItem source) {
                            dest.copyFrom(update);
                        }
                    });
                }
            }
        });
        operation.setCompleteCallback(new MediaOperation.Callback() {
            @Override
            public void onComplete(List<MediaItem> mediaItems, int finalResult) {
                // Hidden-list paths and the library folder path are updated only when at least one
                // item succeeded. The file and cache updates run on the background executor.
                if (mediaItems != null && finalResult > 0) {
                    BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            updateFolderPath(hiddenItems, oldFolderPath, newFolderPath);
                            saveHiddenFile(hiddenItems, 1);
                            updateFolderPath(hiddenCaches, oldFolderPath, newFolderPath);
                            MediaCache.refresh(hiddenCaches);
                        }
                    });
                    //更新已经处理的数据
                    MediaLibrary.renameFolderPath(oldFolderPath, newFolderPath);
                    ToastUtil.show(context, R.string.rename_success);
                    PlayerController.getInstance().notifyMusicListChanged();
                } else {
                    ToastUtil.show(context, R.string.rename_error);
                }
            }
        });
        TaskRunner.getInstance().submit(operation);
    }

    /**
     * Rewrites the whole file from items, so any entry missing from the list is lost. Exceptions
     * are logged and not rethrown, so callers get no failure signal.
     */
    public static void saveHiddenFile(List<MediaItem> items, int listIndex) {
        try {
            JSONArray array = new JSONArray();
            JSONObject record;
            for (MediaItem item : items) {
                record = new JSONObject();
                // A non-positive local id is stored as 0. A zero id falls back to the path's
                // hashCode, or to 0 when there is no path, matching the fallback in
                // readHiddenFile.
                record.put("local_id", item.getLocalId() <= 0 ? 0 : item.getLocalId());
                record.put("_id", item.getId() != 0 ? item.getId() : (item.getPath() != null ? item.getPath().hashCode() : 0));
                record.put("title", item.getTitle());
                record.put("artist", item.getArtist());
                record.put("path", item.getPath());
                record.put("source_path", item.getSourcePath());
                record.put("oldHidden", item.isOldHidden());
                record.put("size", item.getSize());
                record.put("duration", item.getDuration());
                record.put("album", item.getAlbum());
                record.put("albumId", item.getAlbumId());
                record.put("genres", item.getGenre());
                record.put("year", item.getYear());
                record.put("albumNetPath", item.getAlbumNetPath());
                record.put("lrcPath", item.getLrcPath());
                record.put("track", item.getTrack());
                record.put("recentPlayTime", item.getLastPlayTime());
                record.put("rememberTime", item.getPlayPosition());
                record.put("dateTaken", item.getDateTaken());
                record.put("width", item.getWidth());
                record.put("height", item.getHeight());
                array.put(record);
            }
            String fileName;
            if (listIndex == 0) {
                fileName = ".hide_music";
            } else {
                fileName = ".hide_video";
            }

            File target = new File(hideDir, fileName);
            // The old file is deleted and then written fresh in non-append mode.
            PathUtil.deleteFile(target.getAbsolutePath(), false);
            //隐藏原理 | 写入文件数据
            IoUtils.writeText(array.toString(), target, false);
        } catch (Exception e) {
            Logger.d("MediaSafe", e);
        }
    }

    /**
     * One ProxyTaskItem for each item, in the same order as the input.
     */
    private static List<TaskItem> wrapAsEditItems(List<MediaItem> mediaItems) {
        List<TaskItem> items = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            TaskItem taskItem = new ProxyTaskItem(item);
            items.add(taskItem);
        }
        return items;
    }

    /**
     * Acts only on listIndex 1; any other value does nothing. The file is rewritten even when no
     * entry matches, and in that case the media item is added to MediaCache instead.
     */
    public static void updateHiddenItem(int listIndex, final MediaItem media) {
        if (listIndex == 1) {
            List<MediaItem> items = getHiddenItems(listIndex);
            MediaItem item = null;
            boolean modify = false;
            for (MediaItem candidate : items) {
                // Stops at the first file entry StringUtil.isEqual matches. Only the lyric path
                // and the subtitle offset, size and colour are copied onto it.
                if (StringUtil.isEqual(candidate, media)) {
                    item = candidate;
                    modify = true;
                    break;
                }
            }
            if (modify) {
                item.setLrcPath(media.getLrcPath());
                item.setSubtitleOffset(media.getSubtitleOffset());
                item.setSubtitleSize(media.getSubtitleSize());
                item.setSubtitleColor(media.getSubtitleColor());
            }
            saveHiddenFile(items, listIndex);
            //刷新数据
            if (!modify) {
                MediaCache.add(media);
            }
            PlayerController.getInstance().notifyMusicListChanged();
        }
    }
}
