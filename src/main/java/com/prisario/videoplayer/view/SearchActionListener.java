package com.prisario.videoplayer.view;

/**
 * Told when the clear icon of a CustomEditText is tapped.
 */
public interface SearchActionListener {
    /**
     * @param empty true when the field was already empty, false when it held text
     */
    void onClearIconClick(boolean empty);
}
