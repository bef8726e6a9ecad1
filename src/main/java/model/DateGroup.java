package model;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items played on one day, for the sectioned history list.
 */
public class DateGroup {

    private final String date;
    private final List<MediaItem> items = new ArrayList<>();

    /**
     * @param date the day as "yyyy-MM-dd"
     */
    public DateGroup(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void addItem(MediaItem item) {
        items.add(item);
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public MediaItem getItem(int index) {
        return items.get(index);
    }

    public int getCount() {
        return items.size();
    }
}
