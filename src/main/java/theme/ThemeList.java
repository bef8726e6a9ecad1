/*
 * Result of ThemeListHandler.parse. Pictures is filled in flat mode and groups in grouped mode,
 * and both getters hand out the live lists that the parser appends to.
 */
package theme;

import java.util.ArrayList;
import java.util.List;

import app.theme.DayTheme;

public class ThemeList {

    private final List<ThemeGroup> groups = new ArrayList<>();
    private final List<DayTheme> pictures = new ArrayList<>();
    private final List<Object> allItems = new ArrayList<>();

    public ThemeList() {
    }

    public List<DayTheme> getPictures() {
        return pictures;
    }

    public List<ThemeGroup> getGroups() {
        return groups;
    }
}
