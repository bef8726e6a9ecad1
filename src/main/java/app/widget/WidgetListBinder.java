/*
 * Builds the list-style home-screen widget with RemoteViews and pushes it to the given widget ids.
 * bind splits AlbumArt into its bitmap and color and calls updateWidget. updateWidget wires button
 * clicks to service intents and fills in the title, artist, album, queue position and icons from
 * WidgetHelper. It then attaches a remote list adapter backed by WidgetMusicService, updates the
 * widgets and asks the list to reload. Skin-related lookups all use style 6, which is also the
 * value the skin button sends with its intent.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import app.player.common.IntentUtils;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;
import com.prisario.music.service.WidgetMusicService;
import com.mine.videoplayer.R;

import util.Logger;
import util.ScreenUtils;

import g8.AlbumArt;
import com.prisario.music.activity.video.WelcomeActivity;

public class WidgetListBinder implements WidgetBinder
{

    private Context context;
    private int[] appWidgetIds;
    /**
     * A quarter of the screen width, e.g. 1080 px gives 270. It is returned as both cell and item
     * width, so image targets built from this binder request a square size.
     */
    private int itemWidth;


    public WidgetListBinder(Context context, int[] appWidgetIds)
    {
        this.context = context;
        this.appWidgetIds = appWidgetIds;
        itemWidth = ScreenUtils.getScreenWidth(context) / 4;
    }

    private void updateWidget(MediaItem mediaItem, Bitmap albumArt, int bgcolor)
    {
        if (Logger.DEBUG)
            Log.e("WidgetBinderList", "bind");
        // update view
        RemoteViews expandedViews = new RemoteViews(context.getPackageName(), R.layout.widget_list);

        {// intent
            // Each PendingIntent uses the current time truncated to int as its request code; the
            // flags replace the extras of a matching pending intent and make it immutable.
            expandedViews.setOnClickPendingIntent(R.id.btnPlay, IntentUtils.createServicePendingIntent(context,
                    (int) System.currentTimeMillis(), IntentUtils.createServiceIntent(context, "music_action_play_pause"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            expandedViews.setOnClickPendingIntent(R.id.btnPrevious, IntentUtils.createServicePendingIntent(context,
                    (int) System.currentTimeMillis(), IntentUtils.createServiceIntent(context, "music_action_previous"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            expandedViews.setOnClickPendingIntent(R.id.btnNext, IntentUtils.createServicePendingIntent(context,
                    (int) System.currentTimeMillis(), IntentUtils.createServiceIntent(context, "music_action_next"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            expandedViews.setOnClickPendingIntent(R.id.btnMode, IntentUtils.createServicePendingIntent(context,
                    (int) System.currentTimeMillis(), IntentUtils.createServiceIntent(context, "opraton_action_change_mode"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            expandedViews.setOnClickPendingIntent(R.id.btnFavourite, IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                    IntentUtils.createServiceIntent(context, "opraton_action_change_favourite"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            Intent skinIntent = IntentUtils.createServiceIntent(context, "music_action_change_widget_skin");
            // Style number 6 matches the one passed to WidgetHelper below, so switching the skin
            // cycles this widget's own setting.
            skinIntent.putExtra("music_action_data", 6);
            expandedViews.setOnClickPendingIntent(R.id.btnSkin,
                    IntentUtils.createServicePendingIntent(context, (int) System.currentTimeMillis(), skinIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // 启动
            expandedViews.setOnClickPendingIntent(R.id.widget_layout, PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    IntentUtils.createLauncherIntent(context, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        }
        // bg resource
        int backgroundRes = WidgetHelper.getBackgroundRes(6);
        // light marks the two white backgrounds; further down it chooses dark text and the dark
        // empty image.
        boolean light = (backgroundRes == R.drawable.widget_bg_w || backgroundRes == R.drawable.widget_bg_w_t);
        {
            expandedViews.setInt(R.id.widget_layout, "setBackgroundResource", backgroundRes);
            // bgcolor comes from the AlbumArt's color, not from WidgetHelper.getBackgroundColor.
            expandedViews.setInt(R.id.widget_top_layout, "setBackgroundColor", bgcolor);
            // media info
            expandedViews.setTextViewText(R.id.widget_tv_small_music_title, mediaItem.getTitle());
            expandedViews.setTextViewText(R.id.widget_tv_small_music_artist, mediaItem.getArtist() + " • " + mediaItem.getAlbum());
            expandedViews.setTextViewText(R.id.widget_tv_small_music_index, WidgetHelper.getPositionText());
            // A null or recycled bitmap falls back to the default album drawable, which for style
            // 6 is always the small one, in its w form on light backgrounds.
            if (albumArt != null && !albumArt.isRecycled())
            {
                expandedViews.setImageViewBitmap(R.id.widget_iv_album_pic, albumArt);
            }
            else
            {
                expandedViews.setImageViewResource(R.id.widget_iv_album_pic,
                        WidgetHelper.getDefaultAlbumRes(6, backgroundRes));
            }
            expandedViews.setImageViewResource(R.id.btnPlay, WidgetHelper.getPlayPauseRes(false));
            expandedViews.setImageViewResource(R.id.btnPrevious, WidgetHelper.getPreviousRes(false));
            expandedViews.setImageViewResource(R.id.btnNext, WidgetHelper.getNextRes(false));
            expandedViews.setImageViewResource(R.id.btnMode, WidgetHelper.getModeRes(false));
            expandedViews.setImageViewResource(R.id.btnFavourite, WidgetHelper.getFavouriteRes(false, mediaItem.isFavorite()));
            expandedViews.setImageViewResource(R.id.btnSkin, WidgetHelper.getSkinSelectorRes(false));
        }

        {
            // ListView Service
            Intent listSvrIntent = new Intent(context, WidgetMusicService.class);
            // Intent comparison ignores extras, so the intent's own URI is set as its data to keep
            // intents carrying different widget ids distinct.
            listSvrIntent.setData(Uri.parse(listSvrIntent.toUri(Intent.URI_INTENT_SCHEME)));
            listSvrIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
            expandedViews.setRemoteAdapter(R.id.widget_listview, listSvrIntent);
            // ListView OnItemClick Intent
            Intent clickIntent = new Intent(context, MusicPlayService.class);
            clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The template is mutable because the list rows supply fill-in intents that must be
            // merged into it; the click goes to MusicPlayService.
            expandedViews.setPendingIntentTemplate(R.id.widget_listview, IntentUtils.createServicePendingIntent(context,
                    (int) System.currentTimeMillis(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        }
        // ListView Empty
        {
            expandedViews.setEmptyView(R.id.widget_listview, R.id.widget_listview_empty);
            expandedViews.setTextColor(R.id.list_empty_text, light ? 0x80000000 : 0x80FFFFFF);
            expandedViews.setImageViewResource(R.id.image_empty,
                    (light ? R.drawable.widget_music_empty_image_black : R.drawable.widget_music_empty_image));
        }
        try
        {
            // The layout is pushed first, then the list data is marked changed so the adapter
            // service reloads its rows; any exception is swallowed and logged only in debug
            // builds.
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, expandedViews);
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_listview);
        }
        catch (Exception e)
        {
            if (Logger.DEBUG)
                Log.e("IWidgetBinder", e.getMessage());
        }
    }

    @Override
    public int getCellWidth()
    {
        return itemWidth;
    }

    @Override
    public int getItemWidth()
    {
        return itemWidth;
    }


    @Override
    public void bind(MediaItem mediaItem, AlbumArt albumArt)
    {

        // The AlbumArt object must be non-null; its bitmap may be null, in which case the default
        // album image is shown.
        updateWidget(mediaItem, albumArt.getBitmap(), albumArt.getColor());

    }

}
