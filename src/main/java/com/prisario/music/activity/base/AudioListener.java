package com.prisario.music.activity.base;

/**
 * Listener of AudioController: receives every custom event it posts (play state, queue, effect
 * changes ...), always on the main thread.
 */
public interface AudioListener {

    void onCustomEvent(Object event);
}
