package com.prisario.mediaplayer.model.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import app.bus.EventBus;
import device.BatteryEvent;

/**
 * Registered by the video player for ACTION_BATTERY_CHANGED; posts the level in percent and the
 * charging state as a BatteryEvent for the player's top bar.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing or zero scale is read as percent already.
        int percent = scale > 0 ? level * 100 / scale : level;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        EventBus.getInstance().post(new BatteryEvent(percent, charging));
    }
}
