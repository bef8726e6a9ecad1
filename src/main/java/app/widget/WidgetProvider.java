package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaItem;

import app.player.AudioController;
import artwork.ArtworkUtil;
import g8.AlbumArt;

/**
 * The home-screen widgets, one provider per size. On every APPWIDGET_UPDATE (the system's, or the
 * one the players send to this package when the song or its state changes) a provider fills all
 * its widgets with the current song through its binder, then again once the cover has loaded.
 */
public abstract class WidgetProvider extends AppWidgetProvider {

    protected abstract WidgetBinder createBinder(Context context, int[] appWidgetIds);

    @Override
    public void onReceive(Context context, Intent intent) {
        // The players' broadcast names no widget ids: it is meant for every widget of the app.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass()));
            if (ids != null && ids.length > 0) {
                onUpdate(context, AppWidgetManager.getInstance(context), ids);
            }
            return;
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MediaItem item = AudioController.getInstance().getCurrentItem();
        if (item == null) {
            item = MediaItem.createEmpty(0);
        }
        WidgetBinder binder = createBinder(context, appWidgetIds);
        binder.bind(item, AlbumArt.empty());
        ArtworkUtil.loadArtwork(context, item, new WidgetImageTarget(binder, item));
    }

    public static class Size4x1 extends WidgetProvider {
        @Override
        protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
            return new WidgetBinder4x1(context, appWidgetIds);
        }
    }

    public static class Size4x1Large extends WidgetProvider {
        @Override
        protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
            return new WidgetBinder4x1Large(context, appWidgetIds);
        }
    }

    public static class Size4x2 extends WidgetProvider {
        @Override
        protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
            return new WidgetBinder4x2(context, appWidgetIds);
        }
    }

    public static class Size4x2Large extends WidgetProvider {
        @Override
        protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
            return new WidgetBinder4x2Large(context, appWidgetIds);
        }
    }

    public static class Size4x4 extends WidgetProvider {
        @Override
        protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
            return new WidgetBinder4x4(context, appWidgetIds);
        }
    }

    public static class List extends WidgetProvider {
        @Override
        protected WidgetBinder createBinder(Context context, int[] appWidgetIds) {
            return new WidgetListBinder(context, appWidgetIds);
        }
    }
}
