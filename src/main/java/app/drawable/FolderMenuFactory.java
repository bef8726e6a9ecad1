/*
 * Builds the fixed list of five top-menu entries for the folder screen, with ids 0 to 4 in display
 * order. Each entry pairs a localized label, read from the context's resources, with a vector
 * icon.
 */
package app.drawable;

import android.content.Context;

import com.mine.videoplayer.R;

import com.prisario.music.model.video.TopItem;

import java.util.ArrayList;
import java.util.List;

public abstract class FolderMenuFactory {
    public static List buildTopMenuItems(Context context) {
        ArrayList<TopItem> items = new ArrayList<>();
        items.add(TopItem.create(0, context.getResources().getString(R.string.recent_add), R.drawable.vector_folder_top_recent_add));
        items.add(TopItem.create(1, context.getResources().getString(R.string.slidingmenu_playlist), R.drawable.vector_folder_top_video_playlist));
        items.add(TopItem.create(2, context.getResources().getString(R.string.video_left_menu_directory), R.drawable.vector_folder_top_directory));
        items.add(TopItem.create(3, context.getResources().getString(R.string.video_left_menu_privacy), R.drawable.vector_folder_top_privacy));
        items.add(TopItem.create(4, context.getResources().getString(R.string.input_video_stream_title), R.drawable.vector_folder_top_network));
        return items;
    }
}
