/*
 * Glide target that feeds a loaded AlbumArt into a WidgetBinder for one media item, sized by the
 * binder's item and cell widths. Every callback first checks that the item is still the one
 * AudioController is playing, so a load finishing after the track changed leaves the widget alone.
 * Cleared and failed loads bind AlbumArt.empty() instead.
 */
package app.widget;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;

import app.player.AudioController;

import util.Logger;

import g8.AlbumArt;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class WidgetImageTarget extends CustomTarget
{
    private WidgetBinder widgetBinder;
    private MediaItem mediaItem;

    public WidgetImageTarget(WidgetBinder widgetBinder, MediaItem mediaItem)
    {
        super(widgetBinder.getItemWidth(), widgetBinder.getCellWidth());
        this.widgetBinder = widgetBinder;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onLoadCleared(Drawable placeholder)
    {
        if (mediaItem.equals(AudioController.getInstance().getCurrentItem()))
            widgetBinder.bind(mediaItem, AlbumArt.empty());
    }

    @Override
    public void onResourceReady(Object resource, Transition transition)
    {
        // The resource is cast to AlbumArt, so the request feeding this target must produce that
        // type.
        applyCover((AlbumArt) resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable)
    {
        if (mediaItem.equals(AudioController.getInstance().getCurrentItem()))
            widgetBinder.bind(mediaItem, AlbumArt.empty());
    }

    public void applyCover(AlbumArt albumArt, Transition transition)
    {
        if (Logger.DEBUG)
            Log.e("WidgetImageTarget", "onResourceReady");
        if (mediaItem.equals(AudioController.getInstance().getCurrentItem()))
            widgetBinder.bind(mediaItem, albumArt);
    }

}
