package com.prisario.music.service;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.mediaplayer.entity.MediaItem;
import com.mine.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.player.AudioController;

/**
 * Feeds the list widget with the music queue. Each row carries a fill-in intent for the list's
 * click template (the playback service), so tapping a row plays that queue entry.
 */
public class WidgetMusicService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueViewsFactory(getApplicationContext());
    }

    private static class QueueViewsFactory implements RemoteViewsFactory {
        private final Context context;
        private List<MediaItem> items = new ArrayList<>();
        private int currentIndex;

        QueueViewsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        /**
         * Called after notifyAppWidgetViewDataChanged; takes a copy of the queue so the rows stay
         * stable while the queue changes.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onDataSetChanged() {
            items = AudioController.getInstance().getQueueItems(false);
            currentIndex = AudioController.getInstance().getCurrentIndex();
        }

        @Override
        public void onDestroy() {
            items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list_queue_item);
            if (position < 0 || position >= items.size()) {
                return views;
            }
            MediaItem item = items.get(position);
            boolean current = position == currentIndex;
            views.setTextViewText(R.id.widget_queue_item_title, item.getTitle());
            views.setTextViewText(R.id.widget_queue_item_artist, item.getArtist());
            // The playing row is drawn in full white, the other rows dimmed.
            views.setTextColor(R.id.widget_queue_item_title, current ? 0xFFFFFFFF : 0xCCFFFFFF);
            views.setTextColor(R.id.widget_queue_item_artist, current ? 0xCCFFFFFF : 0x80FFFFFF);

            Intent fillIn = new Intent("music_action_change_music2");
            fillIn.putExtra("music_action_data", position);
            views.setOnClickFillInIntent(R.id.widget_queue_item_layout, fillIn);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
