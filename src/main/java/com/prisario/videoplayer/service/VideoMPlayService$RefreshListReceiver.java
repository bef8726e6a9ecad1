/*
 * Removes from the owning service's video list every entry whose id matches the broadcast's
 * "video_id" extra, which defaults to -1 when absent.
 */
package com.prisario.videoplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prisario.videoplayer.entity.VideoItem;

public class VideoMPlayService$RefreshListReceiver extends BroadcastReceiver{

        final  VideoMPlayService service;
	public void onReceive(Context context, Intent intent) {
		int videoId = intent.getIntExtra("video_id", -1);
		for(int i =0; i < service.videoList.size();i++){
			VideoItem item = (VideoItem) service.videoList.get(i);
			if(item.getId() == videoId){
				service.videoList.remove(i);
				// Stepping back re-checks slot i, which now holds the element that shifted down,
				// so adjacent matches are not skipped.
				i--;
			}
		}
	}

    public VideoMPlayService$RefreshListReceiver(VideoMPlayService service){
        this.service = service;
    }
}
