/*
 * Edits four playback overlay settings in VideoPreferences: remaining time, current time, battery,
 * and whether the bar sits at the top or the bottom. The icons start from the stored values and
 * are changed locally through their selected state. All four are written back together only when
 * ok is pressed, and cancel drops every edit.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawable.ShareUtils;
import app.player.common.VideoPreferences;
import app.theme.Theme;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.mine.videoplayer.R;

public class PlaybackDisplayDialog extends BaseDialogFragment {

    public static PlaybackDisplayDialog newInstance() {
        return new PlaybackDisplayDialog();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Checkbox tags are tinted. dialogView tags recolor TextViews and are reported as handled
        // even for other view types, so the base class never sees that tag.
        if ("dialogCheckBox".equals(tag)) {
            ShareUtils.tintCheckBox(theme, "dialogCheckBox", view);
            return true;
        } else if ("dialogView".equals(tag)) {
            if (view instanceof TextView)
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_playback_display_dialog, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Declared final so the anonymous listeners below can capture them.
        final ImageView imageRemaining = (ImageView) view.findViewById(R.id.image_remaining);
        final ImageView imageClock = (ImageView) view.findViewById(R.id.image_clock);
        final ImageView imageBattery = (ImageView) view.findViewById(R.id.image_battery);
        final ImageView imageTop = (ImageView) view.findViewById(R.id.image_top);
        final ImageView imageBottom = (ImageView) view.findViewById(R.id.image_bottom);

        imageRemaining.setSelected(VideoPreferences.getInstance().isShowRemaining());
        imageClock.setSelected(VideoPreferences.getInstance().isShowCurrentTime());
        imageBattery.setSelected(VideoPreferences.getInstance().isShowBattery());
        imageTop.setSelected(VideoPreferences.getInstance().isShowTop());
        // Top and bottom mirror one stored boolean, so exactly one of them starts selected.
        imageBottom.setSelected(!VideoPreferences.getInstance().isShowTop());

        // Top and bottom act as a radio pair. Tapping either selects it and clears the other, and
        // tapping the selected one keeps it, so one is always selected.
        imageTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTop.setSelected(true);
                imageBottom.setSelected(false);
            }
        });
        imageBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTop.setSelected(false);
                imageBottom.setSelected(true);
            }
        });
        // The remaining, clock and battery icons each toggle on their own, independent of the
        // others and of the position pair.
        imageRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageRemaining.setSelected(!imageRemaining.isSelected());
            }
        });
        imageClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClock.setSelected(!imageClock.isSelected());
            }
        });
        imageBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBattery.setSelected(!imageBattery.isSelected());
            }
        });

        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only imageTop is read for the position, since bottom is always its opposite.
                // Example: stored top is true, the user taps bottom and presses ok, so
                // setShowTop(false) is written while the other three flags take whatever their
                // icons show.
                VideoPreferences.getInstance().setShowBattery(imageBattery.isSelected());
                VideoPreferences.getInstance().setShowCurrentTime(imageClock.isSelected());
                VideoPreferences.getInstance().setShowRemaining(imageRemaining.isSelected());
                VideoPreferences.getInstance().setShowTop(imageTop.isSelected());
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
