/*
 * Fills the widget_4x2_large layout for one media item and sends it to every widget id given at
 * construction. Its look has two modes. With an album bitmap, it sets widget_linear to a faint
 * white and forces white text and the false-branch icons, whatever skin key 4 selects. Without
 * one, it uses WidgetHelper's color for key 4 and lets the background drawable decide light or
 * dark, as the other binders do. Button wiring and the final push match the other binders.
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

public class WidgetBinder4x2Large implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    private int cellWidth;

    public WidgetBinder4x2Large(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // The full screen width from ScreenUtils, not a quarter as in the widget_4x1 and
        // widget_4x2 binders; 1080 stays 1080.
        this.cellWidth = ScreenUtils.getScreenWidth(context);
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
            Log.e(WidgetBinder4x2Large.class.getSimpleName(), "bind");
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2_large);

        // Request codes are the clock truncated to int, possibly negative and possibly equal for
        // calls in the same millisecond.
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
        // Key 4 is also the key passed to getBackgroundRes, getBackgroundColor and
        // getDefaultAlbumRes below.
        skinIntent.putExtra("music_action_data", 4);
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, IntentUtils.createServicePendingIntent(
                context, (int) System.currentTimeMillis(), skinIntent, 0x0C000000));
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. A root layout tap starts the activity from
        // createLauncherIntent.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout,
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        IntentUtils.createLauncherIntent(context, WelcomeActivity.class), 0x0C000000));

        int widgetBackground = WidgetHelper.getBackgroundRes(4);
        // An album bitmap forces this false even on a white skin, e.g. widget_bg_w with art gives
        // white text and the false-branch icons; without art only the two white drawables set it.
        boolean isWhiteBackground = !albumArt.hasBitmap() && (widgetBackground == R.drawable.widget_bg_w || widgetBackground == R.drawable.widget_bg_w_t);

        // 设置背景颜色
        remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", widgetBackground);
        //文本
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, item.getTitle());
        // A null artist or album prints as the word null in this bullet-joined line.
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, item.getArtist() + " \u2022 " + item.getAlbum());
        remoteViews.setTextViewText(R.id.widget_tv_small_music_index, WidgetHelper.getPositionText());

        // 设置颜色
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, isWhiteBackground ? 0xFF000000 : 0xFFFFFFFF);
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, isWhiteBackground ? 0x80000000 : 0x80FFFFFF);
        // 0x80 alpha is 128 of 255, so artist and index are about half as opaque as the title.
        remoteViews.setTextColor(R.id.widget_tv_small_music_index, isWhiteBackground ? 0x80000000 : 0x80FFFFFF);
        // 设置背景Bitmap
        if (albumArt.hasBitmap())
        {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, albumArt.getBitmap());
            // 0x1A alpha is 26 of 255, about 10%, a faint white that replaces the skin color
            // whenever art is shown.
            remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", 0x1AFFFFFF);
        } else
        {
            // Without art the widget_linear color comes from WidgetHelper for key 4, consistent
            // with the flag computed from the background.
            remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", WidgetHelper.getBackgroundColor(4));
            // The default picture depends on key 4 and the background drawable, so it can change
            // with the skin.
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumRes(4, widgetBackground));
        }
        // 设置资源图片
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnNext, WidgetHelper.getNextRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnMode, WidgetHelper.getModeRes(isWhiteBackground));
        // Only the favourite icon also reads the item, through isFavorite.
        remoteViews.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteRes(isWhiteBackground, item.isFavorite()));
        remoteViews.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelectorRes(isWhiteBackground));
        // Every setter above is only recorded by RemoteViews until this push; a null albumArt or
        // item throws before the try and reaches the caller.
        try
        {
            // Failures are caught and logged only when Logger.DEBUG is set.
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
