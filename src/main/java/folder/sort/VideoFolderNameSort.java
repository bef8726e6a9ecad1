/*
 * Reuses the music folder name ordering under the video sort key.
 */
package folder.sort;

public class VideoFolderNameSort extends MusicFolderNameSort {
    @Override
    public String getSortKey() {
        return "video_folder_name";
    }
}
