package com.prisario.music.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.AndroidUtil;
import com.mine.videoplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.player.common.VideoPreferences;
import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void aSwitchRowFlipsItsStoredValueAndAChoiceRowStoresTheChosenIndex() {
        long started = System.currentTimeMillis();
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtil.start(host, VideoSettingsActivity.class);
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // The rows ignore a tap within half a second of the previous one.
        Device.runUntil(() -> System.currentTimeMillis() - started > 500);
        boolean autoPlay = VideoPreferences.getInstance().isAutoPlayNext();
        View autoPlaySwitch = settings.findViewById(R.id.auto_play_switch);
        assertEquals(autoPlay, autoPlaySwitch.isSelected());
        autoPlaySwitch.performClick();
        assertEquals(!autoPlay, VideoPreferences.getInstance().isAutoPlayNext());
        assertEquals(!autoPlay, autoPlaySwitch.isSelected());

        long tapped = System.currentTimeMillis();
        Device.runUntil(() -> System.currentTimeMillis() - tapped > 500);
        settings.findViewById(R.id.layout_settings_screen).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertNotNull("the orientation choice opens", choice);
        ListView options = findList(choice.getWindow().getDecorView());
        assertEquals(3, options.getCount());
        int index = VideoPreferences.getInstance().getScreenOrientation() == 2 ? 1 : 2;
        options.performItemClick(null, index, index);
        Device.runUntil(() -> !choice.isShowing());

        assertFalse(choice.isShowing());
        assertEquals(index, VideoPreferences.getInstance().getScreenOrientation());
        String chosen = settings.getResources().getStringArray(R.array.video_setting_screen_orientation)[index];
        assertEquals(chosen, ((TextView) settings.findViewById(R.id.tv_settings_screen_select)).getText().toString());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
