package com.prisario.music.activity.base;

/**
 * Small confirm/notice dialog (download and history prompts) that may load its items in the
 * background through loadData / loadInBackground.
 */
public class BaseMusicDialog extends BaseDialog {
}
