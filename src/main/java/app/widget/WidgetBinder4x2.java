/*
 * Fills the widget_4x2 layout for one media item and sends it to every widget id held since
 * construction. Beyond the controls shared with the other binders, it paints widget_linear with a
 * color WidgetHelper gives for skin key 3 and shows a label from WidgetHelper.getPositionText. The
 * background drawable for key 3 decides one light-or-dark flag that sets all three text colors and
 * every button icon. The album picture falls back to a WidgetHelper default when no bitmap is
 * available.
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

public class WidgetBinder4x2 implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    private int cellWidth;

    public WidgetBinder4x2(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // Screen width from ScreenUtils divided by 4, stored once: 1440 gives 360.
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
            Log.e(WidgetBinder4x2.class.getSimpleName(), "bind");
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);

        // Request codes are (int) System.currentTimeMillis(), which truncates to the low 32 bits,
        // can be negative, and may repeat between controls bound within the same millisecond.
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
        // 3 is the key this binder also hands to getBackgroundRes, getBackgroundColor and
        // getDefaultAlbumRes.
        skinIntent.putExtra("music_action_data", 3);
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, IntentUtils.createServicePendingIntent(
                context, (int) System.currentTimeMillis(), skinIntent, 0x0C000000));
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE; a tap on the root layout opens the activity from
        // createLauncherIntent.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout,
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        IntentUtils.createLauncherIntent(context, WelcomeActivity.class), 0x0C000000));

        int widgetBackground = WidgetHelper.getBackgroundRes(3);
        // Set only by the two white drawables; the widget_linear color, by contrast, comes from
        // getBackgroundColor(3) directly and does not depend on this flag.
        boolean isWhiteBackground = widgetBackground == R.drawable.widget_bg_w || widgetBackground == R.drawable.widget_bg_w_t;
        // 设置背景颜色
        remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", widgetBackground);
        // 设置文本背景颜色
        remoteViews.setInt(R.id.widget_linear, "setBackgroundColor", WidgetHelper.getBackgroundColor(3));
        //文本
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, item.getTitle());
        // Artist and album are joined by a bullet; Java prints a null part as the word null.
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, item.getArtist() + " \u2022 " + item.getAlbum());

        // getPositionText takes no argument, so this label is not derived from item.
        remoteViews.setTextViewText(R.id.widget_tv_small_music_index, WidgetHelper.getPositionText());

        // 设置颜色
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, isWhiteBackground ? 0xFF000000 : 0xFFFFFFFF);
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, isWhiteBackground ? 0x80000000 : 0x80FFFFFF);
        // Index and artist share the half-transparent color: 0x80 alpha is 128 of 255, e.g.
        // 0x80FFFFFF is white at about 50%.
        remoteViews.setTextColor(R.id.widget_tv_small_music_index, isWhiteBackground ? 0x80000000 : 0x80FFFFFF);

        // 设置背景Bitmap
        if (albumArt.hasBitmap())
        {
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, albumArt.getBitmap());
        } else
        {
            // The placeholder is looked up from key 3 and the background, so it may change with
            // the skin.
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumRes(3, widgetBackground));
        }
        // 设置资源图片
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnNext, WidgetHelper.getNextRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnMode, WidgetHelper.getModeRes(isWhiteBackground));
        // The favourite icon alone also reads the item, through isFavorite.
        remoteViews.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteRes(isWhiteBackground, item.isFavorite()));
        remoteViews.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelectorRes(isWhiteBackground));
        // Setters above are only recorded in RemoteViews, so they must all precede this push;
        // exceptions raised while building them, such as from a null item, are outside this try
        // and reach the caller.
        try
        {
            // A failed update is swallowed and logged only under Logger.DEBUG.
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
