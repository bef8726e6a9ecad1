/*
 * Static entry points for the video side's dialogs. Fragment dialogs go through show, which needs
 * a FragmentActivity that is not finishing. The private-folder confirmations are built with
 * AlertDialogs and call HiddenMediaUtil only from their OK button. Each settings choice goes
 * through showChoice: it closes the list, stores the picked index (or a value mapped from it) in
 * VideoPreferences and, when opened from VideoSettingsActivity, refreshes that screen's text. Two
 * string helpers check and clean typed links.
 */
package app.video.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.video.VideoSettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.dialog.DeleteDialog;
import app.hidden.HiddenMediaUtil;
import app.player.AudioController;
import app.player.common.DialogBuilderFactory;
import app.player.common.OverlayPermissionHelper;
import app.player.common.VideoPreferences;
import dialog.AlertDialogs;
import dialog.DialogUtil;
import dialog.OptionDialogs;
import selection.MediaSelection;
import speedevent.PlaySpeedConverter;
import util.ListUtil;

/**
 * One entry point per dialog of the video side: the choices of the video settings (each saves
 * its VideoPreferences value and refreshes the settings screen), the rename dialogs, hiding
 * folders from the lists, moving files into and out of the private folder, deleting duplicates,
 * and a few helpers for typed links.
 */
public final class VideoDialogs {
    /** Speeds offered for long-press fast playback. */
    private static final float[] LONG_PRESS_SPEEDS = {1.5f, 2.0f, 2.5f, 3.0f};

    /**
     * Private so no instances are made; every member is static.
     */
    private VideoDialogs() {
    }

    // ---- simple dialogs ----

    public static void showOpenVideoPermissionDialog(Activity activity) {
        // Like every show call, this does nothing when the activity is not a FragmentActivity or
        // is finishing.
        show(activity, OpenVideoPermissionDialog.newInstance());
    }

    public static void showAutoPlayDialog(Activity activity) {
        show(activity, AutoPlayDialog.newInstance());
    }

    public static void showGestureControlDialog(Activity activity) {
        show(activity, GestureControlDialog2.newInstance());
    }

    public static void showDisplayInPlaybackDialog(Activity activity) {
        show(activity, PlaybackDisplayDialog.newInstance());
    }

    public static void showVideoRenameDialog(BaseActivity activity, MediaItem item) {
        show(activity, VideoRenameDialog.newInstance(item));
    }

    public static void showVideoFolderRenameDialog(BaseActivity activity, MediaSet set) {
        show(activity, RenameFolderDialog.newInstance(set));
    }

    public static void showRenameBookmarkDialog(Activity activity, VideoBookmark bookmark) {
        show(activity, RenameBookmarkDialog.newInstance(bookmark));
    }

    /** Asks before hiding the folders from the lists. */
    public static void showFolderHideFromListDialog(Activity activity, List<MediaSet> sets) {
        show(activity, HideVideoListDialog.newInstance(sets));
    }

    /** Asks before hiding one folder from the lists. */
    public static void showFolderHideFromSetDialog(Activity activity, MediaSet set) {
        // The single set is wrapped in a list so the same dialog serves one folder or many.
        show(activity, HideVideoListDialog.newInstance(ListUtil.asList(set)));
    }

    /** Tells that the folders are hidden and where to bring them back. */
    public static void showHideSuccessDialog(Activity activity) {
        show(activity, HideVideoListDialog2.newInstance());
    }

    /** Asks before deleting the files (duplicates or recovered videos). */
    public static void showDeleteDuplicateDialog(Activity activity, List<MediaItem> items) {
        // The items are copied into a new list before being handed to the selection, so later
        // changes to the caller's list do not reach it.
        show(activity, DeleteDialog.newInstance(DeleteDialog.TYPE_DELETE_FILES,
                new MediaSelection().setItems(new ArrayList<>(items))));
    }

    /**
     * The private folder's add button: asks before moving the chosen items (type 0 music, 1
     * video) into the private folder.
     */
    public static void showAddToListDialog(Activity activity, List<MediaItem> items, int type) {
        // Goes through the same confirmation as locking, with fullscreen always false.
        showLockDialog(activity, items, type, false);
    }

    // ---- private folder ----

    /**
     * Asks before moving the item into the private folder (type 0 music, 1 video); fullscreen
     * tells that the player screen asked.
     */
    public static void showLockMediaItemDialog(Activity activity, MediaItem item, int type, boolean fullscreen) {
        // Wraps the one item in a list and passes fullscreen on to HiddenMediaUtil.hideMedia.
        showLockDialog(activity, ListUtil.asList(item), type, fullscreen);
    }

    /** Asks before moving the items into the private folder. */
    public static void showLockMediaDialog(Activity activity, List<MediaItem> items, int type) {
        showLockDialog(activity, items, type, false);
    }

