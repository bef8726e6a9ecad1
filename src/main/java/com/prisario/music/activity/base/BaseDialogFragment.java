package com.prisario.music.activity.base;

/**
 * Themed centred dialog of the music screens (artwork, lyric settings, sharing ...). It behaves
 * as {@link BaseDialog}; the subclasses give the content and size hooks.
 */
public class BaseDialogFragment extends BaseDialog {
}
