package app.drawable;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.mine.videoplayer.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.player.common.VideoPreferences;
import app.theme.Theme;
import util.ColorUtil2;
import util.Logger;
import util.PathUtil;

/**
 * Sharing media files with other apps, the themed check boxes of the media lists, keyword
 * highlighting, "last played" marks, and the state of the privacy vault (password and security
 * question).
 */
public final class ShareUtils {
    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    private ShareUtils() {
    }

    // ---- sharing ----

    /** Offers the item's file to other apps. */
    public static void share(Activity activity, MediaItem item) {
        List<MediaItem> items = new ArrayList<>(1);
        if (item != null) {
            items.add(item);
        }
        share(activity, items);
    }

    /**
     * Offers the files of the items to other apps (one file with ACTION_SEND, several with
     * ACTION_SEND_MULTIPLE). Items without a readable file are left out.
     */
    public static void share(Activity activity, List<MediaItem> items) {
        if (activity == null || items == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        boolean allVideo = true;
        boolean allAudio = true;
        for (MediaItem item : items) {
            if (item == null || item.getPath() == null) {
                continue;
            }
            File file = new File(item.getPath());
            if (!file.isFile()) {
                continue;
            }
            try {
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, file));
            } catch (IllegalArgumentException e) {
                Logger.d("ShareUtils", e);
                continue;
            }
            allVideo &= item.isVideo();
            allAudio &= item.isAudio();
        }
        if (uris.isEmpty()) {
            return;
        }
        String type = allVideo ? "video/*" : allAudio ? "audio/*" : "*/*";
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            Logger.d("ShareUtils", e);
        }
    }

    // ---- theming ----

    /**
     * Tints a check box of the lists and dialogs (an ImageView or a CompoundButton): accent colour
     * when selected or checked, a faint colour otherwise ("titlevideoCheckBox" sits on the title
     * bar and uses a faint white).
     */
    public static void tintCheckBox(Theme theme, Object tag, View view) {
        int normal;
        if ("titlevideoCheckBox".equals(tag)) {
            normal = 0x80FFFFFF;
        } else {
            normal = theme.isLightTheme() ? 0x4D000000 : 0x80FFFFFF;
        }
        android.content.res.ColorStateList colors = ColorUtil2.createColorStateList(normal, theme.getAccentColor());
        if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, colors);
        } else if (view instanceof CompoundButton) {
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, colors);
        }
    }

    // ---- texts and marks ----

    /**
     * The text with every occurrence of keyword (ignoring case) in the colour.
     */
    public static CharSequence highlight(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = keyword.toLowerCase(Locale.getDefault());
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            result.setSpan(new ForegroundColorSpan(color), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return result;
    }

    /** True when the item is in the list (same file). */
    public static boolean containsItem(List<MediaItem> items, MediaItem item) {
        return items != null && item != null && items.contains(item);
    }

    /** True when one of the items that have been played lies in the folder of the set. */
    public static boolean contains(List<MediaItem> items, MediaSet set) {
        if (items == null || set == null || set.getPath() == null) {
            return false;
        }
        for (MediaItem item : items) {
            if (item.getLastPlayTime() > 0 && item.getPath() != null
                    && set.getPath().equals(PathUtil.getParentPath(item.getPath()))) {
                return true;
            }
        }
        return false;
    }

    // ---- privacy vault ----

    /** True when a password (number or pattern) of the privacy vault is set. */
    public static boolean hasPassword() {
        VideoPreferences preferences = VideoPreferences.getInstance();
        return !TextUtils.isEmpty(preferences.getHidePassword()) || !TextUtils.isEmpty(preferences.getSafePassword());
    }

    /** True when the security question and its answer (for a forgotten password) are set. */
    public static boolean hasSecrecy() {
        VideoPreferences preferences = VideoPreferences.getInstance();
        return !TextUtils.isEmpty(preferences.getSecurityQuestion()) && !TextUtils.isEmpty(preferences.getSecurityAnswer());
    }

    /**
     * The folder a file leaves the vault into: the folder it was hidden from, created again if
     * needed, else the camera folder.
     */
    public static String resolveSourceDir(String sourcePath) {
        String parent = PathUtil.getParentPath(sourcePath);
        if (parent != null) {
            File dir = new File(parent);
            if (dir.isDirectory() || dir.mkdirs()) {
                return parent;
            }
        }
        return StoragePaths.getDcimFolderPath();
    }
}
