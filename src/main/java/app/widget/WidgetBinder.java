/*
 * Renders a media item and its album art into a widget, with width hints.
 */
package app.widget;

import com.prisario.mediaplayer.entity.MediaItem;

import g8.AlbumArt;

public interface WidgetBinder
{

    void bind(MediaItem item, AlbumArt bitmap);

    int getCellWidth();

    int getItemWidth();

}