    private static void showLockDialog(final Activity activity, final List<MediaItem> items, final int type,
                                       final boolean fullscreen) {
        // The builder from DialogBuilderFactory is filled field by field and then shown; no
        // negative listener is set.
        AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
        builder.title = activity.getString(R.string.video_lock);
        builder.message = activity.getString(R.string.h5_lock_message);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hiding starts only from OK, with the list and type captured when the dialog was
                // built.
                HiddenMediaUtil.hideMedia(activity, items, type, fullscreen);
            }
        };
        AlertDialogs.show(activity, builder);
    }

    /** Asks before moving the item out of the private folder. */
    public static void showUnhideMediaItemDialog(Activity activity, MediaItem item, int type) {
        showUnhideMediaDialog(activity, ListUtil.asList(item), type);
    }

    /** Asks before moving the items out of the private folder. */
    public static void showUnhideMediaDialog(final Activity activity, final List<MediaItem> items, final int type) {
        AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
        builder.title = activity.getString(R.string.video_unlock);
        builder.message = activity.getString(R.string.h5_unlock_message);
        builder.positiveText = activity.getString(R.string.ok);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Counterpart of the lock dialog: unlocking runs only when OK is pressed.
                HiddenMediaUtil.unlockMedia(activity, items, type);
            }
        };
        AlertDialogs.show(activity, builder);
    }

    // ---- video settings ----

    public static void showScreenOrientationDialog(final Activity activity) {
        // The stored orientation value is used as the checked row index, so its range must match
        // the entries of the array resource.
        showChoice(activity, R.string.h5_screen_orientation,
                activity.getResources().getStringArray(R.array.video_setting_screen_orientation),
                VideoPreferences.getInstance().getScreenOrientation(), new Choice() {
                    @Override
                    public void onChosen(int index) {
                        VideoPreferences.getInstance().setScreenOrientation(index);
                        // These dialogs can also be opened from other screens; only
                        // VideoSettingsActivity gets its summary text refreshed.
                        if (activity instanceof VideoSettingsActivity) {
                            ((VideoSettingsActivity) activity).updateScreenOrientationText();
                        }
                    }
                });
    }

    public static void showVideoSizeDialog(final Activity activity) {
        showChoice(activity, R.string.h5_video_size,
                activity.getResources().getStringArray(R.array.video_size_limit),
                VideoPreferences.getInstance().getVideoSize(), new Choice() {
                    @Override
                    public void onChosen(int index) {
                        // The chosen row index is stored as is, so it must keep matching the order
                        // of video_size_limit.
                        VideoPreferences.getInstance().setVideoSize(index);
                        if (activity instanceof VideoSettingsActivity) {
                            ((VideoSettingsActivity) activity).updateVideoSizeText(false);
                        }
                    }
                });
    }

    public static void showResumePlayDialog(final Activity activity) {
        showChoice(activity, R.string.h5_resume_play,
                activity.getResources().getStringArray(R.array.video_seting_resume_play),
                VideoPreferences.getInstance().getResumePlayVideo(), new Choice() {
                    @Override
                    public void onChosen(int index) {
                        VideoPreferences.getInstance().setResumePlayVideo(index);
                        if (activity instanceof VideoSettingsActivity) {
                            ((VideoSettingsActivity) activity).updateResumePlayText();
                        }
                    }
                });
    }

    /**
     * Background playback: pause, floating window or audio only. The floating window needs the
     * permission to draw over other apps; without it the permission dialog opens instead.
     */
    public static void showBackgroundPlayDialog(final Activity activity) {
        showChoice(activity, R.string.h5_background_play,
                activity.getResources().getStringArray(R.array.video_setting_background_play_simple),
                VideoPreferences.getInstance().getBackgroundPlay(), new Choice() {
                    @Override
                    public void onChosen(int index) {
                        // Row 1 is the floating window. Without overlay permission, a BaseActivity
                        // shows the permission dialog instead and returns before saving, so the
                        // old value stays. Any other activity saves the choice even without the
                        // permission.
                        if (index == 1 && !OverlayPermissionHelper.checkOverlayPermission(activity)
                                && activity instanceof BaseActivity) {
                            OverlayPermissionHelper.showFloatWindowDialog((BaseActivity) activity, false);
                            return;
                        }
                        VideoPreferences.getInstance().setBackgroundPlay(index);
                        if (activity instanceof VideoSettingsActivity) {
                            ((VideoSettingsActivity) activity).updateBackgroundText();
                        }
                    }
                });
    }

    public static void showFastForwardTimeDialog(final Activity activity) {
        showChoice(activity, R.string.h5_fast_forward_time,
                activity.getResources().getStringArray(R.array.video_fast_forword_time),
                VideoPreferences.getInstance().getFastForwardTime(), new Choice() {
                    @Override
                    public void onChosen(int index) {
                        // The chosen index is also handed to the settings screen so it can show
                        // the new time.
                        VideoPreferences.getInstance().setFastForwardTime(index);
                        if (activity instanceof VideoSettingsActivity) {
                            ((VideoSettingsActivity) activity).updateFastForwardText(index);
                        }
                    }
                });
    }

    /** Hardware (priority 1) or software (0) decoding first. */
    public static void showDecoderDialog(final Activity activity) {
        String[] names = {activity.getString(R.string.video_decoder_hw), activity.getString(R.string.video_decoder_sw)};
        // Maps the stored priority to a row: priority 1 checks row 0 (hardware), any other value
        // checks row 1 (software).
        int checked = VideoPreferences.getInstance().getDecoderPriority() == 1 ? 0 : 1;
        showChoice(activity, R.string.video_decoder_title, names, checked, new Choice() {
            @Override
            public void onChosen(int index) {
                // The reverse mapping: row 0 stores priority 1 and row 1 stores 0.
                VideoPreferences.getInstance().setDecoderPriority(index == 0 ? 1 : 0);
                if (activity instanceof VideoSettingsActivity) {
                    ((VideoSettingsActivity) activity).updateDecoderText();
                }
            }
        });
    }

    /** The playback speed while a finger rests on the video. */
    public static void showLongPressSpeedDialog(final Activity activity) {
        String[] names = new String[LONG_PRESS_SPEEDS.length];
        // Stays -1 when the stored speed matches none of the options, and that value is passed on
        // as the checked index.
        int checked = -1;
        float current = VideoPreferences.getInstance().getLongPressSpeedOption();
        for (int i = 0; i < LONG_PRESS_SPEEDS.length; i++) {
            // Float concatenation gives labels like "1.5x" and "2.0x".
            names[i] = LONG_PRESS_SPEEDS[i] + "x";
            // Floats are compared with a 0.01 tolerance, not ==, so a stored 2.5 still checks the
            // "2.5x" row.
            if (Math.abs(LONG_PRESS_SPEEDS[i] - current) < 0.01f) {
                checked = i;
            }
        }
        showChoice(activity, R.string.h5_long_press_speed, names, checked, new Choice() {
            @Override
            public void onChosen(int index) {
                float speed = LONG_PRESS_SPEEDS[index];
                VideoPreferences.getInstance().setLongPressSpeedOption(speed);
                // Besides saving, a custom event carrying the speed is posted through
                // AudioController; no settings text is refreshed here.
                AudioController.getInstance().postCustomEvent(new PlaySpeedConverter(speed));
            }
        });
    }

    // ---- links ----

    /** True for a web or streaming address (http, https, rtsp, rtmp, mms...). */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null and empty text are never a link.
            return false;
        }
        String value = text.trim();
        // Lowercased with Locale.US so the scheme check does not depend on the device language;
        // the pattern match below still uses the trimmed text with its original case.
        String lower = value.toLowerCase(Locale.US);
        // These streaming schemes are accepted by prefix alone, with no further check of the rest.
        if (lower.startsWith("rtsp://") || lower.startsWith("rtmp://") || lower.startsWith("mms://")) {
            return true;
        }
        // http and https text must also fully match Patterns.WEB_URL; any other scheme gives
        // false.
        return (lower.startsWith("http://") || lower.startsWith("https://")) && Patterns.WEB_URL.matcher(value).matches();
    }

    /** The text with every whitespace character removed. */
    public static String removeWhitespace(String text) {
        // \s matches each whitespace character, so "a b\tc" becomes "abc"; null stays null.
        return text == null ? null : text.replaceAll("\\s", "");
    }

    // ---- helpers ----

    /** Receives the index of the chosen option. */
    private interface Choice {
        /**
         * index is the position of the tapped row in the options array.
         */
        void onChosen(int index);
    }

    private static void showChoice(Activity activity, int titleRes, String[] options, int checked, final Choice choice) {
        OptionDialogs.OptionDialogBuilder builder = DialogBuilderFactory.createOptionBuilder(activity);
        builder.title = activity.getString(titleRes);
        // The options are copied into a new ArrayList because the builder's items field takes a
        // list.
        builder.items = new ArrayList<>(Arrays.asList(options));
        builder.checkedIndex = checked;
        builder.itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option dialog is dismissed before the callback runs, also when the callback
                // returns early, as the background-play one can.
                DialogUtil.dismiss();
                choice.onChosen(position);
            }
        };
        OptionDialogs.show(activity, builder);
    }

    private static void show(Activity activity, DialogFragment dialog) {
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            // The dialog's simple class name is used as the fragment tag.
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }
}
