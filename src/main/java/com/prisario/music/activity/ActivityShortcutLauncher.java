package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.video.WelcomeActivity;

import app.drawable.MediaSetUtil;

/**
 * Target of the home-screen shortcuts made for a music set (action
 * com.prisario.music.ACTION_SHORTCUT, extras extra_type = "music_set" and extra_data = the set as
 * JSON). It opens the set's screen, folders in the playlist screen and every other set in the
 * album screen (or the app's start screen when the set cannot be read), and finishes without
 * showing anything itself.
 */
public class ActivityShortcutLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent source = getIntent();
        MediaSet mediaSet = null;
        if ("music_set".equals(source.getStringExtra("extra_type"))) {
            mediaSet = MediaSetUtil.fromJson(source.getStringExtra("extra_data"));
        }
        if (mediaSet != null) {
            Class<?> target = mediaSet.getId() == -6 ? ActivityPlaylistMusic.class : ActivityAlbumMusic.class;
            Intent intent = new Intent(this, target);
            // The target screens read the set from these extras themselves.
            intent.putExtras(source);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // A shortcut whose set cannot be read starts the app normally.
            startActivity(new Intent(this, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
