/*
 * Checks that the video screens users reach show their controls, under Robolectric.
 * VideoScreens.openMain supplies a main screen with videos already listed. From there the tests
 * follow taps to the audio bar, the More tab, settings, the folder tab and the MP3 picker. The
 * security settings and question screens are built directly. assertShown is the shared check: each
 * named view exists, is shown, has a non-zero size and has visible text, a hint or a drawable
 * somewhere in it. folderRow locates a laid-out row in either folder fragment.
 */
package com.prisario.music.activity.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mine.videoplayer.R;
import com.prisario.ffmpegtrimlib.convertmp3.ActivitySelectVideoToMp3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.MoreFragment;
import app.player.PlayerController;
import app.player.common.VideoPreferences;
import app.standby.ScreenStateTracker;
import testutil.Device;
import testutil.VideoScreens;
import ui.video.VideoFolderFragment;
import ui.video.VideoFolderFragment2;

/**
 * The video screens as a user sees them: each control their code uses is on screen, has a size,
 * and shows a label or an icon.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLayoutsTest {

    @Before
    public void setUp() {
        VideoScreens.setUp();
    }

    @After
    public void tearDown() {
        // Audio started by a test is paused before the device is cleared, so playback is stopped
        // ahead of the cleanup.
        PlayerController.getInstance().pause2();
        Device.clear();
    }

    @Test
    public void theMainScreenItsAudioBarItsMoreTabAndTheSettingsShowTheirControls() {
        MainActivity main = VideoScreens.openMain();
        assertShown(main, R.id.main_tab_video, R.id.main_tab_folder, R.id.main_tab_music, R.id.main_tab_more);
        // The first check covers the four tabs. The second covers the parts of a single video row.
        assertShown(VideoScreens.videoRow(main, "beach"), R.id.tv_video_name, R.id.image_video_frame, R.id.image_more);

        // A video played as audio brings the bar under the list, not over the whole screen.
        VideoScreens.videoRow(main, "hills").findViewById(R.id.image_more).performClick();
        Device.clickShown(main.getString(R.string.play_as_audio));
        View bar = main.findViewById(R.id.video_controller_container);
        // The bar is laid out asynchronously after "play as audio". Its height stays 0 until then,
        // and the size checks would fail.
        Device.runUntil(() -> bar.getHeight() > 0);
        assertShown(bar, R.id.video_to_audio_play_pause, R.id.video_to_audio_next, R.id.main_list, R.id.close,
                R.id.video_to_audio_frame);
        // For example, with a 1920-pixel window the bar must be shorter than 480 pixels, a quarter
        // of the screen.
        assertTrue("the bar leaves room for the list", bar.getHeight() * 4 < main.getWindow().getDecorView().getHeight());
        assertTrue(main.findViewById(R.id.main_view_pager).getHeight() > bar.getHeight());
        // An indeterminate bar would only spin. A determinate one shows how far the audio has
        // played.
        assertFalse("its progress is a bar", ((ProgressBar) bar.findViewById(R.id.video_to_audio_progress)).isIndeterminate());
        // Playback is paused before the test moves to the More tab.
        PlayerController.getInstance().pause2();

        main.findViewById(R.id.main_tab_more).performClick();
        // Each part of the condition is checked in order, because the fragment and then its view
        // can still be null. The settings row must also have height before its controls are
        // measured.
        Device.runUntil(() -> Device.findFragment(main, MoreFragment.class) != null
                && Device.findFragment(main, MoreFragment.class).getView() != null
                && Device.findFragment(main, MoreFragment.class).getView().findViewById(R.id.layout_setting).getHeight() > 0);
        View more = Device.findFragment(main, MoreFragment.class).getView();
        assertShown(more, R.id.main_title_text, R.id.cl_top, R.id.layout_video_to_mp3, R.id.layout_privacy,
                R.id.layout_theme, R.id.layout_equalizer, R.id.layout_settings_feedback, R.id.layout_setting,
                R.id.layout_settings_rate_of_us);

        more.findViewById(R.id.layout_setting).performClick();
        // The settings screen is not opened directly. It is built from the intent the tap started,
        // which also proves the tap starts something.
        Intent settings = Device.nextStarted(main);
        assertNotNull("the settings open", settings);
        VideoSettingsActivity screen = Robolectric.buildActivity(VideoSettingsActivity.class, settings).setup().get();
        // The test waits for the root settings layout to have height before it measures every row
        // and switch inside it.
        Device.runUntil(() -> screen.findViewById(R.id.layout_settings_screen).getHeight() > 0);
        assertShown(screen, R.id.layout_settings_screen, R.id.layout_settings_video_size, R.id.layout_resume_play_videos,
                R.id.layout_background_options, R.id.layout_fast_forword_time, R.id.layout_decoder_options,
                R.id.auto_play_switch, R.id.resume_status_switch, R.id.save_brightness_switch, R.id.double_tap_switch,
                R.id.layout_settings_filter_duplicate, R.id.layout_settings_find_delete_videos,
                R.id.layout_settings_update_check, R.id.layout_settings_feedback, R.id.layout_share);
    }

    @Test
    public void theFolderTabAndTheMp3PickerShowTheirLists() {
        MainActivity main = VideoScreens.openMain();
        main.findViewById(R.id.main_tab_folder).performClick();
        // folderRow returns null until the fragment exists, its view is created and a folder row
        // has height, so this waits for all three.
        Device.runUntil(() -> folderRow(Device.findFragment(main, VideoFolderFragment2.class)) != null);
        View folder = folderRow(Device.findFragment(main, VideoFolderFragment2.class));
        assertShown(folder, R.id.video_folder_item_image, R.id.video_folder_item_name, R.id.video_folder_item_count,
                R.id.video_folder_item_more);

        main.findViewById(R.id.main_tab_more).performClick();
        Device.runUntil(() -> Device.findFragment(main, MoreFragment.class) != null
                && Device.findFragment(main, MoreFragment.class).getView() != null);
        Device.findFragment(main, MoreFragment.class).getView().findViewById(R.id.layout_video_to_mp3).performClick();
        // The More tab's MP3 entry must start an activity. That intent is built into the picker.
        Intent pick = Device.nextStarted(main);
        assertNotNull("the MP3 picker opens", pick);
        ActivitySelectVideoToMp3 picker = Robolectric.buildActivity(ActivitySelectVideoToMp3.class, pick).setup().get();
        Device.runUntil(() -> folderRow(Device.findFragment(picker, VideoFolderFragment.class)) != null);
        assertShown(picker, R.id.title1_search, R.id.select_media_sort);
        View list = Device.findFragment(picker, VideoFolderFragment.class).getView().findViewById(R.id.recyclerview);
        // For example, in a 1920-pixel window the folder list must be taller than 960 pixels.
        assertTrue("the folder list takes the screen", list.getHeight() * 2 > picker.getWindow().getDecorView().getHeight());
        assertShown(folderRow(Device.findFragment(picker, VideoFolderFragment.class)),
                R.id.video_folder_item_image, R.id.video_folder_item_name, R.id.video_folder_item_count);
    }

    @Test
    public void thePrivacySettingsAndTheSecurityQuestionShowTheirChoices() {
        // The test stores a hide password and clears the lock requirement before building the
        // security screen.
        VideoPreferences.getInstance().setHidePassword("2580");
        ScreenStateTracker.lockRequired = false;
        SecuritySettingActivity security = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        Device.runUntil(() -> security.findViewById(R.id.change_password_layout).getHeight() > 0);
        assertShown(security, R.id.pattern_lock_style_layout, R.id.pattern_lock_style_icon, R.id.number_lock_style_layout,
                R.id.number_lock_style_icon, R.id.lock_immediately_layout, R.id.lock_immediately_icon,
                R.id.lock_later_layout, R.id.lock_later_icon, R.id.lock_leave_layout, R.id.lock_leave_icon,
                R.id.change_security_layout, R.id.change_password_layout);

        // The question field's button drops down the list of questions.
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        Device.runUntil(() -> question.findViewById(R.id.secrecy_more).getHeight() > 0);
        assertShown(question, R.id.secrecy_eridtext_01, R.id.secrecy_more, R.id.secrecy_eridtext_02, R.id.secrecy_button,
                R.id.skip_button);
        question.findViewById(R.id.secrecy_more).performClick();
        // The popup is read from the application's shadow, which keeps the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the questions drop down", popup);
        ListView questions = popup.getContentView().findViewById(R.id.question_list_view);
        // More than one entry rules out an empty or placeholder list.
        assertTrue("they list the questions", questions.getAdapter().getCount() > 1);
    }

    /** The first row of a folder list fragment's list, or null before it shows. */
    private static View folderRow(androidx.fragment.app.Fragment fragment) {
        // Fragments that are missing or have no view yet give null, so callers can poll with it.
        if (fragment == null || fragment.getView() == null) {
            return null;
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows that contain a folder name view and have been laid out count. Other
            // attached children are skipped.
            if (row.findViewById(R.id.video_folder_item_name) != null && row.getHeight() > 0) {
                return row;
            }
        }
        return null;
    }

    private static void assertShown(android.app.Activity activity, int... ids) {
        // Checks from the activity window's decor view, so views anywhere on the screen are found.
        assertShown(activity.getWindow().getDecorView(), ids);
    }

    /** Each view is on screen with a size, and shows a label or an icon. */
    private static void assertShown(View root, int... ids) {
        for (int id : ids) {
            View view = root.findViewById(id);
            // The resource entry name labels each failure, so a message names the control that
            // failed.
            String name = root.getResources().getResourceEntryName(id);
            assertNotNull(name, view);
            assertTrue(name + " is shown", view.isShown());
            assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
            // Each id is checked in order, and the first failed condition stops the test.
            assertTrue(name + " shows a label or an icon", showsSomething(view));
        }
    }

    private static boolean showsSomething(View view) {
        // A view that is not VISIBLE shows nothing, whatever text or image it holds. This also
        // stops the recursion at hidden branches.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView) {
            // A non-null hint passes even when the text is empty, so an empty input field with a
            // hint counts as labelled.
            return ((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null;
        }
        if (view instanceof ImageView) {
            // An ImageView counts only when it has a drawable set.
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over the children, returning true at the first one that shows something.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        // A view of any other type, or a group whose children show nothing, fails.
        return false;
    }
}
