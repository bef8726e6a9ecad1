/*
 * Fills the widget_4x4 layout for one media item and sends it to every widget id given at
 * construction. bind wires each button to a service action and the root to an activity. It then
 * uses skin key 5 with WidgetHelper to pick the background drawable, the widget_linear color and
 * the default album picture. One flag, set only by the two white drawables, picks the text colors
 * and every button icon, and each call builds a fresh RemoteViews, so nothing carries over between
 * binds.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.prisario.mediaplayer.entity.MediaItem;
import com.mine.videoplayer.R;

import app.player.common.IntentUtils;

import util.Logger;
import util.ScreenUtils;

import g8.AlbumArt;
import com.prisario.music.activity.video.WelcomeActivity;

/**
 * Binds the widget_4x4 layout with key 5 and logs how long each bind takes when Logger.DEBUG is
 * set.
 */
public class WidgetBinder4x4 implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    private int cellWidth;

    public WidgetBinder4x4(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // The whole ScreenUtils width, not a quarter: a 1080-wide screen gives 1080 for both width
        // getters.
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
        // Taken before any work, so the logged time covers building the views and the push;
        // elapsedRealtime is monotonic, so wall-clock changes do not skew it. It is read even when
        // Logger.DEBUG is off.
        long currentTimes = SystemClock.elapsedRealtime();
        if (Logger.DEBUG)
        {
            Log.e(WidgetBinder4x4.class.getSimpleName(), "bind");
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x4);

        // Each request code is the millisecond clock cast to int, keeping only its low 32 bits, so
        // it can be negative and can repeat between controls bound in the same millisecond.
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
        // Value 5 is the key used again below for getBackgroundRes, getBackgroundColor and
        // getDefaultAlbumRes.
        skinIntent.putExtra("music_action_data", 5);
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, IntentUtils.createServicePendingIntent(
                context, (int) System.currentTimeMillis(), skinIntent, 0x0C000000));
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; a root layout tap opens the activity from
        // createLauncherIntent.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout,
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        IntentUtils.createLauncherIntent(context, WelcomeActivity.class), 0x0C000000));

        int widgetBackground = WidgetHelper.getBackgroundRes(5);
        // Any background besides the two white drawables counts as dark, giving opaque white title
        // text and the icons for false.
        boolean isWhiteBackground = widgetBackground == R.drawable.widget_bg_w || widgetBackground == R.drawable.widget_bg_w_t;
        // 设置背景颜色
        remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", widgetBackground);
        // 设置文本背景颜色
        remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", WidgetHelper.getBackgroundColor(5));

        //文本
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, item.getTitle());
        // A bullet joins artist and album; Java concatenation prints a null part as the word null.
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, item.getArtist() + " \u2022 " + item.getAlbum());

        // 设置颜色
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, isWhiteBackground ? 0xFF000000 : 0xFFFFFFFF);
        // 0x80 alpha is 128 of 255, so the artist line is about half as opaque as the title.
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, isWhiteBackground ? 0x80000000 : 0x80FFFFFF);

        // 设置背景Bitmap
        if (albumArt.hasBitmap())
        {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, albumArt.getBitmap());
        } else
        {
            // The placeholder is chosen from key 5 and the background, so a skin change can swap
            // it.
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumRes(5, widgetBackground));
        }

        // 设置资源图片
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnNext, WidgetHelper.getNextRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnMode, WidgetHelper.getModeRes(isWhiteBackground));
        // The favourite icon is the only one that also reads the item, through isFavorite.
        remoteViews.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteRes(isWhiteBackground, item.isFavorite()));
        remoteViews.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelectorRes(isWhiteBackground));
        // RemoteViews only records the setters, so they must all run before this push; exceptions
        // thrown while building them, such as from a null item, are not caught.
        try
        {
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews);
        } catch (Exception e)
        {
            if (Logger.DEBUG)
            {
                Log.e("IWidgetBinder", e.getMessage());
            }
        }
        if (Logger.DEBUG)
        {
            // The difference is in milliseconds, since elapsedRealtime counts milliseconds; e.g. a
            // start of 5000 and an end of 5012 logs bind:12.
            Log.e(WidgetBinder4x4.class.getSimpleName(), "bind:" + (SystemClock.elapsedRealtime() - currentTimes));
        }
    }
}
