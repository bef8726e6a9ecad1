/*
 * Fills the widget_4x1 layout for one media item and pushes it to every widget id given at
 * construction. bind wires each button to a service intent from IntentUtils and the root layout to
 * an activity. It then asks WidgetHelper for the background of skin key 1, and that background
 * yields one light-or-dark flag which picks the title color and every button icon. The album
 * picture is the AlbumArt bitmap when present, else a WidgetHelper default; each call builds a
 * fresh RemoteViews, so no view state carries over between binds.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.mediaplayer.entity.MediaItem;
import com.mine.videoplayer.R;

import app.player.common.IntentUtils;

import util.Logger;
import util.ScreenUtils;

import g8.AlbumArt;
import com.prisario.music.activity.video.WelcomeActivity;

public class WidgetBinder4x1 implements WidgetBinder
{

    private Context context;
    /**
     * All ids here get the same views on each bind; the array reference is kept as passed.
     */
    private int[] appWidgetIds;
    private int cellWidth;

    public WidgetBinder4x1(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // A quarter of the width ScreenUtils reports, fixed at construction: 1080 gives 270, and
        // integer division drops any remainder, so 1081 also gives 270.
        this.cellWidth = ScreenUtils.getScreenWidth(context) / 4;
    }

    @Override
    public int getCellWidth()
    {
        return cellWidth;
    }

    @Override
    public int getItemWidth()
    {
        return cellWidth;
    }


    @Override
    public void bind(MediaItem item, AlbumArt albumArt)
    {
        if (Logger.DEBUG)
        {
            Log.e(WidgetBinder4x1.class.getSimpleName(), "bind");
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1);

        // Each request code is the current time cast to int, keeping only the low 32 bits, so it
        // can be negative, and calls made within the same millisecond can share a code.
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "music_action_play_pause"), 0x0C000000));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "music_action_previous"), 0x0C000000));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "music_action_next"), 0x0C000000));
        remoteViews.setOnClickPendingIntent(R.id.btnMode, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "opraton_action_change_mode"), 0x0C000000));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "opraton_action_change_favourite"), 0x0C000000));
        Intent skinIntent = IntentUtils.createServiceIntent(context, "music_action_change_widget_skin");
        // Extra value 1 matches the key passed to WidgetHelper.getBackgroundRes and
        // getDefaultAlbumRes below, so the skin request carries this binder's key.
        skinIntent.putExtra("music_action_data", 1);
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, IntentUtils.createServicePendingIntent(
                context, (int) System.currentTimeMillis(), skinIntent, 0x0C000000));
        // 0x0C000000 is FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. A tap on the root layout starts the
        // activity from createLauncherIntent.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout,
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        IntentUtils.createLauncherIntent(context, WelcomeActivity.class), 0x0C000000));

        int widgetBackground = WidgetHelper.getBackgroundRes(1);
        // Only the two white drawables set this flag; any other background counts as dark, giving
        // opaque white text instead of opaque black and the icons each WidgetHelper getter returns
        // for false.
        boolean isWhiteBackground = widgetBackground == R.drawable.widget_bg_w || widgetBackground == R.drawable.widget_bg_w_t;
        // 设置背景颜色
        remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", widgetBackground);
        //文本
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, item.getTitle() + " - " + item.getArtist());
        // 设置颜色
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, isWhiteBackground ? 0xFF000000 : 0xFFFFFFFF);
        // 设置背景Bitmap
        if (albumArt.hasBitmap())
        {
            // Without a bitmap the placeholder depends on both key 1 and the background, so a skin
            // change can swap it.
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, albumArt.getBitmap());
        } else
        {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumRes(1, widgetBackground));
        }
        // 设置资源图片
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnNext, WidgetHelper.getNextRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnMode, WidgetHelper.getModeRes(isWhiteBackground));
        // Only the favourite icon also depends on the item, through isFavorite.
        remoteViews.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteRes(isWhiteBackground, item.isFavorite()));
        remoteViews.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelectorRes(isWhiteBackground));
        // RemoteViews only records these calls, so every setter must come before this push to
        // reach the widget; only the push is guarded, and a null item or albumArt fails earlier
        // and reaches the caller.
        try
        {
            // Any failure is swallowed and logged only when Logger.DEBUG is set, so the widget
            // keeps its previous look.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e)
        {
            if (Logger.DEBUG)
            {
                Log.e("IWidgetBinder", e.getMessage());
            }
        }
    }
}
