/*
 * Holds one named theme group and the DayTheme pictures parsed into it. The name is matched
 * against six fixed keys to pick a localized label, and isAll marks the group that collects every
 * picture.
 */
package theme;

import android.content.Context;

import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.theme.DayTheme;

public class ThemeGroup {
    private String name;
    private final List<DayTheme> pictures = new ArrayList<>();

    public ThemeGroup() {
    }

    public void addPicture(DayTheme item) {
        this.pictures.add(item);
    }

    /**
     * Any name outside the six keys, including null, is returned unchanged, so other group names
     * from the XML show as written.
     */
    public String getDisplayName(Context context) {
        if ("All".equals(name)) {
            return context.getString(R.string.theme_all_picture);
        }
        if ("Natural".equals(name)) {
            return context.getString(R.string.theme_natural);
        }
        if ("Live".equals(name)) {
            return context.getString(R.string.theme_live);
        }
        if ("Space".equals(name)) {
            return context.getString(R.string.theme_space);
        }
        if ("Animal".equals(name)) {
            return context.getString(R.string.theme_animals);
        }
        if ("Others".equals(name)) {
            return context.getString(R.string.theme_others);
        }
        return name;
    }

    /**
     * Returns the live list; ThemeListHandler appends to it directly when filling the All group.
     */
    public List<DayTheme> getPictures() {
        return pictures;
    }

    public boolean isAll() {
        return "All".equals(name);
    }

    public void setName(String name) {
        this.name = name;
    }
}
