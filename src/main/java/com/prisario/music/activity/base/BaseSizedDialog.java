package com.prisario.music.activity.base;

/**
 * Themed dialog whose subclass sets its own width (getDialogWidth), e.g. the video queue.
 */
public class BaseSizedDialog extends BaseDialog {
}
