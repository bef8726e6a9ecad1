/*
 * Robolectric test that the 4x1 widget's title follows playback. It creates the widget through
 * ShadowAppWidgetManager and checks the empty title. It then scans one song, plays it through
 * AudioController and waits until the title shows the song's title and artist.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.player.AudioController;
import app.player.common.PermissionUtil;
import data.MediaLibrary;
import media.MediaScanner;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    @Test
    public void widgetShowsTheSongThatStartsPlaying() {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        File song = Device.addSong("Music/anthem.mp3", "Anthem", "Ann", "Days", 180000);
        Device.installMediaStore();
        shadowOf(app).grantPermissions(PermissionUtil.getPermissions());
        // Media info for the song's data source, a 180000 ms duration with no preparation delay,
        // lets the shadow player accept this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.Size4x1.class, R.layout.widget_4x1);
        // Before anything plays the title is " - ", the separator with both parts empty.
        assertEquals("nothing played yet", " - ", title(widgets, id));

        MediaScanner.getInstance().scan(false);
        // The scan runs before the query, and the first item returned is the one song this test
        // added.
        MediaItem anthem = MediaLibrary.queryItems(0, new MediaSet(-1), true).get(0);
        AudioController.getInstance().playListAt(java.util.Collections.singletonList(anthem), 0);
        Device.runUntil(() -> "Anthem - Ann".equals(title(widgets, id)));

        assertEquals("Anthem - Ann", title(widgets, id));
    }

    private static String title(ShadowAppWidgetManager widgets, int id) {
        TextView title = widgets.getViewFor(id).findViewById(R.id.widget_tv_small_music_title);
        // String.valueOf turns a null text into the string "null" rather than throwing.
        return String.valueOf(title.getText());
    }
}
