package com.prisario.music.activity.base;

import android.os.Bundle;
import android.view.View;

/**
 * Themed dialog whose content is laid on a decoration colour ({@link #getOverlayColor}), e.g.
 * the translucent subtitle settings shown over a playing video.
 */
public class BaseDecoratedDialog extends BaseDialog {

    /** Colour painted behind the content; 0 leaves the content's own background. */
    public int getOverlayColor() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int color = getOverlayColor();
        if (color != 0) {
            view.setBackgroundColor(color);
        }
        super.onViewCreated(view, savedInstanceState);
    }
}
