/*
 * Shows a small dark dialog about background playback. OK stores 1 as the background-play
 * preference and closes the dialog. Cancel closes it without touching the preference.
 */
package app.video.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseDialog;
import com.mine.videoplayer.R;

import app.player.common.VideoPreferences;
import util.AppContext;
import util.DensityUtil;

public class AutoPlayDialog extends BaseDialog {
    public static AutoPlayDialog newInstance() {
        return new AutoPlayDialog();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF262626);
        // The 12 dp corner radius is converted to pixels through the application context, so the
        // drawable can be built without the dialog's own activity.
        drawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getAppContext(), 12));
        return drawable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_auto_play_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView confirm = view.findViewById(R.id.dialog_button_ok);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPreferences.getInstance().setBackgroundPlay(1);
                dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.dialog_button_cancel)).setText(R.string.dialog_auto_play_cancel);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
