package com.prisario.music.model.video;

/**
 * An entry of the shortcut strip above the video folders: its kind, title and icon.
 */
public class TopItem {

    private final int type;
    private final String title;
    private final int iconRes;

    private TopItem(int type, String title, int iconRes) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * @param type 0 recently added, 1 playlists, 2 directories, 3 private folder, 4 network stream
     */
    public static TopItem create(int type, String title, int iconRes) {
        return new TopItem(type, title, iconRes);
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
