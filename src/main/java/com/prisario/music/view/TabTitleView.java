package com.prisario.music.view;

import android.content.Context;

/**
 * Tab title of the download screen's tab strip; same look and API as ClipTitleView.
 */
public class TabTitleView extends ClipTitleView {

    public TabTitleView(Context context) {
        super(context);
    }
}
