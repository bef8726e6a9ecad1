/*
 * Pins a shortcut for a media set to the home screen. addToHomeScreen first checks a permission
 * and may show showPermissionDialog in place of going on. If it goes on, it loads the set's
 * artwork at one fifth of the screen width through ImageLoader and an AlbumArtTarget.
 * createShortcut builds the pin request from a bitmap, and falls back to createIconBitmap, which
 * draws a list icon on a dark background, when it gets none. Failures end in a "failed" toast or a
 * log entry.
 */
package app.drawable;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import app.artwork.AlbumArtTarget;
import app.artwork.IconResources;
import app.player.common.AppSettings;
import app.player.common.DialogBuilderFactory;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.ActivityShortcutLauncher;
import com.mine.videoplayer.R;

import util.Logger;
import util.PathUtil;
import util.ScreenUtils;
import util.ToastUtil;

import image.ImageLoader;

import dialog.AlertDialogs;
import dialog.DialogUtil;

import permission.PermissionManager;
import permission.PermissionInfo;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

public abstract class ShortcutUtil {
    
    private static final String TAG = "ShortcutUtil";

    /** 添加到桌面快捷方式 */
    public static void addToHomeScreen(Activity activity, MediaSet mediaSet) {
        if (Logger.DEBUG) {
            Log.e(TAG, "addToHomeScreen:" + mediaSet.getName());
        }
        PermissionManager helper = PermissionManager.getInstance();
        PermissionInfo state = helper.checkPermission(activity, 16);
        // The dialog is shown for status 1, and for status 2 only when the app setting allows the
        // shortcut prompt. Every other status goes straight on to loading the icon.
        if (state.getStatus() == 1 || 
            (state.getStatus() == 2 && AppSettings.getInstance().isShortcutAllowed())) {
            showPermissionDialog(activity, helper, state);
            return;
        }
        
        // On a 1080-pixel-wide screen the icon is 216 pixels square.
        int iconSize = ScreenUtils.getScreenWidth(activity) / 5;
        AlbumArtTarget target = new AlbumArtTarget(mediaSet);
        // The application context is passed, so the load does not hold on to the activity.
        ImageLoader.load(activity.getApplicationContext(), target, mediaSet, iconSize);
    }

    /** 实际创建快捷方式 */
    public static void createShortcut(Context context, MediaSet mediaSet, Bitmap bitmap) {
        // A null bitmap falls back to a drawn list icon of the same size as in addToHomeScreen.
        if (bitmap == null) {
            int iconSize = ScreenUtils.getScreenWidth(context) / 5;
            bitmap = createIconBitmap(context, 
                IconResources.getListIconFlagged(mediaSet.getId(), true), iconSize);
        }
        // Still null only if createIconBitmap could not allocate the bitmap.
        if (bitmap == null) {
            ToastUtil.show(context, R.string.failed);
            return;
        }
        
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_type", "music_set");
        // The intent carries the whole media set as JSON plus a type marker, so the launcher
        // activity can rebuild it.
        intent.putExtra("extra_data", MediaSetUtil.toJson(mediaSet));
        
        try {
            // Sets with id -6 get their label from PathUtil's display path of the name; all other
            // sets use the name as it is.
            String label = mediaSet.getId() == -6 
                ? PathUtil.getDisplayPath(mediaSet.getName()) 
                : mediaSet.getName();
            intent.setAction("com.prisario.music.ACTION_SHORTCUT");
            // The id joins type, id, name and path, so pinning the same set again uses the same
            // shortcut id.
            String shortcutId = "music_set" + mediaSet.getId() + mediaSet.getName() + mediaSet.getPath();
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, shortcutId)
                    .setIcon(icon)
                    .setShortLabel(label)
                    .setIntent(intent)
                    .build();
            // requestPinShortcut returns false when the launcher cannot pin shortcuts, and that
            // case shows the failure toast.
            if (!ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null)) {
                ToastUtil.show(context, R.string.failed);
            }
        } catch (Exception e) {
            // An exception here is only logged; the user sees no toast.
            Logger.d(TAG, e);
        }
    }

    /** 创建自定义图标 Bitmap */
    private static Bitmap createIconBitmap(Context context, int iconResId, int size) {
        Bitmap bitmap = null;
        try {
            // RGB_565 has no alpha channel, so the background is filled before the icon is drawn
            // over it.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context, iconResId);
            drawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF252525);
            drawable.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            Logger.d(TAG, e);
        }
        return bitmap;
    }

    /** 显示权限申请对话框 */
    private static void showPermissionDialog(Activity activity, PermissionManager helper, PermissionInfo state) {
        AlertDialogs.AlertDialogBuilder builder = DialogBuilderFactory.create(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_shortcut, state.getDisplayName());
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        
        // Only a positive action is wired here. Opening the settings page also turns off the
        // prompt setting in AppSettings.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                helper.openPermissionPage(activity, state);
                AppSettings.getInstance().setPromptEnabled(false);
                DialogUtil.dismiss();
            }
        };
        
        AlertDialogs.show(activity, builder);
    }
}
