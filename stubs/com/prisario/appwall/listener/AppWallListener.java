// Stand-in for the listener interface of the maker's app-wall library (cross-promotion feed, not
// served here): how the app wall tells a gift button about a new entry count or a state change.
package com.prisario.appwall.listener;

/**
 * Listener of the app wall, registered through AppWallManager.addListener.
 */
public interface AppWallListener {
    /** The number of new (unread) entries changed. */
    void updateCount();

    /** The wall changed its state (loaded, opened ...). */
    void onAppWallStateChanged(int state);
}
