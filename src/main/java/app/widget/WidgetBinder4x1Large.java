/*
 * Fills the widget_4x1_large layout for one media item and pushes it to every widget id given at
 * construction. Unlike the widget_4x1 binder it wires no mode button and shows artist and album on
 * a second, dimmer line. Skin key 2 selects the background through WidgetHelper, and the
 * light-or-dark flag derived from it sets both text colors and every button icon. The album
 * picture falls back to a WidgetHelper default when AlbumArt has no bitmap.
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

public class WidgetBinder4x1Large implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    private int cellWidth;

    public WidgetBinder4x1Large(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        // A quarter of the ScreenUtils width, set once; e.g. 720 gives 180. Both width getters
        // return it.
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
            Log.e(WidgetBinder4x1Large.class.getSimpleName(), "bind");
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x1_large);

        // Request codes come from the clock cast to int, so they keep only the low 32 bits and may
        // repeat across calls in the same millisecond.
        remoteViews.setOnClickPendingIntent(R.id.btnPlay, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "music_action_play_pause"), 0x0C000000));
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "music_action_previous"), 0x0C000000));
        remoteViews.setOnClickPendingIntent(R.id.btnNext, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "music_action_next"), 0x0C000000));
        remoteViews.setOnClickPendingIntent(R.id.btnFavourite, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                IntentUtils.createServiceIntent(context, "opraton_action_change_favourite"), 0x0C000000));
        Intent skinIntent = IntentUtils.createServiceIntent(context, "music_action_change_widget_skin");
        // Value 2 is the same key given to getBackgroundRes and getDefaultAlbumRes in this method.
        skinIntent.putExtra("music_action_data", 2);
        remoteViews.setOnClickPendingIntent(R.id.btnSkin, IntentUtils.createServicePendingIntent(
                context, (int) System.currentTimeMillis(), skinIntent, 0x0C000000));
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. This opens the activity from createLauncherIntent when
        // the root layout is tapped.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout,
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                        IntentUtils.createLauncherIntent(context, WelcomeActivity.class), 0x0C000000));

        int widgetBackground = WidgetHelper.getBackgroundRes(2);
        // True only for the two white drawables; with any other background the text turns white
        // and the icons come from the false branch of each WidgetHelper getter.
        boolean isWhiteBackground = widgetBackground == R.drawable.widget_bg_w || widgetBackground == R.drawable.widget_bg_w_t;
        // 设置背景颜色
        remoteViews.setInt(R.id.widget_layout, "setBackgroundResource", widgetBackground);
        //文本
        remoteViews.setTextViewText(R.id.widget_tv_small_music_title, item.getTitle());
        // A bullet joins artist and album; a null part prints as the word null through string
        // concatenation.
        remoteViews.setTextViewText(R.id.widget_tv_small_music_artist, item.getArtist() + " \u2022 " + item.getAlbum());
        // 设置颜色
        remoteViews.setTextColor(R.id.widget_tv_small_music_title, isWhiteBackground ? 0xFF000000 : 0xFFFFFFFF);
        // 0x80 alpha makes the second line about half transparent, e.g. 0x80000000 is black at 128
        // of 255, so it sits below the opaque title.
        remoteViews.setTextColor(R.id.widget_tv_small_music_artist, isWhiteBackground ? 0x80000000 : 0x80FFFFFF);
        // 设置背景Bitmap
        if (albumArt.hasBitmap())
        {
            // The default picture is chosen from key 2 and the background together, so it can
            // differ per skin.
            remoteViews.setImageViewBitmap(R.id.widget_iv_album_pic, albumArt.getBitmap());
        } else
        {
            remoteViews.setImageViewResource(R.id.widget_iv_album_pic, WidgetHelper.getDefaultAlbumRes(2, widgetBackground));
        }
        // 设置资源图片
        remoteViews.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousRes(isWhiteBackground));
        remoteViews.setImageViewResource(R.id.btnNext, WidgetHelper.getNextRes(isWhiteBackground));
        // Favourite is the only icon that also follows the item's own state.
        remoteViews.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteRes(isWhiteBackground, item.isFavorite()));
        remoteViews.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelectorRes(isWhiteBackground));
        // No setter reaches the screen until this push, since RemoteViews only records them;
        // failures before it, such as a null albumArt, are not caught here.
        try
        {
            // Errors are caught and logged only when Logger.DEBUG is set; the widget keeps its
            // last content.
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
