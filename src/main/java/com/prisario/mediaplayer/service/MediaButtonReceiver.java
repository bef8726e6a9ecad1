package com.prisario.mediaplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import player2.PlayerManager;

/**
 * Receives media-button presses (headset keys, Bluetooth remotes) for the media session and turns
 * each key press into the matching action of the playback service.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    /**
     * Handles one ACTION_MEDIA_BUTTON intent. Only the first key-down of a press counts, so a held
     * key does not repeat the action.
     */
    public static void handleIntent(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        boolean playing = PlayerManager.getInstance().isPlaying();
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = "music_action_play_pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = playing ? null : "music_action_play_pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = playing ? "music_action_play_pause" : null;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = "music_action_next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = "music_action_previous";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = "music_action_stop";
                break;
            default:
                action = null;
                break;
        }
        if (action != null) {
            MusicPlayService.sendAction(context, action);
        }
    }
}
