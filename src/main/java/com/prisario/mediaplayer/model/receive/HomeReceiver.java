package com.prisario.mediaplayer.model.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bus.EventBus;
import device.BackgroundPlayEvent;

/**
 * Registered by the video player for ACTION_CLOSE_SYSTEM_DIALOGS. When the home or recent-apps
 * key sends the app to the background it posts a BackgroundPlayEvent, so the player can go on in
 * its chosen background mode.
 */
public class HomeReceiver extends BroadcastReceiver {
    private static final String KEY_REASON = "reason";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(KEY_REASON);
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            EventBus.getInstance().post(new BackgroundPlayEvent());
        }
    }
}
