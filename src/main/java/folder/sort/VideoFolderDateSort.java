/*
 * Reuses the music folder date ordering under the video sort key.
 */
package folder.sort;

public class VideoFolderDateSort extends MusicFolderDateSort {
    @Override
    public String getSortKey() {
        return "video_folder_date";
    }
}
